/*
 * Adapts the platform telephony and connectivity services to a phone with two SIM slots, where
 * slot 0 and slot 1 each get their own TelephonyManager from the service names "phone0" and
 * "phone1". Construction fills a static list with two PhoneCard objects and stores both managers
 * in static fields, so the static card-selection methods need an instance to have been created
 * first. Registered callbacks are wrapped per slot by ListenerEntry and passed to both cards.
 * Call-log, SMS and MMS rows carry the slot in a system column, and the projection, read and write
 * helpers all name that column the same way. Mobile data and MMS connectivity are switched through
 * ConnectivityManager, partly via reflection.
 */
package com.qihoo360.mobilesafe.telephony_sp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.PhoneFactory;
import com.qihoo360.mobilesafe.telephonyInterface.DoubleTelephonyManagerInterface;
import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.PhoneCard;
import unnamed.PhoneStateCallback;

public class DoubleTelephonyManager extends DoubleTelephonyManagerInterface {

    /**
     * Application context taken from the caller's context, used for the per-slot service lookups.
     */
    public final Context context;
    /**
     * Shared by every instance, with index 0 and 1 matching the slot numbers; initPhoneCards
     * refills it whenever it holds fewer than two cards.
     */
    private static ArrayList phoneCards = new ArrayList();

    /**
     * Last slot chosen by selectCardByPhoneType: 0, 1, or -1 when the phone type is neither CDMA
     * nor GSM.
     */
    public static int nowNetWorkCard = -1;

    /**
     * Maps each PhoneStateCallback to its ListenerEntry, so a repeated listen call reuses the same
     * pair of proxies.
     */
    private final Map listenerMap = new HashMap();

    /**
     * Static so getCurrentNetCardWithUnknow can use them; each new instance overwrites both
     * fields.
     */
    private static TelephonyManager phone0Manager;
    private static TelephonyManager phone1Manager;

    public static final int SPRD_TYPE_GENERIC_6820 = 0;
    public static final int SPRD_TYPE_LOW_6820 = 1;

    public DoubleTelephonyManager(final Context context) {
        this.context = context.getApplicationContext();
        initPhoneCards();

        // Each slot gets its own TelephonyManager from a service name with a slot suffix, and the
        // result replaces the static fields shared by all instances.
        phone0Manager = (TelephonyManager)this.context.getSystemService("phone0");
        phone1Manager = (TelephonyManager)this.context.getSystemService("phone1");

    }
    /**
     * Picks the slot from the phone type alone, not from which manager reported it: CDMA maps to
     * 0, GSM to 1 and anything else to -1, and the choice is also stored in nowNetWorkCard. For
     * example, a GSM manager connected on slot 0 still yields 1.
     */
    private static int selectCardByPhoneType(final int phoneType) {
        if(PHONE_TYPE_CDMA == phoneType){
            nowNetWorkCard = 0;
            return 0;
        }else if(PHONE_TYPE_GSM == phoneType){
            nowNetWorkCard = 1;
            return 1;
        }
        nowNetWorkCard = -1;
        return -1;
    }

    private void initPhoneCards() {
        // Guards against the static list being null; a list that already holds two cards is left
        // as it is.
        if (phoneCards == null) {
            phoneCards = new ArrayList();
        }
        // A list holding one card is cleared so that both slots are rebuilt, each card constructed
        // with this instance.
        if (phoneCards.size() < 2) {
            phoneCards.clear();
            final PhoneCard card0 = new PhoneCard(0/*TelephonyManager.SIM_ID_1*/, this);
            final PhoneCard card1 = new PhoneCard(1/*TelephonyManager.SIM_ID_2*/, this);
            phoneCards.add(card0);
            phoneCards.add(card1);
        }
    }


    /**
     * Finds the data slot in three steps: slot 1 is checked for a live data connection before slot
     * 0, and if neither has one, a slot is chosen only when exactly one SIM is ready. Each answer
     * goes through selectCardByPhoneType, so the phone type decides the number. With two ready
     * SIMs or none, the result is -1 and nowNetWorkCard is left unchanged.
     */
    public static int getCurrentNetCardWithUnknow(final Context context) {
        if (DATA_CONNECTED == phone1Manager.getDataState()) {
            return selectCardByPhoneType(phone1Manager.getPhoneType());
        }else if (DATA_CONNECTED == phone0Manager.getDataState()) {
            return selectCardByPhoneType(phone0Manager.getPhoneType());
        }else {
            final Boolean isSimReady0 = (phone0Manager.getSimState() == TelephonyManager.SIM_STATE_READY);
            final Boolean isSimReady1 = (phone1Manager.getSimState() == TelephonyManager.SIM_STATE_READY);
            if (isSimReady0 && !isSimReady1 ) {
                return selectCardByPhoneType(phone0Manager.getPhoneType());
            }else if(!isSimReady0 && isSimReady1){
                return selectCardByPhoneType(phone1Manager.getPhoneType());
            }
        }
        return -1;
    }

    /**
     * Runs the same connected-data checks as getCurrentNetCardWithUnknow, slot 1 first, but has no
     * SIM-ready fallback; if neither slot has data it returns -1.
     */
    public int getCurrentNetCardWithUnknowState(final Context context) {

        if (DATA_CONNECTED == phone1Manager.getDataState()) {
            return selectCardByPhoneType(phone1Manager.getPhoneType());
        }else if (DATA_CONNECTED == phone0Manager.getDataState()) {
            return selectCardByPhoneType(phone0Manager.getPhoneType());
        }else {
            return -1;
        }
    }

    /**
     * Returns 1 only when the system reports slot 1 as the default data slot and slot 1's data is
     * connected; every other case, including a reflection failure, returns 0.
     */
    @Override
    public int getCurrentNetCard(final Context context) {
        //**系统API**
        int defaultCardForSystem = 0;
        try {
            // getDeclaredMethod finds only a method declared on the manager's exact runtime class,
            // not an inherited one; any lookup or invoke failure keeps the default of 0.
            Method getDefaultDataPhoneId = phone0Manager.getClass().getDeclaredMethod("getDefaultDataPhoneId", Context.class);

            defaultCardForSystem = (Integer)getDefaultDataPhoneId.invoke(phone0Manager, context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (defaultCardForSystem == 0) {
            if (DATA_CONNECTED == phone0Manager.getDataState()) {
                return 0;
            }
        } else {
            if (DATA_CONNECTED == phone1Manager.getDataState()) {
                return 1;
            }
        }
        return 0;

    }

    /**
     * Registers, updates or drops a callback for both slots. A new callback gets a ListenerEntry
     * with one proxy per slot, and a known callback has its event mask replaced. With LISTEN_NONE
     * the map entry is removed, but the proxies of that entry are still passed to both cards with
     * the new mask.
     */
    @Override
    public void listen(final PhoneStateCallback listener, final int events) {
        initPhoneCards();
        ListenerEntry entry = null;
        entry = (ListenerEntry)listenerMap.get(listener);
        if (entry == null) {
            entry = new ListenerEntry(this, listener, events);
            listenerMap.put(listener, entry);
        } else {
            if (events == android.telephony.PhoneStateListener.LISTEN_NONE)// 0
            {
                listenerMap.remove(listener);
            }
            // Asking again with an unchanged mask does nothing and skips the calls to the cards.
            if (events == entry.state) {
                return;
            }
            entry.state = events;
        }

        ((PhoneCardInterface)phoneCards.get(0/*TelephonyManager.SIM_ID_1*/)).listen(entry.proxy0, events);
        ((PhoneCardInterface)phoneCards.get(1/*TelephonyManager.SIM_ID_2*/)).listen(entry.proxy1, events);
    }

    /**
     * Aliases of the TelephonyManager values; selectCardByPhoneType and the data-state checks
     * compare against these.
     */
    public static final int PHONE_TYPE_GSM = TelephonyManager.PHONE_TYPE_GSM;
    public static final int PHONE_TYPE_CDMA = TelephonyManager.PHONE_TYPE_CDMA;
    public static final int DATA_DISCONNECTED = TelephonyManager.DATA_DISCONNECTED;
    public static final int DATA_CONNECTING = TelephonyManager.DATA_CONNECTING;
    public static final int DATA_CONNECTED = TelephonyManager.DATA_CONNECTED;

    public static final int CALL_STATE_IDLE = TelephonyManager.CALL_STATE_IDLE;
    public static final int CALL_STATE_RINGING = TelephonyManager.CALL_STATE_RINGING;
    public static final int CALL_STATE_OFFHOOK = TelephonyManager.CALL_STATE_OFFHOOK;

    @Override
    public ArrayList getPhoneCardsList() {
        initPhoneCards();
        // ArrayList.clone is shallow: callers may reorder or remove entries without touching the
        // shared list, but they share the same PhoneCard objects.
        return (ArrayList)phoneCards.clone();
    }

    @Override
    public int getConnectActionCardId(final Intent intent) {
        // The slot comes from the phone_id extra, and an intent without that extra counts as slot
        // 0.
        return intent.getIntExtra("phone_id", 0);
    }

    @Override
    public int getCurrentMobileState(final Context context) {
        try {
            final ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 1 when mobile data is enabled, 0 when it is disabled, and -1 if the lookup or the
            // call throws.
            return cm.getMobileDataEnabled() ? 1 : 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Switches mobile data through setMobileDataEnabled, invoked by reflection, and returns true
     * only when the invoke succeeds. On any failure it returns false and, if asked, opens the
     * wireless settings screen.
     */
    @Override
    public boolean setMobileDataState(final Context context, final boolean targetState,
            final boolean showSettingsWhenCannotUse) {
        boolean ret = false;
        try {
            final ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            final Method mIConnMgrSetMobileDataEnabled = ConnectivityManager.class.getDeclaredMethod(
                    "setMobileDataEnabled", boolean.class);
            mIConnMgrSetMobileDataEnabled.setAccessible(true);

            mIConnMgrSetMobileDataEnabled.invoke(cm, targetState);
            ret = true;
        } catch (Exception e1) {
            e1.printStackTrace();
            if (showSettingsWhenCannotUse) {
                final Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                // NEW_TASK lets the screen start from a context that is not an Activity; a failure
                // to start it is logged and swallowed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;

    }

    @Override
    public ITelephony getDefaultTelephonyService() {
        // **系统API**
        return ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
    }

    /**
     * Call-log rows store the slot in phoneid, while SMS and MMS share phone_id; setSimId,
     * getSimId and addSimIdColumnToProjection all pick the column by this split.
     */
    public static final String sysCallColumnName = "phoneid";

    public static final String sysSMSColumnName = "phone_id";

    @Override
    public void setSimId(final SysIdType type, final ContentValues values, final int simId) {
        switch (type) {
            case CALL:
                values.put(sysCallColumnName, simId);
                break;
            case SMS:
                values.put(sysSMSColumnName, simId);
                break;
            case MMS:
                values.put(sysSMSColumnName, simId);
                break;
        }
    }

    @Override
    public int getSimId(final SysIdType type, final Cursor cursor) {
        int ssimId = 0;
        switch (type) {
            case CALL:
                // getColumnIndex returns -1 when the cursor lacks the column, so the query should
                // use a projection built by addSimIdColumnToProjection.
                ssimId = cursor.getInt(cursor.getColumnIndex(sysCallColumnName));
                break;
            case SMS:
                ssimId = cursor.getInt(cursor.getColumnIndex(sysSMSColumnName));
                break;
            case MMS:
                ssimId = cursor.getInt(cursor.getColumnIndex(sysSMSColumnName));
                break;
        }
        return toSimId(ssimId);
    }

    @Override
    public int getSimId(final SysIdType type, final Cursor cursor, final int columnIndex) {
        int ssimId = 0;
        switch (type) {
            case CALL:
                ssimId = cursor.getInt(columnIndex);
                break;
            case SMS:
                ssimId = cursor.getInt(columnIndex);
                break;
            case MMS:
                ssimId = cursor.getInt(columnIndex);
                break;
        }
        return toSimId(ssimId);
    }

    @Override
    public String[] addSimIdColumnToProjection(final SysIdType type, final String[] projection) {
        if (projection != null) {
            final String[] columns = new String[projection.length + 1];
            for (int i = 0; i < projection.length; i++) {
                columns[i] = projection[i];
            }
            switch (type) {
                case CALL:
                    columns[columns.length - 1] = sysCallColumnName;
                    break;
                case SMS:
                    columns[columns.length - 1] = sysSMSColumnName;
                    break;
                case MMS:
                    columns[columns.length - 1] = sysSMSColumnName;
                    break;
            }
            return columns;
        }
        return null;
    }

    @Override
    public Object getSmsFragmentText(final String notFilteredText) {
        // Splits the text into SMS-sized parts with the default SmsManager and returns a copy of
        // that list.
        return SmsManager.getDefault().divideMessage(notFilteredText).clone();
    }

    @Override
    public int getSimIdFromIntent(final SysIdType type, final Intent intent) {
        // Reads the same phone_id extra as getConnectActionCardId, with 0 as the default, but
        // passes the value through toSimId.
        return toSimId(intent.getIntExtra("phone_id", 0));
    }

    @Override
    public int beginMMSConnectivity(final Context context, final int simId) {
        final ConnectivityManager connMgr = (ConnectivityManager)context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        int result = 0;

        try {
            final Method getFeature = PhoneFactory.class.getDeclaredMethod("getFeature", String.class, int.class);
            result = connMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
                    (String)getFeature.invoke(null, "enableMMS", simId));
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void endMMSConnectivity(final Context context, final int simId) {
        final ConnectivityManager connMgr = (ConnectivityManager)context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (simId == 0) { // TelephonyManager.SIM_ID_1
            connMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS0");
        } else {
            connMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS1");
        }
    }
}
