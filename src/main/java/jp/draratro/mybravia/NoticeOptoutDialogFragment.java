/*
 * Shows a dialog with a master switch and two notice-category switches, fills them from the
 * locally stored opt-out row, and on confirm saves the new choices, cancels pending alarms for
 * opted-out notices, and posts the two statuses to a server. onCreateView binds the views in
 * findView, seeds the switches from NoticeDao in initNoticeCheckBox, then wires the listeners, so
 * findView has to run before the other two. The master switch follows the two category switches
 * only when they agree, and clicking it pushes its state to both. The confirm handler reads the
 * stored row again rather than keeping one from start-up, so nothing is saved or sent while no row
 * exists.
 */
package jp.draratro.mybravia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Switch;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.draratro.mybravia.dao.NoticeDao;
import jp.draratro.mybravia.data.NoticeOptoutData;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.notice.NoticeUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * お知らせ受信設定ダイアログ
 */
public class NoticeOptoutDialogFragment extends DialogFragment {

    private static final String TAG = "NoticeOptoutDialogFragment";

    /**
     * Set in onAttach and used for the dialog, every NoticeDao and the request parameters, so it
     * is null until the fragment is attached.
     */
    private Context mContext;

    /**
     * Master switch; it has no stored value of its own and is always derived from the two category
     * switches.
     */
    private Switch allSettingSwitch;
    private Switch campaignSettingSwitch;
    private Switch supportSettingSwitch;

    private ImageButton positiveBtn;
    private ImageButton cancelBtn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // API 23未満ではContext版のonAttachが呼ばれないため、ここで保持する
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.mContext = activity;
        }
    }

    public static NoticeOptoutDialogFragment newInstance() {
        return new NoticeOptoutDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on mContext from onAttach; the no-title feature is requested here, before any
        // content is set on the window.
        Dialog dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));   //背景を透明にして四角い枠を消す
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notice_optout_dialog, container, false);
        // Order matters: findView fills the switch fields that initNoticeCheckBox and setListener
        // both dereference.
        findView(view);
        initNoticeCheckBox();
        setListener();
        return view;
    }

    /**
     * スイッチングチェックボックス処理.
     */
    private void setAllSettingCheckBox() {
        // 両方チェックされている場合
        if (campaignSettingSwitch.isChecked() && supportSettingSwitch.isChecked()) {
            // When the two switches differ, neither branch runs and the master keeps its previous
            // state, e.g. campaign on and support off leaves it unchanged.
            allSettingSwitch.setChecked(true);
            // 両方チェックされていない場合
        } else if (!campaignSettingSwitch.isChecked() && !supportSettingSwitch.isChecked()) {
            allSettingSwitch.setChecked(false);
        }
    }

    /**
     * お知らせタイプチェックボックスの初期化処理.
     */
    private void initNoticeCheckBox() {
        // The DAO is closed in the finally block on every path, including the early return after
        // the first insert.
        NoticeDao dao = new NoticeDao(mContext);
        try {
            // データベースから最終のチェックボックス状態を取得
            NoticeOptoutData noticeOptoutData = dao.getNoticeOptoutData();
            // データが存在しない場合初期データを作成
            if (noticeOptoutData == null) {
                // First run: stores a row with all eleven categories opted in and returns before
                // any switch is set, so the switches keep the layout's initial state.
                NoticeOptoutData createOpdata = new NoticeOptoutData();
                createOpdata.setCategory00(NoticeUtil.NOTICE_OPTIN);
                createOpdata.setCategory10(NoticeUtil.NOTICE_OPTIN);
                createOpdata.setCategory20(NoticeUtil.NOTICE_OPTIN);
                createOpdata.setCategory30(NoticeUtil.NOTICE_OPTIN);
                createOpdata.setCategory40(NoticeUtil.NOTICE_OPTIN);
                createOpdata.setCategory50(NoticeUtil.NOTICE_OPTIN);
                createOpdata.setCategory60(NoticeUtil.NOTICE_OPTIN);
                createOpdata.setCategory70(NoticeUtil.NOTICE_OPTIN);
                createOpdata.setCategory80(NoticeUtil.NOTICE_OPTIN);
                createOpdata.setCategory90(NoticeUtil.NOTICE_OPTIN);
                createOpdata.setCategory99(NoticeUtil.NOTICE_OPTIN);
                dao.insertNoticeOptoutData(createOpdata);
                return;
            }
            // Only category 10 (campaign) and category 30 (support) drive switches; any exception
            // here, such as a null category value, is swallowed and leaves the switches as they
            // were.
            if (noticeOptoutData.getCategory10().equals(NoticeUtil.NOTICE_OPTIN)) {
                campaignSettingSwitch.setChecked(true);
            } else {
                campaignSettingSwitch.setChecked(false);
            }
            if (noticeOptoutData.getCategory30().equals(NoticeUtil.NOTICE_OPTIN)) {
                supportSettingSwitch.setChecked(true);
            } else {
                supportSettingSwitch.setChecked(false);
            }

            // Runs after both category switches are set so the master reflects the stored state.
            setAllSettingCheckBox();

        } catch (Exception e) {
            //NOP
        } finally {
            dao.close();
        }
    }

    /**
     * イベント設定.
     */
    private void setListener() {
        // 全ての通知チェックボックス
        allSettingSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click listeners fire only on user clicks, not on setChecked, so copying the
                // master's new state here does not re-enter the category listeners.
                campaignSettingSwitch.setChecked(allSettingSwitch.isChecked());
                supportSettingSwitch.setChecked(allSettingSwitch.isChecked());
            }
        });

        // キャンペーンの通知受信チェックボックス
        campaignSettingSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-derives the master after the user flips the campaign switch.
                setAllSettingCheckBox();
            }
        });

        // サポート情報の通知受信チェックボックス
        supportSettingSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same re-derivation for the support switch.
                setAllSettingCheckBox();
            }
        });

        // 決定ボタン
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This DAO instance serves the read and update below; noticeAlarmCancel opens and
                // closes its own.
                NoticeDao dao = new NoticeDao(mContext);
                try {
                    // データベースから最終のチェックボックス状態を取得
                    NoticeOptoutData noticeOptoutData = dao.getNoticeOptoutData();
                    // Alarms are cancelled from the already-updated object before the row is
                    // written and the request is queued, and the early return keeps the dialog
                    // open when no row exists.
                    if (noticeOptoutData != null) {
                        // キャンペーンチェックボックス
                        if (campaignSettingSwitch.isChecked()) {
                            noticeOptoutData.setCategory10(NoticeUtil.NOTICE_OPTIN);
                        } else {
                            noticeOptoutData.setCategory10(NoticeUtil.NOTICE_OPTOUT);
                        }

                        // サポート情報チェックボックス
                        if (supportSettingSwitch.isChecked()) {
                            noticeOptoutData.setCategory30(NoticeUtil.NOTICE_OPTIN);
                        } else {
                            noticeOptoutData.setCategory30(NoticeUtil.NOTICE_OPTOUT);
                        }
                        // 該当するアラームをキャンセル
                        noticeAlarmCancel(noticeOptoutData);
                        // データベースを更新
                        dao.updateNoticeOptoutData(noticeOptoutData);

                        // サーバーを送信
                        noticeSettingSendServer(getRequestParm(mContext, noticeOptoutData));

                    } else {
                        // データが無い場合はダイアログを閉じない
                        return;
                    }
                } catch (Exception e) {
                    // The exception is only printed; execution still reaches dismiss, so the
                    // dialog closes even if saving or sending failed.
                    e.printStackTrace();
                } finally {
                    dao.close();
                }

                // Reached after success or after an exception, but not after the null-row return.
                dismiss();
            }
        });

        // キャンセルボタン
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();

        // Sizes the window to 80% of screen width and 90% of height, truncated by the int cast,
        // e.g. 1080×1920 gives 864×1728.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels * 0.80);
        int height = (int) (metrics.heightPixels * 0.90);

        layoutParams.width = width;
        layoutParams.height = height;

        dialog.getWindow().setAttributes(layoutParams);
    }

    private void findView(View view) {
        // Each id must exist in notice_optout_dialog with the cast type, or the listener setup
        // will fail.
        allSettingSwitch = (Switch) view.findViewById(R.id.noticeAllSwitch);
        campaignSettingSwitch = (Switch) view.findViewById(R.id.noticeCampaignSwitch);
        supportSettingSwitch = (Switch) view.findViewById(R.id.noticeSupportSwitch);
        positiveBtn = (ImageButton) view.findViewById(R.id.positiveBtn);
        cancelBtn = (ImageButton) view.findViewById(R.id.cancelBtn);
    }

    /**
     * 受信しないカテゴリのお知らせアラームをAlarmManagerから解除
     */
    private void noticeAlarmCancel(NoticeOptoutData data) {
        // Passes the data and the opt-out marker to NoticeUtil.convertCategory, queries the
        // matching notices, and cancels one alarm per returned notice ID; the map's values are not
        // used.
        NoticeDao dao = new NoticeDao(mContext);
        // getActivity() requires the fragment to still be attached when confirm is pressed.
        AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        try {
            //データベースからお知らせデータを取得
            Map<String, String> noticeTimeMap = dao.getNoticeTimeFromInfo(NoticeUtil.convertCategory(data, NoticeUtil.NOTICE_OPTOUT));

            // お知らせID毎にアラーム削除
            for (Map.Entry<String, String> entry : noticeTimeMap.entrySet()) {
                String noticeID = entry.getKey();

                PendingIntent intent = MBIntentWrapper.getNoticeDispServiceCallPendingIntent(mContext, noticeID);
                // AlarmManager.cancel removes alarms whose PendingIntent matches, so the wrapper
                // must build the intent the same way as when the alarm was set.
                manager.cancel(intent);
            }
        } catch (Exception e) {
            // NOP
        } finally {
            // Failures are swallowed, so a partial loop simply leaves the remaining alarms in
            // place.
            dao.close();
        }
    }

    /**
     * OPTOUT送信
     *
     * @param map 送信するパラメータ
     */
    private void noticeSettingSendServer(Map<String, String> map) {
        // Serializes the parameter map to JSON with Gson and POSTs it asynchronously; callbacks
        // run on OkHttp's background thread, not the UI thread.
        MediaType jsonMediafile = MediaType.parse("application/json; charset=utf-8");

        String json = new Gson().toJson(map);
        Request request = createPostRequest(Config.PROJECT_STAGE.getSaveNoticeSetting(), RequestBody.create(jsonMediafile, json));

        // A fresh client per send, with a 50-second timeout covering the whole call.
        OkHttpClient client = getHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Logged for any response that arrives, whatever its HTTP status code.
                Logger.d("通知設定の送信成功");
                // Closing the response releases its body and connection.
                response.close();
            }
        });
    }

    private Request createPostRequest(String url, RequestBody body) {
        return new Request.Builder().url(url).post(body).build();
    }

    private OkHttpClient getHttpClient() {
        return new OkHttpClient()
                .newBuilder()
                .callTimeout(50000L, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Always includes appId; status10 and status30 are added only when data is non-null and carry
     * the category 10 and 30 values just written.
     */
    private Map<String, String> getRequestParm(Context context, NoticeOptoutData data) {
        Map<String, String> map = new ArrayMap<>();
        //appId
        map.put("appId", NoticeUtil.getAppId(context));

        if (data != null) {
            map.put("status10", data.getCategory10());
            map.put("status30", data.getCategory30());
        }
        return map;
    }
}
