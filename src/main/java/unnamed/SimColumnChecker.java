package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

/**
 * Tells whether the phone's call log has a column, for card columns that only some models add.
 */
public class SimColumnChecker {

    private final Context context;

    public SimColumnChecker(Context context) {
        this.context = context;
    }

    /**
     * False also when the call log cannot be read.
     */
    public boolean hasColumn(String column) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "_id=?",
                    new String[] {"-1"}, null);
            return c != null && c.getColumnIndex(column) >= 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
