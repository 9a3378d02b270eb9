/*
 * Stand-in for the framework's Telephony provider contract plus MTK's SIMInfo, which only MTK
 * phones' framework has. javac uses this class whole; at run time (Robolectric) the framework's
 * own Telephony and Telephony.Carriers are loaded, while SIMInfo, which the framework lacks, runs
 * from here: it reads the SIM table (content://telephony/siminfo: _id, slot) as an MTK phone
 * keeps it.
 */
package android.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class Telephony {

    public static final class Carriers {
        public static final Uri CONTENT_URI = Uri.parse("content://telephony/carriers");
    }

    /**
     * One inserted SIM: its system id (kept in call log and SMS rows) and its slot.
     */
    public static class SIMInfo {
        public long mSimId;
        public int mSlot;

        public static SIMInfo getSIMInfoBySlot(Context context, int slot) {
            return find(context, 1, slot);
        }

        public static SIMInfo getSIMInfoById(Context context, long simId) {
            return find(context, 0, simId);
        }

        private static SIMInfo find(Context context, int column, long value) {
            Cursor c = context.getContentResolver().query(
                    Uri.parse("content://telephony/siminfo"), new String[] {"_id", "slot"},
                    null, null, null);
            try {
                while (c != null && c.moveToNext()) {
                    if (c.getLong(column) == value) {
                        SIMInfo info = new SIMInfo();
                        info.mSimId = c.getLong(0);
                        info.mSlot = c.getInt(1);
                        return info;
                    }
                }
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
}
