/*
 * Adapts a dual-SIM device to the shared telephony interface by pairing two TelephonyManager
 * handles and two phone-card objects, one for slot 0 and one for slot 1. Provider rows and intents
 * record the SIM in different columns and extras, so projections, reads and writes add, translate
 * and store that value per record type, and the call column holds a 1-based number. Data-network
 * queries map the active manager's phone type to a card and remember it in a static field as a
 * fallback. The managers and the card list are static, so all instances share them, and the
 * constructor must run before the static managers are read.
 */
package com.qihoo360.mobilesafe.telephony_samsung;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.qihoo360.mobilesafe.telephonyInterface.DoubleTelephonyManagerInterface;
import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.DeviceModelMatcher;
import unnamed.PhoneStateCallback;
import unnamed.SimColumnChecker;
import unnamed.SimSlotOneCard;
import unnamed.SimSlotZeroCard;

public class DoubleTelephonyManager extends DoubleTelephonyManagerInterface {

    /**
     * Consulted by setSimId, so the call column is only written when the checker reports it
     * present.
     */
    private final SimColumnChecker columnChecker;

    public final Context context;

    /**
     * Shared by every instance; after initPhoneCards runs it holds the slot 0 card at index 0 and
     * the slot 1 card at index 1.
     */
    private static ArrayList phoneCardList = new ArrayList();

    public static final String sysCallColumnName = "simnum";

    /**
     * Column that holds the SIM in SMS and MMS rows, fixed once at class load by the model check
     * below.
     */
    public static String sysSMSColumnName;

    static {
        if (DeviceModelMatcher.matchesModel("SCH-I829", "SCH-I879")) {
            sysSMSColumnName = "card_mode";
        } else {
            sysSMSColumnName = "band";
        }
    }

    public static final int CALL_STATE_IDLE = 0;
    public static final int CALL_STATE_RINGING = 1;
    public static final int CALL_STATE_OFFHOOK = 2;

    public static final int PHONE_TYPE_GSM = 1;
    public static final int PHONE_TYPE_CDMA = 2;

    public static final int DATA_CONNECTED = 2;
    public static final int DATA_CONNECTING = 1;
    public static final int DATA_DISCONNECTED = 0;


    /**
     * Maps each registered callback to its ListenerPair, so repeated listen calls reuse the same
     * two proxies.
     */
    private final Map listenerPairs = new HashMap();
    /**
     * Static, so each new instance replaces the handles that every other instance reads.
     */
    private static TelephonyManager telephonyManagerSim1;
    private static TelephonyManager telephonyManagerSim2;

    public DoubleTelephonyManager(Context context) {
        this.context = context.getApplicationContext();
        telephonyManagerSim1 = (TelephonyManager) this.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The second slot's manager is fetched under the telephony service name with "2" appended.
        telephonyManagerSim2 = (TelephonyManager) this.context
                .getSystemService(Context.TELEPHONY_SERVICE + "2");
        initPhoneCards();
        columnChecker = new SimColumnChecker(this.context);
    }

    /**
     * Last card chosen by mapPhoneTypeToCard, starting at -1; getCurrentNetCard returns it when
     * the SIM states decide nothing.
     */
    public static int nowNetWorkCard = -1;

    // CDMA is card 0, GSM is card 1; also remembers the result as the current network card
    private static int mapPhoneTypeToCard(int ptype) {
        if (PHONE_TYPE_CDMA == ptype) {
            nowNetWorkCard = 0;
            return 0;

        } else if (PHONE_TYPE_GSM == ptype) {
            nowNetWorkCard = 1;
            return 1;

        } else {
            nowNetWorkCard = -1;
            return -1;
        }
    }

    /**
     * Builds the cards only when fewer than two exist, and clears a partial list before rebuilding
     * it, so later instances reuse cards constructed with the first owner.
     */
    private void initPhoneCards() {
        if (phoneCardList == null) {
            phoneCardList = new ArrayList();
        }
        if (phoneCardList.size() < 2) {
            phoneCardList.clear();
            SimSlotZeroCard simone = new SimSlotZeroCard(0, this);
            SimSlotOneCard simtwo = new SimSlotOneCard(1, this);
            phoneCardList.add(simone);
            phoneCardList.add(simtwo);
        }
    }


    @Override
    public String[] addSimIdColumnToProjection(SysIdType type, String[] projection) {
        // A null projection gives null; otherwise the copy is one slot longer, e.g. {"_id","date"}
        // for CALL becomes {"_id","date","simnum"}, and an unmatched type leaves the last slot
        // null.
        String[] returnProjection = null;
        if (projection != null) {
            returnProjection = new String[projection.length + 1];
            for (int i = 0; i < projection.length; i++) {
                returnProjection[i] = projection[i];
            }
            switch (type) {
                case CALL:
                    returnProjection[returnProjection.length - 1] = sysCallColumnName;
                    break;
                case SMS:
                case MMS:
                    returnProjection[returnProjection.length - 1] = sysSMSColumnName;
                    break;
                default:
                    break;
            }
        }
        return returnProjection;
    }

    @Override
    public int beginMMSConnectivity(Context context, int id) {
        ConnectivityManager cmanager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        int val = -1;
        Log.v("DoubleTelephonyManager", "simId: " + id);
        // Slot 0 starts the CDMA MMS feature and any other id starts the second MMS feature;
        // endMMSConnectivity must be given the same id to stop the matching feature.
        if (id == 0) {
            val = cmanager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
                    "enableCDMAMMS");
            Log.v("DoubleTelephonyManager", "valval: " + val);
        } else {
            val = cmanager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS2");
        }
        return val;
    }

	@Override
	public int getConnectActionCardId(Intent intent) {
		// Defaults to card 1; only an "extraInfo" of "ctwap" selects card 0.
		int cardId = 1;
		String extraInfo = intent.getStringExtra("extraInfo");
		if ("ctwap".equals(extraInfo)) {
			cardId = 0;
		}
		return cardId;
	}
	
    @Override
    public int getCurrentNetCard(Context context) {
        // Slot 2 is checked first, so when both slots report a data connection its phone type
        // decides; e.g. a GSM type there gives card 1.
        if (DATA_CONNECTED == telephonyManagerSim2.getDataState()) {
            return mapPhoneTypeToCard(telephonyManagerSim2.getPhoneType());
        } else if (DATA_CONNECTED == telephonyManagerSim1.getDataState()) {
            return mapPhoneTypeToCard(telephonyManagerSim1.getPhoneType());
        }
        
        // With no data connection, a single ready SIM decides; when both or neither are ready, the
        // last remembered card is returned.
        Boolean hasCard1 = telephonyManagerSim1.getSimState() == TelephonyManager.SIM_STATE_READY;
        Boolean hasCard2 = telephonyManagerSim2.getSimState() == TelephonyManager.SIM_STATE_READY;
        if (hasCard1 && (hasCard2 == false)) {
            return mapPhoneTypeToCard(telephonyManagerSim1.getPhoneType());
        } else if ((hasCard1 == false) && hasCard2) {
            return mapPhoneTypeToCard(telephonyManagerSim2.getPhoneType());
        }
        return nowNetWorkCard;
    }
    
    /**
     * Same as getCurrentNetCard but without the SIM-state fallback: returns -1 whenever neither
     * slot has data connected.
     */
    public int getCurrentNetCardWithUnknowState(Context context) {
    	if (DATA_CONNECTED == telephonyManagerSim2.getDataState()) {
            return mapPhoneTypeToCard(telephonyManagerSim2.getPhoneType());
        } else if (DATA_CONNECTED == telephonyManagerSim1.getDataState()) {
            return mapPhoneTypeToCard(telephonyManagerSim1.getPhoneType());
        } else {
        	return -1;
        }
    }

	@Override
	public int getCurrentMobileState(Context context) {
		// Stays -1 if the manager call throws; otherwise 1 means enabled and 0 disabled.
		int state = -1;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			state =  cm.getMobileDataEnabled() ? 1 : 0;
		} catch (Exception e) {

		}
		return state;
	}
    
	@Override
	public ITelephony getDefaultTelephonyService() {
		// The AIDL stub returns null when no "phone" service is registered.
		return ITelephony.Stub
				.asInterface(ServiceManager.checkService("phone"));
	}
	
    @Override
    public void endMMSConnectivity(Context context, int id) {
        ConnectivityManager cmanager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (id == 0) {
            cmanager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
                    "enableCDMAMMS");
        } else {
            cmanager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS2");
        }
    }

    @Override
    public boolean doIpcallWithSdk14() {
        return true;
    }


    @Override
    public ArrayList getPhoneCardsList() {
        initPhoneCards();
        // The shallow clone lets callers change the returned list without altering the shared one,
        // though the card objects themselves are shared.
        return (ArrayList) phoneCardList.clone();
    }

    @Override
    public int getSimId(SysIdType type, Cursor cur) {
        int simId = 0;
        switch (type) {
            case CALL:
                int index = cur.getColumnIndex(sysCallColumnName);
                // Call rows store a 1-based SIM number, so a stored 2 becomes 1 before toSimId.
                simId = cur.getInt(index) - 1;
                break;
            case SMS:
            case MMS:
                index = cur.getColumnIndex(sysSMSColumnName);
                // SMS and MMS columns are read as stored, with no offset.
                simId = cur.getInt(index);
                break;
            default:
                break;
        }
        return toSimId(simId);
    }

    /**
     * Same translation as the column-name overload, but reads the given column index directly.
     */
    @Override
    public int getSimId(SysIdType type, Cursor cur, int columnIndex) {
        int simId = 0;
        switch (type) {
            case CALL:
                simId = cur.getInt(columnIndex) - 1;
                break;
            case SMS:
            case MMS:
                simId = cur.getInt(columnIndex);
                break;
            default:
                break;
        }
        return toSimId(simId);
    }

    @Override
    public int getSimIdFromIntent(SysIdType type, Intent intent) {
        int simId = 0;
        switch (type) {
            case CALL:
                // The extra defaults to 1, so a missing extra or a value of 1 yields slot 0, and
                // any other value yields slot 1.
                if (intent.getIntExtra(sysCallColumnName, 1) != 1) {
                    simId = 1;
                }
                return simId;
            case SMS:
                break;
            case MMS:
                String action = intent.getAction();
                String ACTION_WAP_PUSH_GSM_RECEIVED = "android.provider.Telephony.WAP_PUSH_GSM_RECEIVED";
                String ACTION_WAP_PUSH_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";
                // GSM WAP pushes map to slot 1 and plain WAP pushes to slot 0.
                if (action.equals(ACTION_WAP_PUSH_GSM_RECEIVED)) {
                    return 1;
                } else if (action.equals(ACTION_WAP_PUSH_RECEIVED)) {
                    return simId;
                }
                // any other action is resolved like an SMS intent
                break;
            default:
                return simId;
        }
        // A non-empty "format" decides alone: "3gpp" in any case gives slot 1 and any other format
        // gives slot 0; only when it is absent does a non-zero "phone" extra give slot 1.
        String schema = intent.getStringExtra("format");
        if (!TextUtils.isEmpty(schema)) {
            if ("3gpp".equalsIgnoreCase(schema)) {
                simId = 1;
            }
        } else if (intent.getIntExtra("phone", 0) != 0) {
            simId = 1;
        }
        return simId;
    }

    @Override
    public Object getSmsFragmentText(String text) {
        // Splits the text into SMS-sized parts and returns a copy of the part list.
        return SmsManager.getDefault().divideMessage(text).clone();
    }

    @Override
    public void listen(PhoneStateCallback listener, int events) {
        initPhoneCards();
        // A new callback gets a pair; for a known one, LISTEN_NONE drops it from the map, an
        // unchanged mask returns early, and a new mask is stored before it is forwarded.
        ListenerPair pair = (ListenerPair) listenerPairs.get(listener);
        if (pair == null) {
            pair = new ListenerPair(this, listener, events);
            listenerPairs.put(listener, pair);
        } else {
            if (events == PhoneStateListener.LISTEN_NONE) {
                listenerPairs.remove(listener);
            }
            if (events == pair.listenMode) {
                return;
            } else {
                pair.listenMode = events;
            }
        }
        // Both slots receive the same mask, each through its own proxy, so callbacks can tell the
        // SIMs apart.
        PhoneCardInterface card = (PhoneCardInterface) phoneCardList.get(0);
        card.listen(pair.simOneProxy, events);

        card = (PhoneCardInterface) phoneCardList.get(1);
        card.listen(pair.simTwoProxy, events);
    }

    /**
     * Calls setMobileDataEnabled through reflection. Any failure returns false. If
     * showSettings is set, it also opens wireless settings as a new task, which a non-activity
     * context requires.
     */
    @Override
    public boolean setMobileDataState(Context context, boolean enabled, boolean showSettings) {
        boolean result = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Method meth = ConnectivityManager.class
                    .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            // setAccessible allows the invocation whatever the method's access level.
            meth.setAccessible(true);
            meth.invoke(cm, enabled);
            result = true;
        } catch (Exception e) {
            if (showSettings) {
                Intent intent = new Intent(android.content.Intent.ACTION_MAIN);
                intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            result = false;
        }
        return result;
    }

    @Override
    public void setSimId(SysIdType type, ContentValues values, int simId) {
        switch (type) {
            case CALL:
                if (columnChecker.hasColumn(sysCallColumnName)) {
                    // Stored 1-based to match getSimId's subtraction, e.g. slot 0 is written as 1.
                    values.put(sysCallColumnName, simId + 1);
                }
                break;
            case SMS:
                values.put(sysSMSColumnName, simId);
                break;
            case MMS:
                // For the two listed models, MMS rows also get a "phonetype" value equal to the
                // slot.
                if (DeviceModelMatcher.matchesModel("SCH-I829", "SCH-I879")) {
                    values.put("phonetype", simId);
                }
                values.put(sysSMSColumnName, simId);
                break;
            default:
                break;
        }
    }



}
