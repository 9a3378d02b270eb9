package unnamed;

import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;
import com.qihoo360.mobilesafe.telephony_xt882.DoubleTelephonyManager;

/**
 * The XT882 card on Motorola's second telephony service ("phone2").
 */
public class SimCardSlotTwo extends PhoneCardInterface {

    public SimCardSlotTwo(int cardId, DoubleTelephonyManager manager) {
        super(cardId, manager.context, "phone2");
    }
}
