/*
 * Presents two phone cards by pairing the platform TelephonyManager with a second manager obtained
 * from the "phone2" system service. The constructor stores both managers in static fields and
 * fills the static phoneCardsList with one GSM and one CDMA card, ordered by the primary manager's
 * phone type; listen and getPhoneCardsList refill it when it holds fewer than two entries. The
 * card-selection methods map a phone type to a slot (CDMA to 0, GSM to 1) and record that slot in
 * the static nowNetWorkCard, which getCurrentNetCard falls back to. The remaining methods
 * translate slot ids to and from the provider columns "network" and "mode", intent extras, MMS
 * network features and the "default_data_network" system setting.
 */
package com.qihoo360.mobilesafe.telephony_xt800;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.qihoo360.mobilesafe.telephonyInterface.DoubleTelephonyManagerInterface;
import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.CdmaPhoneCard;
import unnamed.GsmPhoneCard;
import unnamed.PhoneStateCallback;

public class DoubleTelephonyManager extends DoubleTelephonyManagerInterface {
    public static final int CALL_STATE_IDLE = 0;

    public static final int CALL_STATE_OFFHOOK = 2;

    public static final int CALL_STATE_RINGING = 1;

    public static final int DATA_CONNECTED = 2;

    public static final int DATA_CONNECTING = 1;

    public static final int DATA_DISCONNECTED = 0;

    public static final int PHONE_TYPE_CDMA = 2;

    public static final int PHONE_TYPE_GSM = 1;

    public static final String sysCallColumnName = "network";

    public static final String sysSMSColumnName = "mode";

    /**
     * Static and overwritten by every constructor, so the static lookup methods only work once an
     * instance has been built.
     */
    private static com.motorola.telephony.SecondaryTelephonyManager secondaryTelephonyManager;

    private static TelephonyManager telephonyManager;

    public final Context appContext;

    /**
     * Shared by index with TelephoneEnv.getOperatorNumeric; slot 0 is at index 0 and slot 1 at
     * index 1.
     */
    public static ArrayList phoneCardsList = new ArrayList();

    /**
     * Last slot chosen by selectCardByPhoneType; it stays -1 until one of the card-selection
     * methods finds a matching phone type.
     */
    public static int nowNetWorkCard = -1;

    /**
     * Keys each caller's callback to its CardListeners, so repeated listen calls reuse the same
     * per-slot proxies.
     */
    private final Map listenerMap = new HashMap();

    public DoubleTelephonyManager(Context context) {
        appContext = context.getApplicationContext();
        telephonyManager = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        secondaryTelephonyManager = (com.motorola.telephony.SecondaryTelephonyManager) appContext
                .getSystemService("phone2");
        initPhoneCards();
    }

    /**
     * Side effect as well as result: for example, type 2 (CDMA) stores and returns 0, and any type
     * other than 1 or 2 stores and returns -1.
     */
    private static int selectCardByPhoneType(int type) {
        if (PHONE_TYPE_CDMA == type) {
            DoubleTelephonyManager.nowNetWorkCard = 0;
        } else if (PHONE_TYPE_GSM == type) {
            DoubleTelephonyManager.nowNetWorkCard = 1;
        } else {
            DoubleTelephonyManager.nowNetWorkCard = -1;
        }
        return DoubleTelephonyManager.nowNetWorkCard;
    }

    private void initPhoneCards() {
        if (phoneCardsList == null) {
            phoneCardsList = new ArrayList();
        }
        // Once two cards are present this is a no-op; a list with fewer than two entries is
        // cleared and rebuilt, so partial contents never mix with new cards.
        if (phoneCardsList.size() < 2) {
            phoneCardsList.clear();
            int systemPhoneType;
            int secondaryPhoneType;
            // query until both managers report different phone types, three times at most
            for (int i = 0;; ++i) {
                systemPhoneType = telephonyManager.getPhoneType();
                secondaryPhoneType = secondaryTelephonyManager.getPhoneType();
                // With i starting at 0, this allows at most three reads; if the types still match
                // after the third, the last values are used as they are.
                if ((i >= 2) || (systemPhoneType != secondaryPhoneType)) {
                    break;
                }
            }

            // A GSM primary manager puts the GSM card in slot 0; any other type, including one
            // equal to the secondary's type, puts the CDMA card in slot 0.
            if (systemPhoneType == PHONE_TYPE_GSM) {
                GsmPhoneCard primaryCard = new GsmPhoneCard(0, this);
                CdmaPhoneCard secondaryCard = new CdmaPhoneCard(1, this);
                phoneCardsList.add(primaryCard);
                phoneCardsList.add(secondaryCard);
            } else {
                CdmaPhoneCard primaryCard = new CdmaPhoneCard(0, this);
                GsmPhoneCard secondaryCard = new GsmPhoneCard(1, this);

                phoneCardsList.add(primaryCard);
                phoneCardsList.add(secondaryCard);
            }
        }
    }

    /**
     * Checks in priority order: an active data connection on the secondary, then on the primary,
     * then exactly one of the two SIMs being ready. When both SIMs are ready or neither is, it
     * returns -1 without touching nowNetWorkCard.
     */
    public static int getCurrentNetCardWithUnknow(Context context) {
        if (DATA_CONNECTED == secondaryTelephonyManager.getDataState())
            return DoubleTelephonyManager
                    .selectCardByPhoneType(secondaryTelephonyManager
                            .getPhoneType());

        if (DATA_CONNECTED == telephonyManager.getDataState()) {
            return DoubleTelephonyManager
                    .selectCardByPhoneType(telephonyManager.getPhoneType());
        }

        Boolean telReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        Boolean secondaryReady = secondaryTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        if ((telReady.booleanValue()) && (!secondaryReady.booleanValue())) {
            return DoubleTelephonyManager.selectCardByPhoneType(telephonyManager
                    .getPhoneType());
        }

        if ((!telReady.booleanValue()) && (secondaryReady.booleanValue()))
            return DoubleTelephonyManager.selectCardByPhoneType(secondaryTelephonyManager
                    .getPhoneType());
        return -1;
    }

    @Override
    public String[] addSimIdColumnToProjection(
            DoubleTelephonyManagerInterface.SysIdType type, String[] projection) {
        String[] newProjection = null;
        // A null projection yields null. Otherwise the copy gets one extra slot; for example, CALL
        // with ["_id","date"] gives ["_id","date","network"], while an unmatched type leaves the
        // extra slot null.
        if (projection != null) {
            newProjection = new String[projection.length + 1];
            for (int i = 0; i < projection.length; ++i) {
                newProjection[i] = projection[i];
            }
        } else {
            return null;
        }
        switch (type) {
            case CALL:
                newProjection[(newProjection.length - 1)] = "network";
                break;
            case SMS:
            case MMS:
                newProjection[(newProjection.length - 1)] = "mode";
                break;
            default:
                break;
        }

        return newProjection;
    }

    /**
     * The plain "enableMMS" feature is requested first and its result is ignored; the returned
     * value comes from the per-slot request, where slot 0 uses the CDMA feature and any other id
     * uses the GSM feature.
     */
    @Override
    public int beginMMSConnectivity(Context context, int simId) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getApplicationContext().getSystemService("connectivity");

        cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
        if (simId == 0) {
            return cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS-CDMA");
        }
        return cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS-GSM");
    }

    @Override
    public void endMMSConnectivity(Context context, int simId) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getApplicationContext().getSystemService("connectivity");

        if (simId == 0) {
            cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS-CDMA");
        } else {
            cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS-GSM");
        }
    }

    /**
     * A missing extra or any value other than "#777:CDMA" maps to slot 1.
     */
    @Override
    public int getConnectActionCardId(Intent intent) {
        return "#777:CDMA".equals(intent
                .getStringExtra("extraInfo")) ? 0 : 1;
    }

    @Override
    public int getCurrentMobileState(Context context) {
        String defaultDataNetwork = Settings.System.getString(
                context.getContentResolver(), "default_data_network");

        // Only the exact value "none" counts as off (0); a missing setting or any other value
        // reports 1.
        return "none".equals(defaultDataNetwork) ? 0 : 1;
    }

    @Override
    public int getCurrentNetCard(Context context) {
        int cardId = getCurrentNetCardWithUnknow(context);
        // The fallback can itself be -1 if no card has been selected yet.
        if (cardId == -1) {
            return nowNetWorkCard;
        }
        return cardId;
    }

    @Override
    public int getCurrentNetCardWithUnknowMotoxt800State(Context context) {
        if (DATA_CONNECTED == secondaryTelephonyManager.getDataState()) {
            return DoubleTelephonyManager
                    .selectCardByPhoneType(secondaryTelephonyManager
                            .getPhoneType());
        }

        if (DATA_CONNECTED == telephonyManager.getDataState()) {
            return DoubleTelephonyManager
                    .selectCardByPhoneType(telephonyManager.getPhoneType());
        }

        return -1;
    }

    @Override
    public ITelephony getDefaultTelephonyService() {
        return ITelephony.Stub
                .asInterface(ServiceManager.checkService("phone"));
    }

    @Override
    public ArrayList getPhoneCardsList() {
        // Callers get a shallow copy, so adding or removing entries does not change the shared
        // static list, but the card objects are shared.
        initPhoneCards();
        return (ArrayList) phoneCardsList.clone();
    }

    /**
     * Reverses setSimId: CALL rows with network 2 map to slot 1 and all others to 0; SMS/MMS rows
     * with mode "GSM" map to 1 and all others to 0; other types map to 0. For example, setSimId
     * with id 1 writes network 2, which reads back as 1.
     */
    @Override
    public int getSimId(DoubleTelephonyManagerInterface.SysIdType type, Cursor cursor) {
        int simId = 1;
        switch (type) {
            case CALL:
                if (!(2 == cursor.getInt(cursor
                        .getColumnIndex("network")))) {
                    simId = 0;
                }

                break;
            case SMS:
            case MMS:
                if (!("GSM".equals(cursor.getString(
                        cursor.getColumnIndex("mode")))))
                    simId = 0;
                break;
            default:
                simId = 0;
        }

        return simId;
    }

    @Override
    public int getSimId(DoubleTelephonyManagerInterface.SysIdType type, Cursor cursor,
                        int simIdColumn) {
        int simId = 1;
        switch (type) {
            case CALL:
                if (!(2 == cursor.getInt(simIdColumn)))
                    simId = 0;
                break;
            case SMS:
            case MMS:
                if (!("GSM".equals(cursor.getString(simIdColumn))))
                    simId = 0;
                break;
            default:
                simId = 0;
        }
        return simId;
    }

    @Override
    public int getSimIdFromIntent(DoubleTelephonyManagerInterface.SysIdType type, Intent intent) {
        // CALL reads the "phone" extra and SMS/MMS read "from"; only the exact value "GSM" gives
        // slot 1.
        int simId = 1;
        switch (type) {
            case CALL:
                if (!(intent.getStringExtra("phone").equals("GSM")))
                    simId = 0;
                break;
            case SMS:
            case MMS:
                if (!(intent.getStringExtra("from").equals("GSM")))
                    simId = 0;
                break;
            default:
                simId = 0;
        }
        return simId;
    }

    @Override
    public Object getSmsFragmentText(String text) {
        // Splits the text into SMS-sized parts and returns a copy of the resulting list as an
        // Object.
        return SmsManager.getDefault().divideMessage(text).clone();
    }

    @Override
    public void listen(PhoneStateCallback listener, int events) {
        initPhoneCards();

        // On the first call for a callback, new proxies are created and registered with the given
        // mask. A later call with the same mask returns before reaching the cards.
        CardListeners cListeners = (CardListeners) this.listenerMap
                .get(listener);

        if (cListeners == null) {
            cListeners = new CardListeners(this, listener, events);
            this.listenerMap.put(listener, cListeners);
        } else {
            // LISTEN_NONE drops the map entry but still falls through, so both cards receive
            // LISTEN_NONE on the existing proxies. The next call for the same callback then
            // creates fresh proxies.
            if (events == PhoneStateListener.LISTEN_NONE) {
                this.listenerMap.remove(listener);
            }
            if (events == cListeners.listenState) {
                return;
            }
            cListeners.listenState = events;
        }
        ((PhoneCardInterface) phoneCardsList.get(0)).listen(cListeners.slot0Listener,
                events);

        ((PhoneCardInterface) phoneCardsList.get(1)).listen(cListeners.slot1Listener,
                events);
    }

    @Override
    public boolean setMobileDataState(Context context, boolean enabled,
                                      boolean isUser) {
        try {
            // Missing or unrecognised values are normalised to "cdma" before being saved, so the
            // later restore sees either "cdma" or "gsm".
            String defaultDataNetwork = Settings.System.getString(context.getContentResolver(), "default_data_network");
            if ((defaultDataNetwork == null) || ((!(defaultDataNetwork.equals("cdma"))) && (!(defaultDataNetwork.equals("gsm")))))
                defaultDataNetwork = "cdma";

            // Disabling writes "none" and remembers the prior network under "save_interface"; the
            // result reflects only the settings write.
            if (!enabled) {
                boolean rv = Settings.System.putString(context.getContentResolver(),
                        "default_data_network", "none");

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("save_interface", defaultDataNetwork);
                editor.commit();
                return rv;
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Restore defaults to "cdma" if nothing was saved.
            String defaultDataSettingNetwork = preferences.getString("save_interface", "cdma");

            // The saved card is swapped for the other when it is unavailable. Because the checks
            // run in this order, "cdma" with card 0 unavailable becomes "gsm", and if card 1 is
            // also unavailable it ends back at "cdma".
            if ((defaultDataSettingNetwork.equals("cdma")) && (!(OperatorInterface.getPhoneCardsList_card(context, 0).isAvailable())))
                defaultDataSettingNetwork = "gsm";

            if ((defaultDataSettingNetwork.equals("gsm")) && (!(OperatorInterface.getPhoneCardsList_card(context, 1).isAvailable()))) {
                defaultDataSettingNetwork = "cdma";
            }

            if ((defaultDataSettingNetwork == null) || ((!(defaultDataSettingNetwork.equals("cdma"))) && (!(defaultDataSettingNetwork.equals("gsm")))))
                defaultDataSettingNetwork = "cdma";

            return Settings.System.putString(context.getContentResolver(), "default_data_network", defaultDataSettingNetwork);
        } catch (Exception e) {
        }

        // Any exception from the settings or preference calls ends here as false.
        return false;
    }

    @Override
    public void setSimId(DoubleTelephonyManagerInterface.SysIdType type, ContentValues values,
                         int id) {
        // CALL stores id+1 in "network" (0 gives 1, 1 gives 2); SMS/MMS store "GSM" only for id 1
        // and "CDMA" otherwise; other types leave the values untouched.
        switch (type) {
            case CALL:
                values.put("network", Integer.valueOf(id + 1));
                break;
            case SMS:
            case MMS:
                values.put("mode", (id == 1) ? "GSM"
                        : "CDMA");
                break;
        }
    }
}
