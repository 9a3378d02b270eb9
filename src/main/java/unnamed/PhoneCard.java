package unnamed;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;
import com.qihoo360.mobilesafe.telephony_sp.DoubleTelephonyManager;

/**
 * A card of the Spreadtrum and Coolpad 7260 families: card i is served by the telephony service
 * "phone" + i. It follows the card's service state (ServiceStateListener reports it) and is
 * available only while its SIM is ready and in service.
 */
public class PhoneCard extends PhoneCardInterface {

    private int serviceState = ServiceState.STATE_OUT_OF_SERVICE;

    public PhoneCard(int cardId, Context context) {
        super(cardId, context, Context.TELEPHONY_SERVICE + cardId);
        telephonyManager.listen(new ServiceStateListener(this), PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    public PhoneCard(int cardId, DoubleTelephonyManager manager) {
        this(cardId, manager.context);
    }

    public static void setServiceState(PhoneCard card, int state) {
        card.serviceState = state;
    }

    @Override
    public boolean isAvailable() {
        return serviceState == ServiceState.STATE_IN_SERVICE && super.isAvailable();
    }

    /**
     * Pushes each service state change into its PhoneCard, as the integer state only.
     */
    public static class ServiceStateListener extends PhoneStateListener {
        final PhoneCard phoneCard;

        public ServiceStateListener(final PhoneCard phoneCard) {
            this.phoneCard = phoneCard;
        }

        @Override
        public void onServiceStateChanged(final ServiceState serviceState) {
            PhoneCard.setServiceState(this.phoneCard, serviceState.getState());
        }
    }
}
