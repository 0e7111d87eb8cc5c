/*
 * Plays one video with ExoPlayer. onCreate takes the URL from the intent data, falling back to the
 * param extra, and finishes at once when neither gives one. Otherwise it logs the click, builds a
 * player, attaches it to the layout's PlayerView, and starts playing a media source built from the
 * application's data source factory. onDestroy releases the player.
 */
package jp.draratro.mybravia;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import jp.draratro.mybravia.analytics.TrackingWrapper;

/**
 * 動画再生画面。インテントのデータ（またはextra「param」）の動画を再生し、戻るで終了する。
 */
public class MBPlayerActivity extends BaseActivity {

    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);

        String videoUrl = getIntent().getData() != null ? getIntent().getData().toString() : getIntent().getStringExtra("param");
        if (TextUtils.isEmpty(videoUrl)) {
            finish();
            return;
        }
        TrackingWrapper.trackClickExoPlayer(getApplicationContext(), videoUrl);

        MyBraviaApplication application = (MyBraviaApplication) getApplication();
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
        ((PlayerView) findViewById(R.id.playerView)).setPlayer(player);
        player.prepare(new ExtractorMediaSource.Factory(application.buildDataSourceFactory(new DefaultBandwidthMeter()))
                .createMediaSource(Uri.parse(videoUrl)));
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        // player is still null when onCreate returned early for a missing URL, so release only
        // runs when a player was built.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
