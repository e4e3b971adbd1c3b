package com.galvifen.reader;

import android.content.Intent;

/**
 * QQ sign-in and sharing. The QQ service is absent here: sign-in and sharing tell the user so,
 * and sign-in completes without a user.
 */
public class QQLogin {

    private ReaderActivity readerActivity;

    public interface QQLoginCallback {
        void loginCompleted();
    }

    public QQLogin(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    public void qqLogin(QQLoginCallback callback) {
        Util.toastMessage(readerActivity, "QQ登录不可用，请使用微信登录。");
        if (callback != null) callback.loginCompleted();
    }

    public void qqShare(String title, String summary, String path) {
        Util.toastMessage(readerActivity, "QQ分享不可用。");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void Exit() {
    }
}
