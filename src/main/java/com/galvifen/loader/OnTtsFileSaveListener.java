/*
 * Collects audio chunks from a Baidu speech synthesizer into the file at filePath. When synthesis
 * finishes, it runs that file through Pcm2mp3.convertAudioFiles, overwrites the same path with the
 * returned bytes and then calls savedFile. setFilePath has to be called before synthesis starts,
 * because onSynthesizeStart opens the path at that point. Any I/O or conversion failure closes the
 * stream and goes through otherError.
 */
package com.galvifen.loader;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.galvifen.lamemp3.Pcm2mp3;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OnTtsFileSaveListener implements SpeechSynthesizerListener {
    private static final String TAG = "FileSaveListener";
    private String filePath = "";

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private File mp3ttsData;
    private FileOutputStream ttsFileOutputStream;
    private BufferedOutputStream ttsFileBufferedOutputStream;

    @Override
    public void onSynthesizeStart(String utteranceId) {
        mp3ttsData = new File(filePath);
        try {
            if (mp3ttsData.exists()) {
                mp3ttsData.delete();
            }
            mp3ttsData.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(mp3ttsData);
            ttsFileBufferedOutputStream = new BufferedOutputStream(outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            otherError();
        }
    }

    @Override
    public void onSynthesizeDataArrived
            (String utteranceId, byte[] audioData, int progress, int engineType) {
        // Null when opening failed or an error already closed the stream, so chunks that arrive
        // then are dropped.
        if (ttsFileBufferedOutputStream == null) {
            return;
        }
        try {
            ttsFileBufferedOutputStream.write(audioData);
        } catch (IOException e) {
            e.printStackTrace();
            otherError();
        }
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        // Closing first flushes the buffered audio to disk, so the converter reads the complete
        // file.
        close();
        Pcm2mp3 pcm2mp = new Pcm2mp3();
        try {

            // The whole result is held in memory before the delete, because input and output share
            // filePath.
            byte[] bytes = pcm2mp.convertAudioFiles(filePath);

            if (mp3ttsData.exists()) {
                mp3ttsData.delete();
            }

            File file = new File(filePath);
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(bytes);
            } finally {
                outputStream.close();
            }
            savedFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            otherError();
        }
    }

    /**
     * Empty hook that receives the converted file; override it to act on the result.
     */
    public void savedFile(File file) {

    }

    @Override
    public void onSpeechStart(String utteranceId) {

    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    @Override
    public void onSpeechFinish(String utteranceId) {

    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        // 合成或者播放过程中的错误信息

        close();
    }

    public void otherError() {
        close();
    }

    /**
     * Each field is nulled after closing, so later data chunks are ignored and repeated calls do
     * nothing.
     */
    private void close() {
        if (ttsFileBufferedOutputStream != null) {
            try {
                ttsFileBufferedOutputStream.flush();
                ttsFileBufferedOutputStream.close();
                ttsFileBufferedOutputStream = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ttsFileOutputStream != null) {
            try {
                ttsFileOutputStream.close();
                ttsFileOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
