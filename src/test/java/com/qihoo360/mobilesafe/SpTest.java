/*
 * Checks the Spreadtrum family with card i on the service "phone" + i: card 0 CDMA on phone0 and
 * card 1 GSM on phone1. The tests cover card availability and which card carries data, mobile data
 * and MMS features, the card columns in rows and intents, call-state forwarding, and per-card APN
 * URIs, numerics and settings intents, some of which change with the model.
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
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.qihoo360.mobilesafe.telephonyInterface.TelephoneEnvInterface;
import com.qihoo360.mobilesafe.telephony_sp.DoubleTelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import unnamed.PhoneCard;

/** A Spreadtrum V360: card i on the service "phone" + i, card 0 CDMA, card 1 GSM. */
public class SpTest extends TelephonyTestBase {

    private TelephonyManager phone0;
    private TelephonyManager phone1;
    private DoubleTelephonyManager dm;

    @Before
    public void spPhone() {
        phone0 = register("phone0", new TelephonyManager(ctx), TelephonyManager.PHONE_TYPE_CDMA);
        phone1 = register("phone1", new TelephonyManager(ctx), TelephonyManager.PHONE_TYPE_GSM);
        dm = (DoubleTelephonyManager) init("V360", DoubleTelephonyManager.class, "phoneCards");
    }

    @Test
    public void cardsAndTheCardCarryingData() {
        // Card 1 is unavailable until phone1's service state is STATE_IN_SERVICE.
        PhoneCard card = (PhoneCard) dm.getPhoneCardsList().get(1);
        assertFalse(card.isAvailable());
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(phone1).setServiceState(inService);
        assertTrue(card.isAvailable());
        shadowOf(phone1).setDataState(DATA_CONNECTED);
        // only the default data card (0: the hidden lookup is missing here) counts
        assertEquals(0, dm.getCurrentNetCard(ctx));
        // The static WithUnknow variant finds card 1 connected, although getCurrentNetCard above
        // reports only card 0.
        assertEquals(1, DoubleTelephonyManager.getCurrentNetCardWithUnknow(ctx));
        assertEquals(1, dm.getCurrentNetCardWithUnknowState(ctx));
        shadowOf(phone1).setDataState(0);
        // Once phone1 drops its data, -1.
        assertEquals(-1, DoubleTelephonyManager.getCurrentNetCardWithUnknow(ctx));
    }

    @Test
    public void mobileDataAndMms() {
        // Data is off, giving 0; switching it on fails and opens ACTION_WIRELESS_SETTINGS instead.
        assertEquals(0, dm.getCurrentMobileState(ctx));
        assertFalse(dm.setMobileDataState(ctx, true, true));
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
                shadowOf(ctx).getNextStartedActivity().getAction());
        // the feature name comes from a hidden PhoneFactory method, missing here
        assertEquals(0, dm.beginMMSConnectivity(ctx, 1));
        // endMMSConnectivity still records "stop enableMMS1" for card 1.
        dm.endMMSConnectivity(ctx, 1);
        assertEquals("[stop enableMMS1]", LegacyFeatures.features.toString());
    }

    @Test
    public void rowsAndIntents() {
        // Call projections gain phoneid.
        assertArrayEquals(new String[] {"_id", "phoneid"},
                dm.addSimIdColumnToProjection(CALL, new String[] {"_id"}));
        ContentValues values = new ContentValues();
        dm.setSimId(SMS, values, 1);
        // An SMS for card 1 writes phone_id 1, the index itself, while a call row's phoneid 2
        // reads back as card 1.
        assertEquals("phone_id=1", values.toString());
        assertEquals(1, dm.getSimId(SMS, row("phone_id", 1)));
        assertEquals(1, dm.getSimId(CALL, row("phoneid", 2), 1));
        // phone_id 1 on an MMS intent gives card 1; an intent with no extras gives card 0.
        assertEquals(1, dm.getSimIdFromIntent(MMS, new Intent().putExtra("phone_id", 1)));
        assertEquals(0, dm.getConnectActionCardId(new Intent()));
    }

    @Test
    public void phoneStateReachesTheCallbackWithTheCard() {
        dm.listen(callback, PhoneStateListener.LISTEN_CALL_STATE);
        events.clear();
        // Ringing on phone0 reaches the callback as card 0.
        shadowOf(phone0).setCallState(TelephonyManager.CALL_STATE_RINGING, "10000");
        assertEquals("[call 1 10000 card0]", events.toString());
        dm.listen(callback, PhoneStateListener.LISTEN_NONE);
        shadowOf(phone0).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(1, events.size());
    }

    @Test
    public void apnRowsPerCard() {
        TelephoneEnvInterface env = OperatorInterface.telephoneEnvConfig;
        // Card 1's query goes to telephony_sim2/carriers with the given selection and sort order;
        // the path argument "user" is not part of the logged URI.
        env.getApnCursor(ctx, 1, "user", null, "type=?", new String[] {"mms"}, "name");
        // setPrefApn for card 1 updates telephony/carriers1/preferapn with apn_id_sim2.
        env.setPrefApn(ctx, 1, 4);
        assertEquals("[query content://telephony_sim2/carriers type=? name,"
                + " update content://telephony/carriers1/preferapn apn_id_sim2=4 null]",
                Tables.log.toString());
        // On model SP8810, card 1's preferapn URI sits under telephony_sim2.
        ShadowBuild.setModel("SP8810");
        assertEquals("content://telephony_sim2/carriers/preferapn", env.getPreferAPNUri(1).toString());
        // Card 1's numeric is read from gsm.sim.operator.numeric1.
        ShadowSystemProperties.override("gsm.sim.operator.numeric1", "46000");
        assertEquals("46000", env.getOperatorNumeric(1));
        // Card 1's APN settings intent carries sub_id 1.
        assertEquals(1, env.getApnSetIntent(1).getIntExtra("sub_id", -1));
    }
}
