/*
 * Base for the app's screens: each resume reports the activity to TrackingHelper and each pause
 * stops that tracking, so subclasses get it by extending this class.
 */
package jp.draratro.mybravia;

import android.support.v4.app.FragmentActivity;

import jp.draratro.mybravia.analytics.TrackingHelper;

/**
 * 画面の基底クラス。ライフサイクルの計測を行う。
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        TrackingHelper.startActivity(this);
    }

    @Override
    protected void onPause() {
        TrackingHelper.stopActivity();
        super.onPause();
    }
}
