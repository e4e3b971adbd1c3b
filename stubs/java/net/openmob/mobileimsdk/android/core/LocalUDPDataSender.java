// Stand-in for the MobileIMSDK client (not served; the IM server is absent).
package net.openmob.mobileimsdk.android.core;

import android.content.Context;

public class LocalUDPDataSender {
    private static LocalUDPDataSender instance;

    public static synchronized LocalUDPDataSender getInstance(Context context) {
        if (instance == null) {
            instance = new LocalUDPDataSender();
        }
        return instance;
    }

    /** Logging out of an absent server: there is no session, so nothing is sent (code 0). */
    public int sendLoginout() {
        return 0;
    }
}
