/*
 * Declares a single play() operation for objects that start playback.
 */
package com.galvifen.shortVideo.adapter.holders;

public interface ViewHolder
{
    void play();
}
