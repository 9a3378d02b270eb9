package unnamed;

import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;
import com.qihoo360.mobilesafe.telephony_xt800.DoubleTelephonyManager;

/**
 * The XT800 card on Motorola's second telephony service ("phone2"), the GSM radio unless the
 * system reports GSM.
 */
public class GsmPhoneCard extends PhoneCardInterface {

    public GsmPhoneCard(int cardId, DoubleTelephonyManager manager) {
        super(cardId, manager.appContext, "phone2");
    }
}
