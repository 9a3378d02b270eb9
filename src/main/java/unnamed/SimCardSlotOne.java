/*
 * Binds the given card id to the default telephony service, taking the context from the XT882
 * manager; every query is left to PhoneCardInterface.
 */
package unnamed;

import android.content.Context;

import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;
import com.qihoo360.mobilesafe.telephony_xt882.DoubleTelephonyManager;

/**
 * The XT882 card on the system telephony service.
 */
public class SimCardSlotOne extends PhoneCardInterface {

    public SimCardSlotOne(int cardId, DoubleTelephonyManager manager) {
        super(cardId, manager.context, Context.TELEPHONY_SERVICE);
    }
}
