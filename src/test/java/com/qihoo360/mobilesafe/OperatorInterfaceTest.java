/*
 * Checks that OperatorInterface.init picks a dual-card family from the device model and that reset
 * clears the chosen environment config again.
 */
package com.qihoo360.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.telephony.TelephonyManager;

import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.qihoo360.mobilesafe.telephonyInterface.TelephoneEnvInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

/** The cashier's OperatorInterface.init on start and reset on destroy. */
public class OperatorInterfaceTest extends TelephonyTestBase {

    @Test
    public void anOrdinaryPhoneGetsNoFamily() {
        // A model outside every listed family leaves both the default manager and
        // telephoneEnvConfig null.
        ShadowBuild.setModel("Pixel 8");
        OperatorInterface.init(ctx);
        assertNull(OperatorInterface.getDefault(ctx));
        assertNull(OperatorInterface.telephoneEnvConfig);
    }

    @Test
    public void eachListedFamilyByItsModelThenReset() {
        // Services are registered under every name the families look up, so each family can start
        // up in the same loop.
        register("phone0", new TelephonyManager(ctx), TelephonyManager.PHONE_TYPE_CDMA);
        register("phone1", new TelephonyManager(ctx), TelephonyManager.PHONE_TYPE_GSM);
        String[][] families = {{"MTK 6577", "mtk"}, {"SCH-I879", "samsung"}, {"V5", "sp"},
                {"Coolpad 5832", "coolpad7260"}, {"XT800", "xt800"}, {"XT882", "xt882"}};
        for (String[] family : families) {
            // The xt800 family gets the com.motorola.telephony class and the other families the
            // com.motorola.android.telephony class.
            register("phone2", family[1].equals("xt800")
                    ? new com.motorola.telephony.SecondaryTelephonyManager(ctx)
                    : new com.motorola.android.telephony.SecondaryTelephonyManager(ctx),
                    TelephonyManager.PHONE_TYPE_CDMA);
            ShadowBuild.setModel(family[0]);
            OperatorInterface.init(ctx);
            String pkg = "com.qihoo360.mobilesafe.telephony_" + family[1] + ".";
            assertEquals(pkg + "DoubleTelephonyManager",
                    OperatorInterface.getDefault(ctx).getClass().getName());
            TelephoneEnvInterface env = OperatorInterface.telephoneEnvConfig;
            // Samsung is the one family here with no TelephoneEnv; every other one gets its own
            // package's TelephoneEnv.
            assertEquals(family[1].equals("samsung") ? null : pkg + "TelephoneEnv",
                    env == null ? null : env.getClass().getName());
            // Reset inside the loop so the next model's init starts with a null config.
            OperatorInterface.reset();
            assertNull(OperatorInterface.telephoneEnvConfig);
        }
    }
}
