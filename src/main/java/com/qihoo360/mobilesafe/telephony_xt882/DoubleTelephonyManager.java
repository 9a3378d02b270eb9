/*
 * Adapts a dual-card phone to the app's two-card interface by pairing the platform "phone"
 * telephony service with a secondary "phone2" manager. The constructor stores both managers in
 * static fields, refills the static card list and registers a SIM state receiver, so every
 * instance shares that state and the most recently built one decides it. Card ids come from the
 * reported phone type, CDMA giving 0 and GSM giving 1. The same split chooses the MMS network
 * feature and reads intent extras. Call and message providers hold the card as 2 minus the id, and
 * the getSimId and setSimId methods convert in both directions.
 */
package com.qihoo360.mobilesafe.telephony_xt882;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.motorola.android.telephony.SecondaryTelephonyManager;
import com.qihoo360.mobilesafe.telephonyInterface.DoubleTelephonyManagerInterface;
import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.PhoneStateCallback;
import unnamed.SimCardSlotOne;
import unnamed.SimCardSlotTwo;
import unnamed.SimStateReceiver;

public class DoubleTelephonyManager extends DoubleTelephonyManagerInterface {

    public static final int CALL_STATE_IDLE = 0;
    public static final int CALL_STATE_OFFHOOK = 2;
    public static final int CALL_STATE_RINGING = 1;

    public static final int DATA_CONNECTED = 2;
    public static final int DATA_CONNECTING = 1;

    public static final int DATA_DISCONNECTED = 0;

    public static final int PHONE_TYPE_CDMA = 2;
    public static final int PHONE_TYPE_GSM = 1;
    private static SecondaryTelephonyManager secondaryTelephonyManager;

    private static TelephonyManager telephonyManager;
    public static final String sysCallColumnName = "network";
    public static final String sysSMSColumnName = "mode";
    /**
     * Shared with TelephoneEnv, which indexes it by slot; once initPhoneCards has run it holds the
     * card for slot 0 and then the card for slot 1.
     */
    public static ArrayList phoneCardsList = new ArrayList();
    /**
     * Last card id recorded by mapPhoneTypeToCardId, or -1 before any mapping; getCurrentNetCard
     * falls back to it when SIM readiness alone cannot decide.
     */
    public static int nowNetWorkCard = -1;

    /**
     * One ListenerEntry per callback, so a callback passed to listen again reuses its two slot
     * proxies instead of getting new ones.
     */
    private final Map listenerMap = new HashMap();
    public final Context context;

    public DoubleTelephonyManager(Context context) {
        this.context = context.getApplicationContext();
        // Clearing the shared list makes initPhoneCards rebuild it against the managers fetched
        // here, because initPhoneCards adds nothing once two cards are present.
        phoneCardsList.clear();
        telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
        secondaryTelephonyManager = (SecondaryTelephonyManager)this.context.getSystemService("phone2");
        initPhoneCards();
        registerSimStateReceiver();
    }

    public static Map getListenerMap(DoubleTelephonyManager manager) {
        return manager.listenerMap;
    }

    /**
     * Maps CDMA to 0, GSM to 1 and any other type to -1. It also stores the result in
     * nowNetWorkCard as a side effect.
     */
    private static int mapPhoneTypeToCardId(int phoneType) {
        int id = 0;
        if(PHONE_TYPE_CDMA == phoneType) {
            nowNetWorkCard = 0;
        } else if(PHONE_TYPE_GSM == phoneType) {
            nowNetWorkCard = 1;
            id = 1;
        } else {
            nowNetWorkCard = -1;
            id = -1;
        }
        return id;
    }

    private void initPhoneCards() {
        if(phoneCardsList == null) {
            phoneCardsList = new ArrayList();
        }
        // Does nothing when two cards already exist. If the primary manager reports GSM, slot 0
        // gets the SimCardSlotTwo wrapper and slot 1 gets SimCardSlotOne; otherwise the order is
        // reversed.
        if(phoneCardsList.size() < 2) if(telephonyManager.getPhoneType() == PHONE_TYPE_GSM) {
            SimCardSlotTwo card0 = new SimCardSlotTwo(0, this);
            SimCardSlotOne card1 = new SimCardSlotOne(1, this);
            phoneCardsList.add(card0);
            phoneCardsList.add(card1);
        } else {
            SimCardSlotOne card0 = new SimCardSlotOne(0, this);
            SimCardSlotTwo card1 = new SimCardSlotTwo(1, this);
            phoneCardsList.add(card0);
            phoneCardsList.add(card1);
        }
    }

    public static void initPhoneCardsOf(DoubleTelephonyManager manager) {
        manager.initPhoneCards();
    }

    private void registerSimStateReceiver() {
        context.registerReceiver(new SimStateReceiver(this), new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
    }

    @Override
    public String[] addSimIdColumnToProjection(SysIdType sysType, String[] projection) {
        // Null gives null. Otherwise the copy is one entry longer, and that last entry stays null
        // for any type other than CALL, MMS or SMS.
        if(projection == null) return null;
        String newProjection[] = new String[projection.length + 1];
        for(int i=0;i<projection.length;i++) {
            newProjection[i] = projection[i];
        }

        switch(sysType) {
            case CALL:
                newProjection[newProjection.length - 1] = "network";
                break;
            case MMS:
            case SMS:
                newProjection[newProjection.length - 1] = "mode";
                break;
            default:
                break;
        }
        return newProjection;
    }

    @Override
    public int beginMMSConnectivity(Context context, int dataCardId) {
        int result = 0;
        // The feature name depends on the default data network. With "gsm", card 0 uses enableMMS2
        // and card 1 uses enableMMS; with "cdma" it is the reverse. Any other value makes no
        // request and returns 0.
        String defaultDataNetWork = Settings.System.getString(context.getContentResolver(), "default_data_network");
        ConnectivityManager conn = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
        if("gsm".equals(defaultDataNetWork)) {
            if(dataCardId == 0) {
                result = conn.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS2");
            } else {
                result = conn.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
            }
        } else if("cdma".equals(defaultDataNetWork)) {
            if(dataCardId == 0) {
                result = conn.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
            } else {
                result = conn.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS2");
            }
        }
        return result;
    }

    @Override
    public void endMMSConnectivity(Context context, int dataCardId) {
        String defaultDataNetWork = Settings.System.getString(context.getContentResolver(), "default_data_network");
        ConnectivityManager conn = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
        // enableMMS is released first whatever the setting is, and then the feature chosen by the
        // same rule as beginMMSConnectivity is released.
        conn.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
        if("gsm".equals(defaultDataNetWork)) {
            if(dataCardId == 0) {
                conn.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS2");
            } else {
                conn.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
            }
        } else if("cdma".equals(defaultDataNetWork)) {
            if(dataCardId == 0) {
                conn.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
            } else {
                conn.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS2");
            }
        }
    }

    @Override
    public int getConnectActionCardId(Intent intent) {
        // Only an extraInfo of "ctwap" marks card 0; any other value, including a missing extra,
        // gives card 1.
        return "ctwap".equals(intent.getStringExtra("extraInfo"))?0:1;
    }

    @Override
    public int getCurrentMobileState(Context context) {
        // -1 means the query threw, 1 means mobile data is enabled and 0 means it is disabled.
        int mobileState = -1;
        try {
            ConnectivityManager conn = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
            if(conn.getMobileDataEnabled()) {
                mobileState = 1;
            } else {
                mobileState = 0;
            }
        } catch (Exception e) {
        }

        return mobileState;
    }

    @Override
    public int getCurrentNetCard(Context context) {
        boolean isPrimaryCardActive = false;
        boolean isSecondaryCardActive = false;
        int cardId;
        // A connected data state decides first, and the secondary manager is checked before the
        // primary.
        if(DATA_CONNECTED == secondaryTelephonyManager.getDataState())
            cardId = mapPhoneTypeToCardId(secondaryTelephonyManager.getPhoneType());
        else if(DATA_CONNECTED == telephonyManager.getDataState())
            cardId = mapPhoneTypeToCardId(telephonyManager.getPhoneType());
        else {
            isPrimaryCardActive = true;
            if(telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) isPrimaryCardActive = false;
            isSecondaryCardActive = true;
            if(secondaryTelephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) isSecondaryCardActive = false;
            // When neither card has data connected, a single ready SIM decides. If both SIMs or
            // neither are ready, the last remembered card is returned. Example: the primary is
            // ready and reports GSM while the secondary is not ready, which gives 1.
            if(isPrimaryCardActive && !isSecondaryCardActive)
                cardId = mapPhoneTypeToCardId(telephonyManager.getPhoneType());
            else if(!isPrimaryCardActive && isSecondaryCardActive)
                cardId = mapPhoneTypeToCardId(secondaryTelephonyManager.getPhoneType());
            else
                cardId = nowNetWorkCard;
        }
        return cardId;
    }

    /**
     * Runs the same data-state checks as getCurrentNetCard but returns -1 instead of falling back
     * to SIM readiness when no card has data connected.
     */
    public int getCurrentNetCardWithUnknowState(Context context) {
        if(DATA_CONNECTED == secondaryTelephonyManager.getDataState())
            return mapPhoneTypeToCardId(secondaryTelephonyManager.getPhoneType());
        if(DATA_CONNECTED == telephonyManager.getDataState())
            return mapPhoneTypeToCardId(telephonyManager.getPhoneType());
        else
            return -1;
    }

    @Override
    public ITelephony getDefaultTelephonyService() {
        return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
    }

    @Override
    public ArrayList getPhoneCardsList() {
        // Rebuilds the cards if needed, then returns a shallow copy so callers cannot reorder or
        // resize the shared list.
        initPhoneCards();
        return (ArrayList)phoneCardsList.clone();
    }

    @Override
    public int getSimId(SysIdType sysType, Cursor cursor) {
        // CALL rows read the network column and SMS or MMS rows read the mode column. Any other
        // type keeps 0, which becomes 2 after the subtraction below.
        int simIndex = 0;
        switch(sysType) {
            case CALL:
                simIndex = cursor.getInt(cursor.getColumnIndex("network"));
                break;
            case MMS:
            case SMS:
                simIndex = cursor.getInt(cursor.getColumnIndex("mode"));
                break;
            default:
                break;
        }
        // The stored value is 2 minus the card id. For example, stored 2 gives 0 and stored 1
        // gives 1 before toSimId.
        return toSimId(2 - simIndex);
    }

    @Override
    public int getSimId(SysIdType sysType, Cursor cursor, int simColumnPosition) {
        // Reads from a column position the caller supplies instead of looking up a column name.
        // Both known types read the same position.
        int simIndex = 0;
        switch(sysType) {
            case CALL:
                simIndex = cursor.getInt(simColumnPosition);
                break;
            case MMS:
            case SMS:
                simIndex = cursor.getInt(simColumnPosition);
                break;
            default:
                break;
        }
        return toSimId(2 - simIndex);
    }

    @Override
    public int getSimIdFromIntent(SysIdType sysType, Intent intent) {
        // A "phone" extra for calls, or a "from" extra for messages, that equals CDMA gives card
        // 0, and any other value gives 1. Other types give 0.
        int cardId = 0;
        switch(sysType) {
            case CALL:
                cardId = intent.getStringExtra("phone").equals("CDMA")?0:1;
                break;
            case MMS:
            case SMS:
                cardId = intent.getStringExtra("from").equals("CDMA")?0:1;
                break;
            default:
                break;
        }
        return cardId;
    }

    @Override
    public Object getSmsFragmentText(String smsText) {
        // divideMessage splits the text into parts that each fit in one SMS, and a shallow copy of
        // that list is returned.
        return SmsManager.getDefault().divideMessage(smsText).clone();
    }

    @Override
    public void listen(PhoneStateCallback callback, int state) {
        // Makes sure both cards exist before get(0) and get(1) below.
        initPhoneCards();
        ListenerEntry entry = (ListenerEntry)listenerMap.get(callback);
        if(entry == null) {
            entry = new ListenerEntry(this, callback, state);
            listenerMap.put(callback, entry);
        } else {
            // LISTEN_NONE removes the entry from the map but keeps going, so both cards are told
            // to stop unless the stored state was already LISTEN_NONE.
            if(state == PhoneStateListener.LISTEN_NONE) {
                listenerMap.remove(callback);
            }

            // An unchanged state returns early and nothing is registered again.
            if(state == entry.listenState) {
                return;
            }
            entry.listenState = state;
        }

        ((PhoneCardInterface)phoneCardsList.get(0)).listen(entry.slot0Listener, state);
        ((PhoneCardInterface)phoneCardsList.get(1)).listen(entry.slot1Listener, state);
    }

    @Override
    public boolean setMobileDataState(Context context, boolean mobileDataState, boolean showSettings) {
        boolean setResult = true;
        try {
            ConnectivityManager conn = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
            // setMobileDataEnabled is looked up and invoked by reflection. Any failure, including
            // a missing method or a refused call, returns false.
            Method setMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(conn, mobileDataState);
            setResult = true;
        } catch (Exception e) {
            setResult = false;
        }

        return setResult;
    }

    @Override
    public void setSimId(SysIdType sysType, ContentValues contentValues, int simId) {
        // the providers store the card as 2 - card id
        switch(sysType) {
            case CALL:
                // Example: card 0 is stored as 2 and card 1 is stored as 1.
                contentValues.put("network", Integer.valueOf(2 - simId));
                break;
            case MMS:
            case SMS:
                contentValues.put("mode", Integer.valueOf(2 - simId));
                break;
            default:
                break;
        }
    }
}
