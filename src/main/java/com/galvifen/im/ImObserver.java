package com.galvifen.im;

import java.util.Observable;

/**
 * What the IM client reports to the live whiteboard: the login result (Integer code, 0 = ok), the
 * link state (Integer, 0 = down) and each message received (String).
 */
public interface ImObserver {
    void onLoginSucess(Observable observable, Object data);

    void onImState(Observable observable, Object data);

    void onChatTrans(Observable observable, Object data);
}
