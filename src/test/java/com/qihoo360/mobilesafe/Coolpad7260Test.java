/*
 * Checks the Coolpad 7260 family against a simulated phone with a CDMA radio registered as
 * "phone0" and a GSM radio with operator 46001 registered as "phone1". Call events are driven
 * through the default "phone" service. The tests cover which card carries data, mobile data and
 * MMS feature requests, how card ids are written to and read from call, SMS and MMS rows and
 * intents, per-card call-state forwarding, and APN rows filtered by the card's operator numeric.
 */
package com.qihoo360.mobilesafe;

import static android.telephony.TelephonyManager.DATA_CONNECTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.qihoo360.mobilesafe.telephonyInterface.TelephoneEnvInterface;
import com.qihoo360.mobilesafe.telephony_coolpad7260.DoubleTelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/** A Coolpad 7260: events come from "phone"; card i's own state from "phone" + i. */
public class Coolpad7260Test extends TelephonyTestBase {

    private TelephonyManager phone0;
    private TelephonyManager phone1;
    private DoubleTelephonyManager dm;

    @Before
    public void coolpadPhone() {
        // The family expects these service names; phone1's operator 46001 is what card 1's rows
        // and APN queries carry later.
        phone0 = register("phone0", new TelephonyManager(ctx), TelephonyManager.PHONE_TYPE_CDMA);
        phone1 = register("phone1", new TelephonyManager(ctx), TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(phone1).setSimOperator("46001");
        // phoneCards is the family's static card list, emptied so cards built in an earlier test
        // are not reused.
        dm = (DoubleTelephonyManager) init("Coolpad 7260", DoubleTelephonyManager.class, "phoneCards");
    }

    @Test
    public void cardsAndTheCardCarryingData() {
        // Neither radio reports DATA_CONNECTED yet, so -1.
        assertEquals(-1, dm.getCurrentNetCard(ctx));
        shadowOf(phone1).setDataState(DATA_CONNECTED);
        assertEquals(1, dm.getCurrentNetCard(ctx));
        assertEquals(1, dm.getConnectActionCardId(new Intent()));
        shadowOf(phone0).setDataState(DATA_CONNECTED);
        // With both radios connected, the WithUnknow variant reports card 0.
        assertEquals(0, dm.getCurrentNetCardWithUnknow(ctx));
    }

    @Test
    public void mobileDataAndMms() {
        shadowOf(phone).setDataEnabled(true);
        assertEquals(1, dm.getCurrentMobileState(ctx));
        // Card 0's request is recorded as "start enableMMS" by LegacyFeatures.
        dm.beginMMSConnectivity(ctx, 0);
        // card 1 needs the vendor's dual network feature, missing here
        assertEquals(0, dm.beginMMSConnectivity(ctx, 1));
        dm.endMMSConnectivity(ctx, 0);
        // Card 1's refused request records nothing, so only card 0's start and stop appear.
        assertEquals("[start enableMMS, stop enableMMS]", LegacyFeatures.features.toString());
    }

    @Test
    public void rowsItemInfoAndIntents() {
        ContentValues values = new ContentValues();
        dm.setSimId(CALL, values, 1);
        dm.setSimId(SMS, values, 1);
        assertEquals("oper_id=46001 moduletype=2 network_type=2", values.toString());
        // an MMS keeps its card in its itemInfo row
        values = new ContentValues();
        dm.setSimId(MMS, values, 1);
        // mms/5 has itemInfoid 12; setExpandValues moves the card fields out of values into an
        // update of itemInfo row 12.
        Tables.rows.put("mms/5", new Object[][] {{"itemInfoid"}, {12}});
        dm.setExpandValues(MMS, Uri.parse("content://mms/5"), values, null);
        assertEquals(0, values.size());
        assertEquals("update content://mms-sms/itemInfo oper_id=46001 network_type=2 _id=12",
                Tables.log.get(1));
        // Expected: an SMS row's itemInfoid 12 leads to the itemInfo table, whose network_type 2
        // gives card 1.
        Tables.rows.put("mms-sms/itemInfo", new Object[][] {{"network_type"}, {2}});
        assertEquals(1, dm.getSimId(SMS, row("itemInfoid", 12)));
        assertEquals(0, dm.getSimId(CALL, row("moduletype", 1), 1));
        // phoneIdKey 2 gives card 1; a WAP push intent without card extras gives -1.
        assertEquals(1, dm.getSimIdFromIntent(SMS, new Intent().putExtra("phoneIdKey", 2)));
        assertEquals(-1, dm.getSimIdFromIntent(MMS,
                new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")));
    }

    @Test
    public void eachCardForwardsItsOwnCallState() {
        dm.listen(callback, PhoneStateListener.LISTEN_CALL_STATE);
        events.clear();
        // card 1 rings: card 0's proxy sees its own card idle and stays still
        shadowOf(phone1).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The default "phone" service carries the event and its number, while phone1's own ringing
        // state marks card 1 as the source, so only card1 is reported.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10010");
        assertEquals("[call 1 10010 card1]", events.toString());
        // After LISTEN_NONE the idle change adds nothing and the count stays at 1.
        dm.listen(callback, PhoneStateListener.LISTEN_NONE);
        shadowOf(phone1).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(1, events.size());
    }

    @Test
    public void apnRowsOfTheCardOperator() {
        TelephoneEnvInterface env = OperatorInterface.telephoneEnvConfig;
        // Without a selection the query filters on numeric=46001; with one, "and numeric='46001'"
        // is appended. setPrefApn for card 1 updates preferapn_2 with apn_id_2.
        env.getApnCursor(ctx, 1, null, null, null, null, null);
        env.getApnCursor(ctx, 1, null, null, "type='mms'", null, null);
        env.setPrefApn(ctx, 1, 4);
        assertEquals("[query content://telephony/carriers numeric=46001 null,"
                + " query content://telephony/carriers type='mms' and numeric='46001' null,"
                + " update content://telephony/carriers/preferapn_2 apn_id_2=4 null]",
                Tables.log.toString());
        // Card 0's numeric is read from the cdma.ruim.operator.numeric system property.
        ShadowSystemProperties.override("cdma.ruim.operator.numeric", "46003");
        assertEquals("46003", env.getOperatorNumeric(0));
        // The card type follows the model: 3 for this setup, 1 once the model becomes Coolpad
        // 5832.
        assertEquals(3, env.getCardType(1));
        ShadowBuild.setModel("Coolpad 5832");
        assertEquals(1, env.getCardType(1));
        assertFalse(env.isSupportApnSet());
    }
}
