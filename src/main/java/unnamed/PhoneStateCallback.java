package unnamed;

import android.telephony.CellLocation;
import android.telephony.ServiceState;

/**
 * Phone state events of a dual-card phone; each comes with the index (0 or 1) of the card it is
 * about.
 */
public interface PhoneStateCallback {

    void onCallStateChanged(int state, String incomingNumber, int simId);

    void onCellLocationChanged(CellLocation location, int simId);

    void onServiceStateChanged(ServiceState serviceState, int simId);
}
