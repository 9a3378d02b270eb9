/*
 * Checks the Samsung family with a CDMA default "phone" service as card 0 and a GSM "phone2"
 * service as card 1. The tests cover which card classes are built, which card carries data, mobile
 * data and MMS feature requests, card ids in rows and intents, and call-state forwarding from the
 * second service.
 */
package com.qihoo360.mobilesafe;

import static android.telephony.TelephonyManager.DATA_CONNECTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.qihoo360.mobilesafe.telephony_samsung.DoubleTelephonyManager;

import org.junit.Before;
import org.junit.Test;

import unnamed.SimSlotOneCard;
import unnamed.SimSlotZeroCard;

/** A Samsung SCH-I829: card 0 (CDMA) on "phone", card 1 (GSM) on "phone2". */
public class SamsungTest extends TelephonyTestBase {

    private TelephonyManager second;
    private DoubleTelephonyManager dm;

    @Before
    public void samsungPhone() {
        // The default service must report CDMA before init.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        second = register("phone2", new TelephonyManager(ctx), TelephonyManager.PHONE_TYPE_GSM);
        // This family's static list is named phoneCardList.
        dm = (DoubleTelephonyManager) init("SCH-I829", DoubleTelephonyManager.class, "phoneCardList");
    }

    @Test
    public void cardsAndTheCardCarryingData() {
        assertTrue(dm.getPhoneCardsList().get(0) instanceof SimSlotZeroCard);
        assertTrue(dm.getPhoneCardsList().get(1) instanceof SimSlotOneCard);
        // -1 while neither service is connected.
        assertEquals(-1, dm.getCurrentNetCardWithUnknowState(ctx));
        shadowOf(phone).setDataState(DATA_CONNECTED);
        assertEquals(0, dm.getCurrentNetCard(ctx));
        shadowOf(second).setDataState(DATA_CONNECTED);
        // With both services connected the WithUnknowState variant reports card 1.
        assertEquals(1, dm.getCurrentNetCardWithUnknowState(ctx));
        // nothing connected, both SIMs ready: the last card found
        shadowOf(phone).setDataState(0);
        shadowOf(second).setDataState(0);
        assertEquals(1, dm.getCurrentNetCard(ctx));
    }

    @Test
    public void mobileDataAndMms() {
        shadowOf(phone).setDataEnabled(true);
        assertEquals(1, dm.getCurrentMobileState(ctx));
        // the hidden setMobileDataEnabled is missing here: false, and wireless settings open
        assertFalse(dm.setMobileDataState(ctx, false, true));
        // When the data switch fails, the activity opened is WirelessSettings.
        assertEquals("com.android.settings.WirelessSettings",
                shadowOf(ctx).getNextStartedActivity().getComponent().getClassName());
        // Card 0 requests enableCDMAMMS and card 1 requests enableMMS2, and card 1's stop uses the
        // same name.
        dm.beginMMSConnectivity(ctx, 0);
        dm.beginMMSConnectivity(ctx, 1);
        dm.endMMSConnectivity(ctx, 1);
        assertEquals("[start enableCDMAMMS, start enableMMS2, stop enableMMS2]",
                LegacyFeatures.features.toString());
    }

    @Test
    public void rowsAndIntents() {
        // SMS projections gain card_mode.
        assertArrayEquals(new String[] {"_id", "card_mode"},
                dm.addSimIdColumnToProjection(SMS, new String[] {"_id"}));
        ContentValues values = new ContentValues();
        dm.setSimId(CALL, values, 1);
        // With no simnum column in the call log, setSimId for a call writes nothing.
        assertEquals(0, values.size());
        // call rows get the 1-based card only where the call log has the column
        Tables.rows.put("call_log/calls", new Object[][] {{"_id", "simnum"}});
        dm.setSimId(CALL, values, 1);
        dm.setSimId(MMS, values, 1);
        // The call for card 1 adds phonetype 1 and simnum 2; the MMS for card 1 adds card_mode 1.
        assertEquals("phonetype=1 simnum=2 card_mode=1", values.toString());
        // simnum 2 reads back as card 1.
        assertEquals(1, dm.getSimId(CALL, row("simnum", 2)));
        assertEquals(0, dm.getSimId(SMS, row("card_mode", 0), 1));
        assertEquals(1, dm.getSimIdFromIntent(CALL, new Intent().putExtra("simnum", 2)));
        // Format 3GPP gives card 1; 3gpp2 with phone 1 gives card 0.
        assertEquals(1, dm.getSimIdFromIntent(SMS, new Intent().putExtra("format", "3GPP")));
        assertEquals(0, dm.getSimIdFromIntent(SMS, new Intent().putExtra("format", "3gpp2")
                .putExtra("phone", 1)));
        // A GSM WAP push gives card 1, and extraInfo ctwap gives card 0.
        assertEquals(1, dm.getSimIdFromIntent(MMS,
                new Intent("android.provider.Telephony.WAP_PUSH_GSM_RECEIVED")));
        assertEquals(0, dm.getConnectActionCardId(new Intent().putExtra("extraInfo", "ctwap")));
    }

    @Test
    public void phoneStateReachesTheCallbackWithTheCard() {
        dm.listen(callback, PhoneStateListener.LISTEN_CALL_STATE);
        events.clear();
        // Ringing on the second service reaches the callback as card 1 with its number.
        shadowOf(second).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertEquals("[call 1 10086 card1]", events.toString());
        // After LISTEN_NONE the idle change adds nothing and the count stays at 1.
        dm.listen(callback, PhoneStateListener.LISTEN_NONE);
        shadowOf(second).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(1, events.size());
    }
}
