/*
 * Base MediaPlayer listener whose methods do nothing; onError returns false, so MediaPlayer goes
 * on to call onCompletion after an error.
 */
package com.galvifen.loader;

import android.media.MediaPlayer;

public class OnVoicePlayerListener implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        return false;
    }

    public void onFileError(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }
}
