/*
 * Background job that, whenever work is enqueued, loads the stored recovery input data and hands
 * it with the current state to SendData.sendRecoveryJsonEmptyProc; the intent's contents are not
 * read.
 */
package jp.draratro.mybravia;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import jp.draratro.mybravia.dao.BraviaDao;
import jp.draratro.mybravia.data.InputData;
import jp.draratro.mybravia.util.ActivityUtil;

public class RecoveryJsonEmptyService extends JobIntentService {
    /**
     * Unique job ID for this service.
     * JobServiceを実行するための共通IDを定義
     */
    public static final int RECOVERY_JSON_EMPTY_SERVICE_JOB_ID = 30101;

    private static final String TAG = RecoveryJsonEmptyService.class.getName();

    /**
     * enqueueWorkする
     *
     * @param context Context
     * @param intent  Intent
     */
    public static void enqueueWork(Context context, Intent intent) {
        // Every enqueue for this service has to use the same job ID, so it comes from the shared
        // constant.
        enqueueWork(context, RecoveryJsonEmptyService.class, RECOVERY_JSON_EMPTY_SERVICE_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The work is delegated unchanged to onHandleIntent.
        onHandleIntent(intent);
    }

    /**
     * onHandleWork()から呼ばれ、リカバリ用の入力データを送信する.
     *
     * @param intent JobServiceに渡し、実行させる処理のインテント
     */
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        BraviaDao dao = new BraviaDao(context);
        try {
            // Any exception from loading or sending is swallowed, and the DAO is still closed in
            // finally.
            InputData inputData = dao.getRecoveryInputData();
            String state = ActivityUtil.getAvailState(context);
            SendData sendData = new SendData();
            sendData.sendRecoveryJsonEmptyProc(context, state, inputData);

        } catch (Exception e) {

        } finally {
            dao.close();
        }
    }
}
