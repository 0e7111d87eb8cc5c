/*
 * Stand-in for ExoPlayer (not served): only the members this app calls. It renders nothing.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
