/*
 * Stand-in for ExoPlayer (not served): only the members this app calls. It renders nothing.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private boolean released;

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    /**
     * ExoPlayer's own player has no such getter.
     */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady && !released;
    }

    public void release() {
        released = true;
    }
}
