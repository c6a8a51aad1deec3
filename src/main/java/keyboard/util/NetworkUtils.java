/*
 * Reports whether the device currently has an active network.
 */
package keyboard.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) { }
        // True whenever the system returns any active network info, whether or not that network is
        // connected.
        return connectivityManager.getActiveNetworkInfo() != null;
    }
}
