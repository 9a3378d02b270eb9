/*
 * Checks the Motorola XT800 family: card 0 is the CDMA default "phone" service and card 1 is
 * Motorola's SecondaryTelephonyManager on "phone2", with operator 46000. The tests cover the card
 * classes built, which card carries data, start-up when both radios report the same type, saving
 * and restoring the data network when mobile data is switched, card ids in rows and intents,
 * call-state forwarding and per-card APN handling.
 */
package com.qihoo360.mobilesafe;

import static android.telephony.TelephonyManager.DATA_CONNECTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.motorola.telephony.SecondaryTelephonyManager;
import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.qihoo360.mobilesafe.telephonyInterface.TelephoneEnvInterface;
import com.qihoo360.mobilesafe.telephony_xt800.DoubleTelephonyManager;

import org.junit.Before;
import org.junit.Test;

import unnamed.CdmaPhoneCard;
import unnamed.GsmPhoneCard;

/** A Motorola XT800: card 0 (CDMA) on "phone", card 1 (GSM) on Motorola's "phone2". */
public class Xt800Test extends TelephonyTestBase {

    private SecondaryTelephonyManager second;
    private DoubleTelephonyManager dm;

    @Before
    public void xt800Phone() {
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        second = register("phone2", new SecondaryTelephonyManager(ctx), TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(second).setSimOperator("46000");
        // phoneCardsList is this family's static card list, emptied before init.
        dm = (DoubleTelephonyManager) init("XT800", DoubleTelephonyManager.class, "phoneCardsList");
    }

    @Test
    public void cardsAndTheCardCarryingData() {
        assertTrue(dm.getPhoneCardsList().get(0) instanceof CdmaPhoneCard);
        assertTrue(dm.getPhoneCardsList().get(1) instanceof GsmPhoneCard);
        // -1 before either radio carries data.
        assertEquals(-1, dm.getCurrentNetCardWithUnknowMotoxt800State(ctx));
        shadowOf(second).setDataState(DATA_CONNECTED);
        assertEquals(1, dm.getCurrentNetCard(ctx));
        // Once phone2 connects, both the instance and the static lookups report card 1.
        assertEquals(1, DoubleTelephonyManager.getCurrentNetCardWithUnknow(ctx));
        // extraInfo "#777:CDMA" gives card 0.
        assertEquals(0, dm.getConnectActionCardId(new Intent().putExtra("extraInfo", "#777:CDMA")));
    }

    @Test
    public void radiosReportingOneTypeStillGiveTwoCards() throws Exception {
        // Both radios now report CDMA. init runs on a daemon thread with a 20-second join, so a
        // hang during family start-up fails the test instead of blocking the run.
        shadowOf(second).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        Thread start = new Thread(() -> init("XT800", DoubleTelephonyManager.class, "phoneCardsList"));
        start.setDaemon(true);
        start.start();
        start.join(20000);
        assertFalse("the manager never came up", start.isAlive());
        // Card 0 is still built as a CdmaPhoneCard.
        assertTrue(OperatorInterface.getDefault(ctx).getPhoneCardsList().get(0) instanceof CdmaPhoneCard);
    }

    @Test
    public void mobileDataOffSavesTheNetworkAndOnRestoresIt() {
        // default_data_network "gsm" gives state 1; switching data off gives 0, and switching it
        // back on restores "gsm".
        Settings.System.putString(ctx.getContentResolver(), "default_data_network", "gsm");
        assertEquals(1, dm.getCurrentMobileState(ctx));
        assertTrue(dm.setMobileDataState(ctx, false, true));
        assertEquals(0, dm.getCurrentMobileState(ctx));
        assertTrue(dm.setMobileDataState(ctx, true, true));
        String network = Settings.System.getString(ctx.getContentResolver(), "default_data_network");
        assertEquals("gsm", network);
        // no SIM ready: data goes back to CDMA
        dm.setMobileDataState(ctx, false, true);
        // With the SIM absent on the default service, re-enabling data writes "cdma".
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        dm.setMobileDataState(ctx, true, true);
        network = Settings.System.getString(ctx.getContentResolver(), "default_data_network");
        assertEquals("cdma", network);
        // Card 1 starts enableMMS-GSM and card 0 stops enableMMS-CDMA; the first entry was already
        // recorded before these calls.
        dm.beginMMSConnectivity(ctx, 1);
        dm.endMMSConnectivity(ctx, 0);
        assertEquals("[start enableMMS, start enableMMS-GSM, stop enableMMS-CDMA]",
                LegacyFeatures.features.toString());
    }

    @Test
    public void rowsAndIntents() {
        ContentValues values = new ContentValues();
        dm.setSimId(CALL, values, 1);
        dm.setSimId(SMS, values, 1);
        // The call for card 1 stores network 2 and the SMS for card 1 stores mode GSM.
        assertEquals("mode=GSM network=2", values.toString());
        // network 2 reads back as card 1 and mode CDMA as card 0; intents give card 1 for phone
        // "GSM" and card 0 for from "CDMA".
        assertEquals(1, dm.getSimId(CALL, row("network", 2)));
        assertEquals(0, dm.getSimId(SMS, row("mode", "CDMA"), 1));
        assertEquals(1, dm.getSimIdFromIntent(CALL, new Intent().putExtra("phone", "GSM")));
        assertEquals(0, dm.getSimIdFromIntent(SMS, new Intent().putExtra("from", "CDMA")));
    }

    @Test
    public void phoneStateReachesTheCallbackWithTheCard() {
        dm.listen(callback, PhoneStateListener.LISTEN_CALL_STATE);
        events.clear();
        // Ringing on phone2 reaches the callback as card 1.
        shadowOf(second).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertEquals("[call 1 10086 card1]", events.toString());
        dm.listen(callback, PhoneStateListener.LISTEN_NONE);
        shadowOf(second).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(1, events.size());
    }

    @Test
    public void apnRowsPerCard() {
        TelephoneEnvInterface env = OperatorInterface.telephoneEnvConfig;
        // The path argument "2" is appended to the carriers URI.
        env.getApnCursor(ctx, 1, "2", null, null, null, null);
        // no preferred APN yet: inserted
        Tables.rows.put("telephony/carriers/preferapn2", new Object[][] {{"apn2_id"}});
        // preferapn2 exists but has no rows, so setPrefApn queries it and then inserts apn2_id
        // rather than updating.
        env.setPrefApn(ctx, 1, 4);
        assertEquals("[query content://telephony/carriers/2 null null,"
                + " query content://telephony/carriers/preferapn2 null null,"
                + " insert content://telephony/carriers/preferapn2 apn2_id=4]",
                Tables.log.toString());
        // Card 1's numeric is phone2's SIM operator 46000.
        assertEquals("46000", env.getOperatorNumeric(1));
        assertEquals(1, env.getCardType(1));
        // Card 1's APN settings intent opens DualSimSetting.
        assertEquals("com.android.phone.DualSimSetting",
                env.getApnSetIntent(1).getComponent().getClassName());
    }
}
