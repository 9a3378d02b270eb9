package unnamed;

import android.content.Context;

import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;
import com.qihoo360.mobilesafe.telephony_samsung.DoubleTelephonyManager;

/**
 * The first card (the CDMA one) of a Samsung dual-card phone, on the default telephony service.
 */
public class SimSlotZeroCard extends PhoneCardInterface {

    public SimSlotZeroCard(int cardId, DoubleTelephonyManager manager) {
        super(cardId, manager.context, Context.TELEPHONY_SERVICE);
    }
}
