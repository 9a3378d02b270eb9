/*
 * Shared Robolectric setup for the family tests: each test gets fresh fake provider tables, a
 * fresh record of network feature requests and a callback that turns phone-state calls into
 * strings in events. Subclasses register telephony services under a family's names with register,
 * then call init, which sets the model, empties the family's static card list and runs
 * OperatorInterface.init. resetOperator undoes the choice after each test. Tables answers content
 * queries from rows and logs queries, inserts and updates, so tests compare exact log strings.
 */
package com.qihoo360.mobilesafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.qihoo360.mobilesafe.telephonyInterface.DoubleTelephonyManagerInterface;
import com.qihoo360.mobilesafe.telephonyInterface.DoubleTelephonyManagerInterface.SysIdType;
import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PhoneStateCallback;

/**
 * Runs a family's code as on a phone of that family: the model set, the card services registered
 * under the names the family looks up, the telephony, mms-sms and call log providers answered by
 * {@link Tables}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = TelephonyTestBase.LegacyFeatures.class)
public abstract class TelephonyTestBase {

    protected static final SysIdType CALL = SysIdType.CALL, SMS = SysIdType.SMS, MMS = SysIdType.MMS;

    protected final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * The default telephony service, through whose shadow tests drive call and data states for
     * families that read "phone".
     */
    protected final TelephonyManager phone =
            (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    protected final List<String> events = new ArrayList<>();
    /**
     * Each method appends one string that carries the card id, e.g. "call 1 10086 card1" for
     * CALL_STATE_RINGING on card 1.
     */
    protected final PhoneStateCallback callback = new PhoneStateCallback() {
        public void onCallStateChanged(int state, String number, int simId) {
            events.add("call " + state + " " + number + " card" + simId);
        }

        public void onCellLocationChanged(CellLocation location, int simId) {
            events.add("cell card" + simId);
        }

        public void onServiceStateChanged(ServiceState serviceState, int simId) {
            events.add("service " + serviceState.getState() + " card" + simId);
        }
    };

    @Before
    public void setUpPhone() {
        // These lists and maps are static and outlive a test, so they are emptied first, or rows
        // and log entries would carry over.
        Tables.rows.clear();
        Tables.log.clear();
        LegacyFeatures.features.clear();
        // One Tables instance is set up per authority, and all of them share the static rows and
        // log.
        for (String authority : new String[] {"telephony", "telephony_sim2", "mms", "mms-sms", "call_log"}) {
            Robolectric.setupContentProvider(Tables.class, authority);
        }
        // getMobileDataEnabled asks the default data subscription's manager
        shadowOf(phone).setTelephonyManagerForSubscriptionId(-1, phone);
    }

    @After
    public void resetOperator() {
        // OperatorInterface keeps its choice statically; without this the next test's init could
        // see this test's family.
        OperatorInterface.reset();
    }

    /** A telephony service of the given radio type, registered under name. */
    protected <T extends TelephonyManager> T register(String name, T service, int phoneType) {
        // The phone type is set before the service is registered, so it is already in place when
        // the family looks the service up.
        shadowOf(service).setPhoneType(phoneType);
        ((ShadowContextImpl) Shadow.extract(ctx.getBaseContext())).setSystemService(name, service);
        return service;
    }

    /** Sets the model and picks the family, its static card list (cardsField) emptied first. */
    protected DoubleTelephonyManagerInterface init(String model, Class<?> manager, String cardsField) {
        ShadowBuild.setModel(model);
        ((List) ReflectionHelpers.getStaticField(manager, cardsField)).clear();
        // The static nowNetWorkCard goes back to -1 as well, so a card remembered by an earlier
        // test has no effect.
        ReflectionHelpers.setStaticField(manager, "nowNetWorkCard", -1);
        OperatorInterface.init(ctx);
        // Cleared after init so entries made while the family starts up don't show up in tests'
        // log asserts.
        Tables.log.clear();
        return OperatorInterface.getDefault(ctx);
    }

    /** A cursor on one row holding value in column, at index 1. */
    protected static Cursor row(String column, Object value) {
        // _id fills index 0, so the tested column is at index 1.
        MatrixCursor c = new MatrixCursor(new String[] {"_id", column});
        c.addRow(new Object[] {1, value});
        // Moved onto the row so it can be read at once.
        c.moveToFirst();
        return c;
    }

    /** Answers queries from rows ("authority/path": column names, then rows); logs every call. */
    public static class Tables extends ContentProvider {
        static final Map<String, Object[][]> rows = new HashMap<>();
        static final List<String> log = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            log.add("query " + uri + " " + selection + " " + sortOrder);
            Object[][] table = rows.get(uri.getAuthority() + uri.getPath());
            // An unknown key gives null rather than an empty cursor.
            if (table == null) {
                return null;
            }
            // Row 0 holds the column names; copyOf turns that Object row into the String[]
            // MatrixCursor needs.
            MatrixCursor c = new MatrixCursor(Arrays.copyOf(table[0], table[0].length, String[].class));
            for (int i = 1; i < table.length; i++) {
                c.addRow(table[i]);
            }
            return c;
        }

        public Uri insert(Uri uri, ContentValues values) {
            log.add("insert " + uri + " " + values);
            // insert returns the given uri; update always reports one row changed.
            return uri;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            log.add("update " + uri + " " + values + " " + selection);
            return 1;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public String getType(Uri uri) {
            return null;
        }
    }

    /** Records the legacy network feature requests old phones make (today's framework refuses them). */
    @Implements(ConnectivityManager.class)
    public static class LegacyFeatures extends ShadowConnectivityManager {
        /**
         * Static, so setUpPhone clears it; each request appends "start " or "stop " plus the
         * feature name.
         */
        static final List<String> features = new ArrayList<>();

        @Implementation
        protected int startUsingNetworkFeature(int networkType, String feature) {
            features.add("start " + feature);
            // Every request gets 1 back.
            return 1;
        }

        @Implementation
        protected int stopUsingNetworkFeature(int networkType, String feature) {
            features.add("stop " + feature);
            return 1;
        }
    }
}
