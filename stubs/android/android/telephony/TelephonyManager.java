/*
 * Compile-only stand-in for the framework's TelephonyManager with the MTK Gemini (per-slot) methods
 * that only MTK phones' framework has. javac uses this class whole, so it declares every member
 * the project uses; at run time (Robolectric) the framework's own class is loaded, where the
 * ...Gemini methods do not exist (NoSuchMethodError).
 */
package android.telephony;

import android.content.Context;

public class TelephonyManager {

    public static final int CALL_STATE_IDLE = 0;
    public static final int CALL_STATE_RINGING = 1;
    public static final int CALL_STATE_OFFHOOK = 2;
    public static final int DATA_DISCONNECTED = 0;
    public static final int DATA_CONNECTING = 1;
    public static final int DATA_CONNECTED = 2;
    public static final int PHONE_TYPE_NONE = 0;
    public static final int PHONE_TYPE_GSM = 1;
    public static final int PHONE_TYPE_CDMA = 2;
    public static final int SIM_STATE_ABSENT = 1;
    public static final int SIM_STATE_READY = 5;

    public TelephonyManager(Context context) {
    }

    public int getCallState() {
        return CALL_STATE_IDLE;
    }

    public int getDataState() {
        return DATA_DISCONNECTED;
    }

    public int getPhoneType() {
        return PHONE_TYPE_NONE;
    }

    public int getSimState() {
        return SIM_STATE_ABSENT;
    }

    public String getSimOperator() {
        return "";
    }

    public boolean hasIccCard() {
        return false;
    }

    public void listen(PhoneStateListener listener, int events) {
    }

    public int getCallStateGemini(int slot) {
        return CALL_STATE_IDLE;
    }

    public int getDataStateGemini(int slot) {
        return DATA_DISCONNECTED;
    }

    public int getSimStateGemini(int slot) {
        return SIM_STATE_ABSENT;
    }

    public String getSimOperatorGemini(int slot) {
        return "";
    }

    public boolean hasIccCardGemini(int slot) {
        return false;
    }

    public void listenGemini(PhoneStateListener listener, int events, int slot) {
    }
}
