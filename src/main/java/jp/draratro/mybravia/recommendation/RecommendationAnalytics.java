/*
 * Records a card click and closes at once: buildPendingIntent puts this activity last in the task
 * stack, on top of the target, with the card id as the "id" extra, tracked only when non-empty.
 */
package jp.draratro.mybravia.recommendation;

import android.os.Bundle;
import android.text.TextUtils;

import jp.draratro.mybravia.BaseActivity;
import jp.draratro.mybravia.analytics.TrackingWrapper;

/**
 * おすすめカードを経由して起動したアプリについて計測するためのactivity
 *
 */
public class RecommendationAnalytics extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // IDが空でなければ計測する
        String id = getIntent().getExtras().getString("id");
        if (!TextUtils.isEmpty(id)) {
            TrackingWrapper.trackClickPushRecommendation(getApplicationContext(), id);
        }

        // 計測ページ経由後はfinish()
        finish();

    }
}
