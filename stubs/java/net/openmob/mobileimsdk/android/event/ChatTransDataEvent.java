// Stand-in for the MobileIMSDK client (not served; the IM server is absent).
package net.openmob.mobileimsdk.android.event;

public interface ChatTransDataEvent {
    void onTransBuffer(String fingerPrint, int fromUserId, String message);

    void onErrorResponse(int errorCode, String errorMessage);
}
