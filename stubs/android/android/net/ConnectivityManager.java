/*
 * Compile-only stand-in for the framework's ConnectivityManager with its hidden
 * setMobileDataEnabled and the MTK Gemini (per-slot) network feature methods. javac uses this
 * class whole, so it declares every member the project uses; at run time (Robolectric) the
 * framework's own class is loaded, which has neither (NoSuchMethodError).
 */
package android.net;

public class ConnectivityManager {

    public static final int TYPE_MOBILE = 0;

    public boolean getMobileDataEnabled() {
        return false;
    }

    public void setMobileDataEnabled(boolean enabled) {
    }

    public int startUsingNetworkFeature(int networkType, String feature) {
        return -1;
    }

    public int stopUsingNetworkFeature(int networkType, String feature) {
        return -1;
    }

    public int startUsingNetworkFeatureGemini(int networkType, String feature, int slot) {
        return -1;
    }

    public int stopUsingNetworkFeatureGemini(int networkType, String feature, int slot) {
        return -1;
    }
}
