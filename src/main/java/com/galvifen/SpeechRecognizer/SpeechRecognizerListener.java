/*
 * Callbacks SpeechRecognizer invokes when the engine is ready, for each final recognized text, and
 * when its session flag reports an end.
 */
package com.galvifen.SpeechRecognizer;

public interface SpeechRecognizerListener {
    void start();
    void end();
    void getText(String text);
}
