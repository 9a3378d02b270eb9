/*
 * Checks the MTK family against a siminfo table that maps SIM id 7 to slot 0 and SIM id 9 to slot
 * 1. Rows, intents and settings hold SIM ids, while the manager's API uses slot numbers, so each
 * test traces a value across that mapping.
 */
package com.qihoo360.mobilesafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.Settings;

import com.qihoo360.mobilesafe.telephonyInterface.DoubleTelephonyManagerInterface;
import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.qihoo360.mobilesafe.telephonyInterface.TelephoneEnvInterface;
import com.qihoo360.mobilesafe.telephony_mtk.DoubleTelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

import unnamed.PhoneCardImpl;

/** An MTK phone: slot 0 holds SIM 7, slot 1 SIM 9. Its Gemini calls cannot run here (README). */
public class MtkTest extends TelephonyTestBase {

    private DoubleTelephonyManagerInterface dm;

    @Before
    public void mtkPhone() {
        // siminfo rows are {_id, slot}; set before init so the table is present whenever the
        // family queries it.
        Tables.rows.put("telephony/siminfo", new Object[][] {{"_id", "slot"}, {7L, 0}, {9L, 1}});
        dm = init("MTK 6577", DoubleTelephonyManager.class, "phoneCards");
    }

    @Test
    public void cardsAndMobileDataSetting() {
        assertTrue(dm.getPhoneCardsList().get(1) instanceof PhoneCardImpl);
        // The setting is unset, giving 0; once gprs_connection_sim_setting names SIM 9 the state
        // is 1.
        assertEquals(0, dm.getCurrentMobileState(ctx));
        Settings.System.putInt(ctx.getContentResolver(), "gprs_connection_sim_setting", 9);
        assertEquals(1, dm.getCurrentMobileState(ctx));
    }

    @Test
    public void rowsKeepTheSimIdAndTheLibraryTheSlot() {
        // Call projections gain the simid column.
        assertArrayEquals(new String[] {"_id", "simid"},
                dm.addSimIdColumnToProjection(CALL, new String[] {"_id"}));
        ContentValues values = new ContentValues();
        dm.setSimId(SMS, values, 1);
        dm.setSimId(CALL, values, 0);
        // Slot 1 stores SIM id 9 in the SMS column sim_id and slot 0 stores SIM id 7 in the call
        // column simid; reading those ids back gives the slots again.
        assertEquals("sim_id=9 simid=7", values.toString());
        assertEquals(1, dm.getSimId(SMS, row("sim_id", 9)));
        assertEquals(0, dm.getSimId(CALL, row("simid", 7), 1));
    }

    @Test
    public void cardOfAnIntent() {
        // simId 3 gives card 1 for SMS; for CALL, simId 1 gives card 1, but 0 when the video extra
        // is set.
        assertEquals(1, dm.getSimIdFromIntent(SMS, new Intent().putExtra("simId", 3)));
        assertEquals(1, dm.getSimIdFromIntent(CALL, new Intent().putExtra("simId", 1)));
        assertEquals(0, dm.getSimIdFromIntent(CALL, new Intent().putExtra("simId", 1)
                .putExtra("com.android.phone.extra.video", true)));
        // no slot extra: the voice call setting names SIM 9, in slot 1
        assertEquals(-1, dm.getSimIdFromIntent(CALL, new Intent()));
        // With no slot extra, -1 until voice_call_sim_setting names SIM 9, which siminfo puts in
        // slot 1.
        Settings.System.putInt(ctx.getContentResolver(), "voice_call_sim_setting", 9);
        assertEquals(1, dm.getSimIdFromIntent(CALL, new Intent()));
        assertEquals(1, dm.getConnectActionCardId(new Intent().putExtra("simId", 1)));
    }

    @Test
    public void apnRowsPerCard() {
        TelephoneEnvInterface env = OperatorInterface.telephoneEnvConfig;
        // Card 1's query goes to carriers_gemini plus the given path, and setPrefApn updates
        // carriers_gemini/preferapn with apn_id.
        env.getApnCursor(ctx, 1, "current", null, "type=?", new String[] {"default"}, null);
        env.setPrefApn(ctx, 1, 4);
        assertEquals("[query content://telephony/carriers_gemini/current type=? null,"
                + " update content://telephony/carriers_gemini/preferapn apn_id=4 null]",
                Tables.log.toString());
        // Card 0 keeps the plain carriers and preferapn URIs.
        assertEquals("content://telephony/carriers", env.getCarrierUri(0).toString());
        assertEquals("content://telephony/carriers/preferapn", env.getPreferAPNUri(0).toString());
        // Card 1's numeric comes from gsm.sim.operator.numeric.2; with nothing set for card 0 the
        // result is an empty string.
        ShadowSystemProperties.override("gsm.sim.operator.numeric.2", "46001");
        assertEquals("46001", env.getOperatorNumeric(1));
        assertEquals("", env.getOperatorNumeric(0));
        assertEquals(3, env.getCardType(1));
    }
}
