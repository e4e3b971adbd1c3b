/*
 * Holds a mutable pos and count pair, both starting at 0.
 */
package com.galvifen.shortVideo;

public class DifWords {
    public int pos;
    public int count;

    public DifWords(){
        pos = 0;
        count = 0;
    }
}
