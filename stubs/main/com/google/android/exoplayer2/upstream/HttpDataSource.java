/*
 * Stand-in for ExoPlayer (not served): only the members this app calls. It renders nothing.
 */
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }
}
