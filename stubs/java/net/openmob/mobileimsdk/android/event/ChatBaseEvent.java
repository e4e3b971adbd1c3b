// Stand-in for the MobileIMSDK client (not served; the IM server is absent).
package net.openmob.mobileimsdk.android.event;

public interface ChatBaseEvent {
    void onLoginMessage(int dwUserId, int dwErrorCode);

    void onLinkCloseMessage(int dwErrorCode);
}
