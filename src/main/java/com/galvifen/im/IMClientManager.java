/*
 * Keeps one process-wide holder for the MobileIMSDK client. The first call to with initialises
 * ClientCoreSDK and registers the three event listeners; later calls return the same instance and
 * ignore their context. setObserver sends the base listener's login-success notice on to a single
 * ImObserver, replacing any earlier one.
 */
package com.galvifen.im;

import android.content.Context;

import com.galvifen.im.event.ChatBaseEventImpl;
import com.galvifen.im.event.ChatTransDataEventImpl;
import com.galvifen.im.event.MessageQoSEventImpl;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

import java.util.Observable;
import java.util.Observer;

/**
 * Sets up the IM client once for the app and hands it the event listeners; the whiteboard hears
 * the login result through its ImObserver.
 */
public class IMClientManager {
    /**
     * Created only inside the synchronized with, so two threads cannot both initialise the SDK.
     */
    private static IMClientManager instance = null;
    private final ChatBaseEventImpl baseEventListener = new ChatBaseEventImpl();
    private final ChatTransDataEventImpl transDataListener = new ChatTransDataEventImpl();
    private final MessageQoSEventImpl messageQoSListener = new MessageQoSEventImpl();
    private ImObserver observer;

    public static synchronized IMClientManager with(Context context) {
        if (instance == null) {
            instance = new IMClientManager(context);
        }
        return instance;
    }

    private IMClientManager(Context context) {
        ClientCoreSDK.getInstance().init(context);
        ClientCoreSDK.getInstance().setChatBaseEvent(baseEventListener);
        ClientCoreSDK.getInstance().setChatTransDataEvent(transDataListener);
        ClientCoreSDK.getInstance().setMessageQoSEvent(messageQoSListener);
    }

    public void setObserver(ImObserver imObserver) {
        observer = imObserver;
        // The Observer wrapper reads the field when the event arrives, so an observer set or
        // cleared later takes effect.
        baseEventListener.setLoginOkForLaunchObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (observer != null) {
                    observer.onLoginSucess(o, arg);
                }
            }
        });
    }
}
