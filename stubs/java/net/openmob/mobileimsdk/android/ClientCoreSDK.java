// Stand-in for the MobileIMSDK client (not served; the IM server is absent).
package net.openmob.mobileimsdk.android;

public class ClientCoreSDK {
    private static final ClientCoreSDK INSTANCE = new ClientCoreSDK();
    private String currentUserId;

    public static ClientCoreSDK getInstance() {
        return INSTANCE;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }
}
