/*
 * Adapts the platform's per-slot "Gemini" telephony calls to the shared dual-SIM interface, so
 * callers work with slot numbers 0 and 1. The system instead tags call log and message rows with
 * its own SIM ids. The manager translates between the two using cached ids from loadSimIds,
 * chooses which card carries mobile data through a system setting and a default-SIM broadcast, and
 * reads the target slot out of call and message intents. The static phoneCards list holds two
 * PhoneCardImpl objects, one per slot. listen fans each callback out to both cards through a
 * ListenerHolder kept in listenerMap.
 */
package com.qihoo360.mobilesafe.telephony_mtk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.ServiceManager;
import android.provider.Settings;
import android.provider.Telephony.SIMInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.qihoo360.mobilesafe.telephonyInterface.DoubleTelephonyManagerInterface;
import com.qihoo360.mobilesafe.telephonyInterface.DoubleTelephonyManagerInterface.SysIdType;
import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.PhoneCardImpl;
import unnamed.PhoneStateCallback;

public class DoubleTelephonyManager extends DoubleTelephonyManagerInterface {

    /**
     * Column names that hold the system SIM id: "simid" in call log rows and "sim_id" in SMS and
     * MMS rows. They are used both to extend query projections and to fill ContentValues.
     */
    public static final String sysCallColumnName = "simid";
    public static final String sysSMSColumnName = "sim_id";

    public static final int CALL_STATE_OFFHOOK = 2;
    public static final int CARD_ID1 = 0;
    public static final int CARD_ID2 = 1;
    public static final int CARD_UNKNOWN = -1;
    /**
     * Returned by getSimIdFromIntent on API 15 when a call intent leaves the slot to SIM
     * management. It lies outside the 0/1 slot range, so callers can tell it apart.
     */
    public static final int CARD_MTK4_ERROR = -6;
    public static final int DATA_CONNECTED = 2;
    public static final int DATA_CONNECTING = 1;
    public static final int DATA_DISCONNECTED = 0;
    public static final int PHONE_TYPE_CDMA = 2;
    public static final int PHONE_TYPE_GSM = 1;

    public final Context appContext;
    /**
     * Maps each PhoneStateCallback to its ListenerHolder, so a later listen call with the same
     * callback reuses its two per-slot proxies instead of registering new ones.
     */
    private final Map listenerMap = new HashMap();

    /**
     * Static, so every instance shares it; each constructor replaces it.
     */
    private static TelephonyManager telephonyManager;

    /**
     * Cached system SIM ids. 0 means not yet resolved, so loadSimIds keeps querying until both are
     * non-zero.
     */
    private int slot1SimId = 0;// SimId for slot 2;
    private int slot0SimId = 0;// SimId for slot 1;

    /**
     * Shared by every instance. Index 0 is slot 0 and index 1 is slot 1 once initPhoneCards has
     * run.
     */
    private static ArrayList phoneCards = new ArrayList();
    public static int nowNetWorkCard = -1;

    public DoubleTelephonyManager(Context context) {
        appContext = context.getApplicationContext();
        // Clearing first forces initPhoneCards to build new cards bound to this instance, because
        // it only rebuilds when fewer than two cards remain.
        phoneCards.clear();
        telephonyManager = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Needs appContext set above, because the SIMInfo lookups use it.
        loadSimIds();
        initPhoneCards();
    }

    /**
     * Broadcasts the slot's system SIM id under "simid" as the new default data SIM. A slot with
     * no SIMInfo sends 0L.
     */
    private void broadcastDefaultSim(int slot) {
        Intent intent = new Intent("android.intent.action.DATA_DEFAULT_SIM");
        SIMInfo simInfo = SIMInfo.getSIMInfoBySlot(appContext, slot);
        intent.putExtra(sysCallColumnName, simInfo != null ? simInfo.mSimId : 0L);
        appContext.sendBroadcast(intent);
    }

    @Override
    public int getCurrentNetCard(Context context) {
        // Slot 1 is checked before slot 0, so if both report connected the result is CARD_ID2.
        int currentNetCard = CARD_ID2;
        if (DATA_CONNECTED == telephonyManager.getDataStateGemini(CARD_ID2)) {
            currentNetCard = CARD_ID2;
        } else if (DATA_CONNECTED == telephonyManager.getDataStateGemini(CARD_ID1)) {
            currentNetCard = CARD_ID1;
        } else {
            // 都没有连接到网络时，按插卡情况判断
            Boolean sim1Insert = telephonyManager
                    .getSimStateGemini(CARD_ID1) == TelephonyManager.SIM_STATE_READY;
            // "Inserted" here means SIM_STATE_READY, so a card that is present but locked counts
            // as absent. For example, with both cards ready and neither connected, the result
            // falls to nowNetWorkCard.
            Boolean sim2Insert = telephonyManager
                    .getSimStateGemini(CARD_ID2) == TelephonyManager.SIM_STATE_READY;
            if (sim1Insert && !sim2Insert) {
                // 手机插一张卡在卡1里面
                currentNetCard = CARD_ID1;
            } else if (!sim1Insert && sim2Insert) {
                // 手机插一张卡在卡2里面
                currentNetCard = CARD_ID2;
            } else {
                // 其他情况使用最后一次成功链接网卡
                currentNetCard = nowNetWorkCard;
            }
        }
        return currentNetCard;
    }

    @Override
    public int getConnectActionCardId(Intent intent) {
        // Falls back to slot 0 when the intent has no "simId" extra.
        return intent.getIntExtra("simId", 0);
    }

    @Override
    public boolean setMobileDataState(Context context, boolean enabled,
            boolean wifiOn) {
        // Guarantees two entries before counting them.
        initPhoneCards();

        int simAvaialableCount = 0;
        int simAvailableSlot = -1;
        // Counts the available cards and keeps the index of the last one, so with exactly one card
        // simAvailableSlot is its slot.
        for (int i = 0; i < phoneCards.size(); i++) {
            if (((PhoneCardInterface) phoneCards.get(i)).isAvailable()) {
                simAvaialableCount += 1;
                simAvailableSlot = i;
            }
        }
        if (simAvaialableCount == 0) {
            // With no usable SIM the method reports success without touching any setting.
            return true;
        }
        try {
            // Reads the current data SIM; this class treats 0 as none selected. If the setting is
            // missing, it throws and control goes to the catch block.
            int gprsDefaultSIM = Settings.System.getInt(
                    context.getContentResolver(),
                    "gprs_connection_sim_setting");
            if (enabled) {
                // Enabling only acts when no data SIM is selected; an already chosen SIM falls
                // through to return true.
                if (gprsDefaultSIM == 0) {
                    // With one card, that card becomes default. With two cards and Wi-Fi off, slot
                    // 0 becomes default and the call succeeds. With Wi-Fi on, the OPEN_GPRS screen
                    // opens and the call returns false.
                    if (simAvaialableCount == 1) {
                        broadcastDefaultSim(simAvailableSlot);
                    } else {
                        if (!wifiOn) {
                            broadcastDefaultSim(CARD_ID1);
                            return true;
                        }
                        Intent intent = new Intent(
                                "com.qihoo360.mobilesafe.OPEN_GPRS");
                        intent.setFlags(
                                intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return false;
                    }
                }
            } else if (gprsDefaultSIM != 0) {
                // Disabling sends the CARD_UNKNOWN slot, but only if a data SIM is currently set.
                broadcastDefaultSim(CARD_UNKNOWN);
            }
            return true;
        } catch (Exception e) {
            // Any failure, including a missing setting, returns false. With Wi-Fi on, it also
            // opens the configured data connection screen.
            e.printStackTrace();
            if (wifiOn) {
                context.startActivity(OperatorInterface.telephoneEnvConfig
                        .getDataConnectionIntent());
            }
        }
        return false;
    }

    @Override
    public int getCurrentMobileState(Context context) {
        try {
            // Returns 1 when a data SIM is selected; otherwise, including a missing setting, it
            // returns 0.
            int currentSimId = Settings.System.getInt(
                    context.getContentResolver(),
                    "gprs_connection_sim_setting");
            if (currentSimId != 0) {
                return 1;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int beginMMSConnectivity(Context context, int slotId) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Requests the MMS feature on the given slot's mobile network and returns the platform's
        // result code. Release it with endMMSConnectivity for the same slot.
        return connectivityManager.startUsingNetworkFeatureGemini(
                ConnectivityManager.TYPE_MOBILE, "enableMMS", slotId);
    }

    @Override
    public void endMMSConnectivity(Context context, int slotId) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        connectivityManager.stopUsingNetworkFeatureGemini(
                ConnectivityManager.TYPE_MOBILE, "enableMMS", slotId);
    }

    @Override
    public ITelephony getDefaultTelephonyService() {
        // checkService looks the service up without blocking until it is registered.
        return ITelephony.Stub
                .asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
    }

    @Override
    public String[] addSimIdColumnToProjection(SysIdType sysIdType,
                                               String[] projection) {
        // Returns a copy with one extra column. For example, {"_id","number"} with CALL gives
        // {"_id","number","simid"}. For other types the added entry stays null. A null projection
        // stays null, which a query reads as all columns.
        if (projection != null) {
            String[] result = new String[projection.length + 1];
            for (int i = 0; i < projection.length; i++) {
                result[i] = projection[i];
            }
            switch (sysIdType) {
                case CALL:
                    result[result.length - 1] = sysCallColumnName;
                    break;
                case SMS:
                case MMS:
                    result[result.length - 1] = sysSMSColumnName;
                    break;
                default:
                    break;
            }
            return result;
        }
        return null;
    }

    @Override
    public void setSimId(SysIdType sysIdType, ContentValues cv, int simId) {
        // Any simId other than CARD_ID2 writes slot 0's system id. For example, with slot1SimId 7,
        // simId 1 writes 7 and simId 0 writes slot0SimId.
        loadSimIds();
        int finalSimId = slot0SimId;
        if (simId == CARD_ID2) {
            finalSimId = slot1SimId;
        }
        switch (sysIdType) {
            case CALL:
                cv.put(sysCallColumnName, finalSimId);
                break;
            case SMS:
            case MMS:
                cv.put(sysSMSColumnName, finalSimId);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the column at index columnIndex. A value equal to slot1SimId gives CARD_ID2; anything
     * else gives CARD_ID1.
     */
    @Override
    public int getSimId(SysIdType sysIdType, Cursor c, int columnIndex) {
        // Example: with slot0SimId 3 and slot1SimId 5, a value of 5 gives 1, and 3 or 9 gives 0.
        // While slot1SimId is still unresolved (0), a row value of 0 maps to CARD_ID2.
        loadSimIds();
        int result = 0;
        int realSlot = 0;
        switch (sysIdType) {
            case CALL:
                result = c.getInt(columnIndex);
                break;
            case SMS:
            case MMS:
                result = c.getInt(columnIndex);
                break;
            default:
                break;
        }
        if (result == slot1SimId) {
            realSlot = CARD_ID2;
        }
        return realSlot;
    }

    @Override
    public int getSimId(SysIdType sysIdType, Cursor c) {
        // Same mapping as the overload above, but the column is found by name from the type.
        loadSimIds();
        int result = 0;
        int realSlot = 0;
        switch (sysIdType) {
            case CALL:
                result = c.getInt(c.getColumnIndex(sysCallColumnName));
                break;
            case SMS:
            case MMS:
                result = c.getInt(c.getColumnIndex(sysSMSColumnName));
                break;
            default:
                break;
        }
        if (result == slot1SimId) {
            realSlot = CARD_ID2;
        }
        return realSlot;
    }

    @Override
    public int getSimIdFromIntent(SysIdType sysIdType, Intent intent) {
        // Types other than CALL, SMS and MMS return slot 0.
        int realSlot = 0;
        switch (sysIdType) {
            case CALL:
                // On API 15, a call that follows SIM management or is not forced to a slot gets
                // CARD_MTK4_ERROR instead of a slot.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                        && (intent.getBooleanExtra("follow_sim_management", false)
                        || !intent.getBooleanExtra("com.android.phone.force.slot", false))) {
                    realSlot = CARD_MTK4_ERROR;
                } else {
                    // Tries "simId" first, then the phone app's slot extra; -1 means neither is
                    // present.
                    realSlot = intent.getIntExtra("simId", -1);
                    if (realSlot == -1) {
                        realSlot = intent.getIntExtra("com.android.phone.extra.slot", -1);
                    }

                    //如果是视频通话，强制卡槽为0
                    if (intent.getBooleanExtra("com.android.phone.extra.video", false)) {
                        realSlot = 0;
                    }

                    //4以上的版本,如果依然没有找到，那么就去查数据库
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && realSlot == -1) {
                        // Resolves the voice-call SIM setting, a system SIM id, to a slot. This
                        // happens only when the intent has no "original" extra (default -5) or
                        // that extra equals the setting. Otherwise, or when no SIMInfo is found,
                        // the slot stays -1.
                        int modeSim =
                                Settings.System.getInt(appContext.getContentResolver(), "voice_call_sim_setting", -1);
                        long extraPhone = intent.getLongExtra("com.android.phone.extra.original", -5);
                        if (modeSim != -1 && (
                                modeSim == -1 || extraPhone == -5 || modeSim == extraPhone)) {
                            SIMInfo simInfo =
                                    SIMInfo.getSIMInfoById(appContext, modeSim);
                            if (simInfo != null) {
                                realSlot = simInfo.mSlot;
                            }
                        } else {
                            realSlot = -1;
                        }
                    }
                    if (realSlot > 1) {
                        //大于1均归成二卡
                        realSlot = 1;
                    }
                }
                break;
            case SMS:
            case MMS:
                // SMS and MMS intents default to 0 before toSimId converts the value.
                realSlot = toSimId(intent.getIntExtra("simId", 0));
                break;
            default:
                break;
        }
        return realSlot;
    }

    @Override
    public void listen(PhoneStateCallback callback, int state) {
        // Ensures cards exist at indexes 0 and 1 before they are used below.
        initPhoneCards();
        // The first call for a callback creates its holder; later calls update that holder's mask.
        ListenerHolder lh = (ListenerHolder) listenerMap.get(callback);
        if (lh == null) {
            lh = new ListenerHolder(this, callback, state);
            listenerMap.put(callback, lh);
        } else {
            // LISTEN_NONE drops the holder from the map but still reaches the calls below, which
            // unregister both proxies.
            if (state == PhoneStateListener.LISTEN_NONE) {
                listenerMap.remove(callback);
            }
            // An unchanged mask needs no re-registration.
            if (state == lh.state) {
                return;
            }
            lh.state = state;
        }
        // The same mask goes to both cards; each proxy tags its events with its own slot.
        try {
            ((PhoneCardInterface) phoneCards.get(0)).listen(lh.slot0Listener,
                    state);
            ((PhoneCardInterface) phoneCards.get(1)).listen(lh.slot1Listener,
                    state);
        } catch (SecurityException e) {
            //没有权限时忽略
        }
    }

    @Override
    public ArrayList getPhoneCardsList() {
        initPhoneCards();
        // A shallow copy, so callers cannot add or remove entries in the shared list, though the
        // card objects themselves are shared.
        return (ArrayList) phoneCards.clone();
    }

    @Override
    public Object getSmsFragmentText(String text) {
        // divideMessage splits the text into parts that fit one SMS each.
        return SmsManager.getDefault().divideMessage(text).clone();
    }

    private void initPhoneCards() {
        if (phoneCards == null) {
            phoneCards = new ArrayList();
        }
        // Rebuilds only when fewer than two cards remain. The new cards are bound to the instance
        // that rebuilds them.
        if (phoneCards.size() < 2) {
            phoneCards.clear();
            phoneCards.add(new PhoneCardImpl(DoubleTelephonyManager.CARD_ID1,
                    DoubleTelephonyManager.this));
            phoneCards.add(new PhoneCardImpl(DoubleTelephonyManager.CARD_ID2,
                    DoubleTelephonyManager.this));
        }
    }

    private void loadSimIds() {
        // Returns early once both ids are known. An empty slot leaves its id at 0, so the lookups
        // repeat on every call.
        if (slot0SimId != 0 && slot1SimId != 0) {
            return;
        }
        try {
            SIMInfo s0 = SIMInfo.getSIMInfoBySlot(appContext, CARD_ID1);
            if (s0 != null) {
                // mSimId is a long and is narrowed to int to match the column values. A lookup
                // exception leaves the earlier cached values in place.
                slot0SimId = (int) s0.mSimId;
            }
            SIMInfo s1 = SIMInfo.getSIMInfoBySlot(appContext, CARD_ID2);
            if (s1 != null) {
                slot1SimId = (int) s1.mSimId;
            }
        } catch (Exception ex) {
        }
    }
}
