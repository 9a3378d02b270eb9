package unnamed;

import android.content.Context;

import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;
import com.qihoo360.mobilesafe.telephony_xt800.DoubleTelephonyManager;

/**
 * The XT800 card on the system telephony service, the CDMA radio unless the system reports GSM.
 */
public class CdmaPhoneCard extends PhoneCardInterface {

    public CdmaPhoneCard(int cardId, DoubleTelephonyManager manager) {
        super(cardId, manager.appContext, Context.TELEPHONY_SERVICE);
    }
}
