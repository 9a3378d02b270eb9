package unnamed;

import android.content.Context;

import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;
import com.qihoo360.mobilesafe.telephony_samsung.DoubleTelephonyManager;

/**
 * The second card (the GSM one) of a Samsung dual-card phone, on the telephony service "phone2".
 */
public class SimSlotOneCard extends PhoneCardInterface {

    public SimSlotOneCard(int cardId, DoubleTelephonyManager manager) {
        super(cardId, manager.context, Context.TELEPHONY_SERVICE + "2");
    }
}
