/*
 * Sets up process-wide services. attachBaseContext starts tracking and builds the ExoPlayer user
 * agent, and onCreate installs a Picasso singleton backed by an OkHttp disk cache. onTrimMemory
 * marks the next return to the foreground as a launch for MainActivity's tracking. The two factory
 * methods build ExoPlayer data sources that share the stored user agent.
 */
package jp.draratro.mybravia;

import android.app.Application;
import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import jp.draratro.mybravia.analytics.TrackingHelper;
import jp.draratro.mybravia.util.ActivityUtil;

public class MyBraviaApplication extends Application {
    private static final int PICASSO_CACHE_SIZE = 1024 * 1024 * 256; // 256MB
    /**
     * Set in attachBaseContext, which Android calls before onCreate; both factories read it.
     */
    String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();

        // Picasso Singleton setting
        try {
            Picasso.Builder builder = new Picasso.Builder(this);
            // The cache size is in bytes: 1024 * 1024 * 256 = 268,435,456, which fits in an int.
            builder.downloader(new OkHttp3Downloader(this, PICASSO_CACHE_SIZE));
            Picasso picasso = builder.build();
            // Picasso throws IllegalStateException if a singleton already exists. The catch logs
            // it and the app keeps the existing instance.
            Picasso.setSingletonInstance(picasso);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        TrackingHelper.initTrack(base, false);
        userAgent = Util.getUserAgent(this, getString(R.string.app_name));
    }

    @Override
    public void onTrimMemory(int level) {

        super.onTrimMemory(level);

        // Only TRIM_MEMORY_UI_HIDDEN sets the launch flag; other levels just pass to super.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // アプリがバックグラウンドへ移動したことを意味している
            ActivityUtil.setAppLaunch(getApplicationContext(), true);
        }
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory sends http and https URIs through the HTTP factory below, and
        // its default source handles other schemes.
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    public boolean useExtensionRenderers() {
        return false;
    }
}
