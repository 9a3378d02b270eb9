/*
 * Maps each card query to the slot-taking Gemini method of the shared telephony service, passing
 * the slot given at construction as cardId. A card counts as available only while that slot's SIM
 * state is ready, with no service-state check.
 */
package unnamed;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;
import com.qihoo360.mobilesafe.telephony_mtk.DoubleTelephonyManager;

/**
 * A card of an MTK phone: one telephony service serves both slots through its Gemini methods,
 * which take the slot.
 */
public class PhoneCardImpl extends PhoneCardInterface {

    public PhoneCardImpl(int slot, DoubleTelephonyManager manager) {
        super(slot, manager.appContext, Context.TELEPHONY_SERVICE);
    }

    @Override
    public boolean isAvailable() {
        // Any other SIM state, including absent or locked, reads as unavailable.
        return telephonyManager.getSimStateGemini(cardId) == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public int getDataState() {
        return telephonyManager.getDataStateGemini(cardId);
    }

    @Override
    public boolean hasIccCard() {
        return telephonyManager.hasIccCardGemini(cardId);
    }

    @Override
    public int getCallState() {
        return telephonyManager.getCallStateGemini(cardId);
    }

    @Override
    public String getCardOperator() {
        return telephonyManager.getSimOperatorGemini(cardId);
    }

    @Override
    public void listen(PhoneStateListener listener, int events) {
        telephonyManager.listenGemini(listener, events, cardId);
    }
}
