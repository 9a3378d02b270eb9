/*
 * Checks DoubleTelephonyManager on a simulated two-card phone. Setup shadows the primary telephony
 * service, registers a GSM "phone2" service and builds the manager through init. Each test then
 * changes the shadowed services, system settings or broadcasts and compares what the manager
 * reports. Expected results are read either from the manager's return values or from the recorded
 * feature list, event list and table log.
 */
package com.qihoo360.mobilesafe;

import static android.telephony.TelephonyManager.DATA_CONNECTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.motorola.android.telephony.SecondaryTelephonyManager;
import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.qihoo360.mobilesafe.telephonyInterface.TelephoneEnvInterface;
import com.qihoo360.mobilesafe.telephony_xt882.DoubleTelephonyManager;

import org.junit.Before;
import org.junit.Test;

import unnamed.SimCardSlotOne;
import unnamed.SimCardSlotTwo;

/** A Motorola XT882: card 0 (CDMA) on "phone", card 1 (GSM) on Motorola's "phone2". */
public class Xt882Test extends TelephonyTestBase {

    private SecondaryTelephonyManager second;
    private DoubleTelephonyManager dm;

    @Before
    public void xt882Phone() {
        // The type and operator are set before init builds the manager, so the manager starts with
        // a CDMA primary, and apnRowsPerCard reads this operator back for card 0.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        shadowOf(phone).setSimOperator("46003");
        // "phone2" gets GSM so that the two services differ in type, which is what the intent and
        // card-order checks below rely on.
        second = register("phone2", new SecondaryTelephonyManager(ctx), TelephonyManager.PHONE_TYPE_GSM);
        dm = (DoubleTelephonyManager) init("XT882", DoubleTelephonyManager.class, "phoneCardsList");
    }

    @Test
    public void cardsAndTheCardCarryingData() {
        assertTrue(dm.getPhoneCardsList().get(0) instanceof SimCardSlotOne);
        // No service reports a data connection yet, so the unknown-state query gives -1. Once
        // "phone2" reports DATA_CONNECTED, getCurrentNetCard gives 1.
        assertEquals(-1, dm.getCurrentNetCardWithUnknowState(ctx));
        shadowOf(second).setDataState(DATA_CONNECTED);
        assertEquals(1, dm.getCurrentNetCard(ctx));
        // A connect intent whose extraInfo is "ctwap" is attributed to card 0.
        assertEquals(0, dm.getConnectActionCardId(new Intent().putExtra("extraInfo", "ctwap")));
    }

    @Test
    public void mobileDataAndMmsByTheDataNetwork() {
        assertEquals(0, dm.getCurrentMobileState(ctx));
        // With data off, mobile state reads 0, and setMobileDataState returns false on this model.
        assertFalse(dm.setMobileDataState(ctx, true, true));
        // The expected log shows what each call does. The call made with default_data_network
        // unset logs nothing. With "gsm" it starts enableMMS2 and with "cdma" it starts enableMMS.
        // The single endMMSConnectivity for card 1 stops both, enableMMS first.
        assertEquals(0, dm.beginMMSConnectivity(ctx, 0));
        Settings.System.putString(ctx.getContentResolver(), "default_data_network", "gsm");
        dm.beginMMSConnectivity(ctx, 0);
        Settings.System.putString(ctx.getContentResolver(), "default_data_network", "cdma");
        dm.beginMMSConnectivity(ctx, 0);
        dm.endMMSConnectivity(ctx, 1);
        assertEquals("[start enableMMS2, start enableMMS, stop enableMMS, stop enableMMS2]",
                LegacyFeatures.features.toString());
    }

    @Test
    public void rowsKeepTwoLessTheCard() {
        // Stored values are two less the card. CALL for card 0 writes network=2 and MMS for card 1
        // writes mode=1. Reading subtracts from two again, so network=2 gives 0 and mode=1 gives
        // 1.
        ContentValues values = new ContentValues();
        dm.setSimId(CALL, values, 0);
        dm.setSimId(MMS, values, 1);
        assertEquals("mode=1 network=2", values.toString());
        assertEquals(0, dm.getSimId(CALL, row("network", 2)));
        assertEquals(1, dm.getSimId(SMS, row("mode", 1), 1));
        // Intents name the network as text: "phone"="CDMA" on a call maps to card 0, and
        // "from"="GSM" on an SMS maps to card 1.
        assertEquals(0, dm.getSimIdFromIntent(CALL, new Intent().putExtra("phone", "CDMA")));
        assertEquals(1, dm.getSimIdFromIntent(SMS, new Intent().putExtra("from", "GSM")));
    }

    @Test
    public void phoneStateFollowsTheCardsWhenTheSimsChange() {
        // The callback is registered before the swap, so it must survive the card list being
        // rebuilt when the looper delivers SIM_STATE_CHANGED.
        dm.listen(callback, PhoneStateListener.LISTEN_CALL_STATE);
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(second).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        ctx.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        // the CDMA card, now on "phone2", is card 0
        assertTrue(dm.getPhoneCardsList().get(0) instanceof SimCardSlotTwo);
        // Clearing first leaves only the ringing event to count. The ring comes from "phone2" but
        // is reported as card0, because numbering follows the rebuilt list.
        events.clear();
        shadowOf(second).setCallState(TelephonyManager.CALL_STATE_RINGING, "10000");
        assertEquals("[call 1 10000 card0]", events.toString());
        // LISTEN_NONE unregisters, so the idle change adds no event and the size stays 1.
        dm.listen(callback, PhoneStateListener.LISTEN_NONE);
        shadowOf(second).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(1, events.size());
    }

    @Test
    public void apnRowsPerCard() {
        TelephoneEnvInterface env = OperatorInterface.telephoneEnvConfig;
        // Card 0's APN query goes to carriers/3 with null selection and order. Card 1's preferred
        // APN is written to preferapn2 as apn2_id=4.
        env.getApnCursor(ctx, 0, "3", null, null, null, null);
        env.setPrefApn(ctx, 1, 4);
        assertEquals("[query content://telephony/carriers/3 null null,"
                + " update content://telephony/carriers/preferapn2 apn2_id=4 null]",
                Tables.log.toString());
        assertEquals("46003", env.getOperatorNumeric(0));
    }
}
