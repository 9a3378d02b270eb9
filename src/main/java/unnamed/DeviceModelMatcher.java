package unnamed;

import android.os.Build;

/**
 * Tells phones apart by their model (Build.MODEL), ignoring case.
 */
public class DeviceModelMatcher {

    /**
     * True when the model contains one of the names: "Coolpad 5832" matches "5832".
     */
    public static boolean matches(String... names) {
        String model = String.valueOf(Build.MODEL).toUpperCase();
        for (String name : names) {
            if (model.contains(name.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the model is one of the given models.
     */
    public static boolean matchesModel(String... models) {
        for (String model : models) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
        }
        return false;
    }
}
