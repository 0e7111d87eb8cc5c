/*
 * Shows a full-screen slideshow of photos whose list comes from a server, starting at the photo
 * named in the launching intent and moved with the left and right keys. onCreate fetches the list
 * with OkHttp, and the response callback fills mList and picks the starting index. Two ImageViews
 * take turns: one shows the current photo while the other preloads the photo in the direction of
 * the last move. A move shows the preload at once if it is ready, waits for it if it is still
 * loading, or downloads the photo directly otherwise. isOperation blocks key presses until the
 * previous move has finished or failed.
 */
package jp.draratro.mybravia.prophoto;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.MainActivity;
import jp.draratro.mybravia.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProPhotoActivity extends FragmentActivity {

    /**
     * Intent extra with the requested photo file name; it is sent as the list query and matched
     * against the list to choose the starting photo.
     */
    public static final String INTENT_NAME_FILE_NAME = "PRO_PHOTO_FILE_NAME";

    /**
     * Milliseconds for each fade; with PAUSE_DURATION each arrow or title sequence lasts 600 +
     * 2000 + 600 = 3200 ms and ends at alpha 0.
     */
    private static final int FADE_DURATION = 600;
    private static final int PAUSE_DURATION = 2000;
    /** 次の写真なし */
    private static final int NEXT_FLG_INCOMPLETE = -1;
    /** 次の写真DL中 */
    private static final int NEXT_FLG_DOWNLOADING = 0;
    /** 次の写真DL済み */
    private static final int NEXT_FLG_COMPLETE = 1;

    /** 未操作 */
    private static final int OPERATION_NON = 0;
    /** 左スライド */
    private static final int OPERATION_LEFT = 1;
    /** 右スライド */
    private static final int OPERATION_RIGHT = 2;

    /**
     * The two views swap roles after each move: the one that is not showing receives the next
     * preload or direct download.
     */
    private ImageView mImageView1;
    private ImageView mImageView2;
    /**
     * Loading overlay, made visible only while a photo is downloaded directly, and hidden on
     * success or failure.
     */
    private RelativeLayout mLoading;
    private ImageView mLeftArrowImage;
    private ImageView mRightArrowImage;
    private TextView mTitleTextView;

    /**
     * Filled once by the list response; mListNo, mNextListNo and mPreNextListNo are indexes into
     * it.
     */
    private List<ProPhotoData> mList = new ArrayList<>();
    /**
     * Handler on the main looper, used because the OkHttp response callback does not run on the UI
     * thread.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Id of the view that shows the current photo; selectImage loads into the other view.
     */
    private int mNowImageViewId;

    /**
     * Index of the photo being shown, or of the one being moved to after a key press; mNextListNo
     * is the index to preload next.
     */
    private int mListNo = 0;
    private int mNextListNo = 1;
    /**
     * Index of the photo of the latest preload, set when it starts; mNextState tells whether it
     * is still downloading, finished or failed. A view can reuse the preload only when this
     * equals mListNo. -1 never matches, so the first display always downloads.
     */
    private int mPreNextListNo = -1;
    /**
     * Key gate: false until the first photo is shown, set false by each accepted key press, and
     * set true again 500 ms after a photo is shown or when a download fails.
     */
    private boolean isOperation = false;
    /**
     * One of the NEXT_FLG_ values for the preload of mPreNextListNo; it starts as
     * NEXT_FLG_INCOMPLETE.
     */
    private int mNextState = -1;
    /**
     * Set when a key moves to the photo that is still preloading, so the preload's success
     * callback shows it instead of only marking it complete.
     */
    private boolean isDispAfterDownLoad = false;
    /**
     * Arrow and title fade sequences, built in initAnim and restarted each time a photo is shown.
     */
    private AnimatorSet mLeftArrowAnim = new AnimatorSet();
    private AnimatorSet mRightArrowAnim = new AnimatorSet();
    private AnimatorSet mTitleAnim = new AnimatorSet();
    /**
     * Direction of the last key press, which picks the slide animation; OPERATION_NON on the first
     * display, so that photo appears without sliding.
     */
    private int mSlideFlg = OPERATION_NON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prophoto_activity);

        mImageView1 = (ImageView) findViewById(R.id.photo_image1);
        mImageView2 = (ImageView) findViewById(R.id.photo_image2);
        mLoading = (RelativeLayout) findViewById(R.id.loading_layout);
        mLeftArrowImage = (ImageView) findViewById(R.id.left_arrow);
        mRightArrowImage = (ImageView) findViewById(R.id.right_arrow);
        mTitleTextView = (TextView) findViewById(R.id.title_text);


        //今写真が表示されているImageViewのIDを保持しておく
        mNowImageViewId = mImageView1.getId();

        // Must follow the findViewById calls, since the animators target the arrow and title
        // views.
        initAnim();

        // Starts the asynchronous list request; nothing is shown until its response arrives.
        getImageList(getIntent().getStringExtra(INTENT_NAME_FILE_NAME));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The activity ends whenever it leaves the foreground, including after the back key opens
        // MainActivity.
        finish();
    }

    private void getImageList(final String fileName) {

        // The list URL plus "?file=<requested name>".
        Request request = createGetRequest(Config.PROJECT_STAGE.getProPhotoList() + makeQueryString(fileName));

        // A new client is built for each call; enqueue returns at once and the callback runs later
        // off the main thread.
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                e.printStackTrace();

                // Reached on connection errors and on any of the 10-second timeouts.
                showNetworkError();
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Reads the whole body as text; an empty body counts as a failed list.
                String result = response.body().string();
                try {
                    //未成功時の処理
                    if (TextUtils.isEmpty(result)) {
                        showGetListError();
                        return;
                    }

                    JSONObject responseBody = new JSONObject(result);
                    // getString throws JSONException when the key is missing, which the catch
                    // below turns into the list error dialog.
                    String resultCode = responseBody.getString("result");

                    // Only the result code "00" is treated as success.
                    if (!resultCode.equals("00")) {
                        showGetListError();
                        return;
                    }

                    // The photo list is read as a string and parsed again as a JSON array.
                    JSONArray photoList = new JSONArray(responseBody.getString("photo_infomations"));

                    //写真情報をリストに保持する
                    for (int i = 0; i < photoList.length(); i ++) {
                        JSONObject temp = photoList.getJSONObject(i);

                        // The leading "/" is removed so that getListNo can compare the stored path
                        // with the requested name.
                        String file = checkSeparate(temp.getString("file"));
                        String backgroundColor = temp.getString("background_color");
                        String title = temp.getString("title");
                        String titleColor = temp.getString("title_color");
                        String titleBackgroundColor = temp.getString("title_background_color");

                        // ProPhotoData を作ってListに追加
                        ProPhotoData mediaData = new ProPhotoData(file, backgroundColor, title, titleColor, titleBackgroundColor);
                        // Entries keep the server's order, which is the order the left and right
                        // keys step through.
                        mList.add(mediaData);
                    }
                    // A list without photos has nothing to show.
                    if (mList.isEmpty()) {
                        showGetListError();
                        return;
                    }

                } catch (JSONException e) {
                    showGetListError();
                    e.printStackTrace();
                    return;
                }

                //遷移元から指定された写真を表示するようにListNoを設定する。
                String separateCheckedName = checkSeparate(fileName);
                mListNo = getListNo(separateCheckedName);
                // The first preload goes forward: with 3 photos and a start at index 2,
                // mNextListNo wraps to 0.
                setNextListNo(mListNo, 1);

                //要求された写真を表示する。
                setImageView1();

            }
        });

    }

    private String makeQueryString(String fileName) {
        // Builds "?file=" followed by the name.
        return "?" + "file" + "=" + fileName;
    }

    /**
     * 遷移元から指定された写真のListNoを取得する。
     *
     * @param name    写真ファイル名
     */
    private int getListNo(String name) {

        // An empty or null name starts at the first photo.
        if (StringUtils.isEmpty(name)) return 0;

        for (int i = 0;i < mList.size();i++){
            if (name.equals(mList.get(i).getFile())
                    || name.equals(StringUtils.substringAfterLast(mList.get(i).getFile(), "/"))) {
                return i;
            }
        }
        // A name with no match also starts at the first photo.
        return 0;
    }

    private void showNetworkError() {
        ProPhotoDialogFragment networkErrorDialog = ProPhotoDialogFragment.newInstance();
        networkErrorDialog.setTitle("接続エラーのためトップへ戻ります");
        networkErrorDialog.setMessage("接続エラーのためトップへ戻ります。\n" +
                "有線LANまたはWi-FIでのインターネット接続状況をご確認お願いいたします。\n" +
                "インターネット接続できている状況の場合は、しばらくお待ちいただいてから、ご利用ください。");
        // Both list errors mark the dialog with setActivityFinish(true) and make it
        // non-cancelable; the photo error dialog below sets neither.
        networkErrorDialog.setActivityFinish(true);
        networkErrorDialog.setCancelable(false);
        networkErrorDialog.show(getSupportFragmentManager(), "errorNetwork");
    }

    private void showGetListError() {
        ProPhotoDialogFragment errorDialog = ProPhotoDialogFragment.newInstance();
        errorDialog.setTitle("リストの取得失敗のためトップへ戻ります");
        errorDialog.setMessage("リストの取得失敗のためトップへ戻ります。\n" +
                "有線LANまたはWi-FIでのインターネット接続状況をご確認お願いいたします。\n" +
                "インターネット接続できている状況の場合は、しばらくお待ちいただいてから、ご利用ください。");
        errorDialog.setActivityFinish(true);
        errorDialog.setCancelable(false);
        errorDialog.show(getSupportFragmentManager(), "errorGetList");
    }

    private void showGetPhotoError() {
        // Hides the title so it does not stay over a photo that failed to load.
        mTitleTextView.setVisibility(View.INVISIBLE);
        ProPhotoDialogFragment errorDialog = ProPhotoDialogFragment.newInstance();
        errorDialog.setTitle("接続エラー");
        errorDialog.setMessage("写真の取得に失敗しました。\n" +
                "有線LANまたはWi-FIでのインターネット接続状況をご確認お願いいたします。\n" +
                "インターネット接続できている状況の場合は、しばらくお待ちいただいてから、ご利用ください。");

        errorDialog.show(getSupportFragmentManager(), "errorGetPhoto");
    }

    /**
     * 指定イメージ画像を表示し、次の画像をダウンロードする
     *
     * @param completeImageView     表示する画像のImageView
     * @param nextImageView         次の画像を表示するImageView
     */
    private void completeImageViewDispAndNextDownload(final ImageView completeImageView, final ImageView nextImageView) {
        // Stops any slide still running on either view before a new one starts.
        completeImageView.clearAnimation();
        nextImageView.clearAnimation();

        //今写真が表示されているImageViewのIDを保持しておく
        mNowImageViewId = completeImageView.getId();

        // Read now and used again in the delayed runnable below, so the title shown there belongs
        // to the photo shown here.
        final ProPhotoData data = mList.get(mListNo);
        // Black is kept when the photo's color string cannot be parsed.
        int backgroundColor = Color.BLACK;
        try {
            backgroundColor = Color.parseColor(data.getBackgroundColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        completeImageView.setBackgroundColor(backgroundColor);

        // 操作された方向によってアニメーションを行う
        if (mSlideFlg == OPERATION_LEFT) {
            leftAnimation(completeImageView, nextImageView);
        } else if (mSlideFlg == OPERATION_RIGHT) {
            rightAnimation(completeImageView, nextImageView);
        }

        //少し待ってから
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //次の画像をDLする
                ProPhotoActivity.this.isOperation = true;

                // The outgoing view is emptied and hidden because it now receives the preload.
                nextImageView.setImageBitmap(null);
                nextImageView.setVisibility(View.INVISIBLE);
                completeImageView.setVisibility(View.VISIBLE);
                showArrow();
                showTitle(data.getTitle(), data.getTitleColor(), data.getTitleBackgroundColor());
                try {
                    // mPreNextListNo and the downloading state are set before the load, so a key
                    // press during the load finds the preload in progress and waits for it.
                    mNextState = NEXT_FLG_DOWNLOADING;
                    mPreNextListNo = mNextListNo;
                    // Preloads mList[mNextListNo] into the hidden view, the same view selectImage
                    // will choose for the next move.
                    Picasso.get()
                            .load(Config.PROJECT_STAGE.getProPhotoUrl() + mList.get(mNextListNo).getFile())
                            .centerInside()
                            .fit()
                            .into(nextImageView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                    // 写真が次表示されるタイミング（スライドで）であればそのまま表示する。
                                    if (isDispAfterDownLoad) {
                                        isDispAfterDownLoad = false;
                                        // The preload is being shown now, so it no longer counts
                                        // as ready; a new preload starts from the call below.
                                        mNextState = NEXT_FLG_INCOMPLETE;
                                        // Views are swapped: the view holding the new photo
                                        // becomes the shown one, and the previous one takes the
                                        // next preload.
                                        completeImageViewDispAndNextDownload(nextImageView, completeImageView);
                                        return;
                                    }

                                    // Lets the next matching key press show this photo without
                                    // downloading.
                                    mNextState = NEXT_FLG_COMPLETE;
                                }

                                @Override
                                public void onError(Exception e) {
                                    // 写真が次表示されるタイミング（スライドで）であれば
                                    // エラー処理をする。
                                    if (isDispAfterDownLoad) {
                                        isDispAfterDownLoad = false;
                                        // The waiting key press ends here, so keys work again.
                                        isOperation = true;
                                        showGetPhotoError();
                                    }
                                    // A failed preload is marked incomplete, so the next key
                                    // press downloads the photo directly.
                                    mNextState = NEXT_FLG_INCOMPLETE;
                                    // Clears the loading overlay in case it was visible.
                                    mLoading.setVisibility(View.GONE);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500L);
    }

    /**
     * 指定イメージ画像をダウンロードしてから表示する
     *
     * @param completeImageView 表示する画像のImageView
     * @param nextImageView     次の画像を表示するImageView
     */
    private void incompleteImageViewDispAndNextDownload(final ImageView completeImageView, final ImageView nextImageView) {

        // Shown while the current photo downloads directly; the photo on screen stays until the
        // download succeeds.
        mLoading.setVisibility(View.VISIBLE);

        //次の写真を取得する。準備ができたら表示。
        Picasso.get()
                .load(Config.PROJECT_STAGE.getProPhotoUrl() + mList.get(mListNo).getFile())
                .centerInside()
                .fit()
                .into(completeImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        //次の画像が読み込まれたら、imageViewにセットし、次の画像をダウンロード
                        mLoading.setVisibility(View.GONE);

                        // Shows the photo with the direction's slide, then preloads the next one.
                        completeImageViewDispAndNextDownload(completeImageView, nextImageView);
                    }

                    @Override
                    public void onError(Exception e) {
                        //ダウンロードできなかった場合の処理
                        mNextState = NEXT_FLG_INCOMPLETE;
                        isOperation = true;              //操作フラグを正常に戻しておく
                        mLoading.setVisibility(View.GONE);
                        showGetPhotoError();
                    }
                });
    }

    /**
     * mImageView1に現在の写真を表示する。
     */
    private void setImageView1() {

        // Posted to the main looper because this is first called from the OkHttp callback thread.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {

                //写真のダウンロード状況を確認し、未完了の場合はダウンロードを行う。
                if (mPreNextListNo == mListNo) {
                    //ダウンロード済みの場合
                    if (mNextState == NEXT_FLG_COMPLETE) {
                        completeImageViewDispAndNextDownload(mImageView1, mImageView2);
                    } else if (mNextState == NEXT_FLG_DOWNLOADING) {
                        //ダウンロード中の場合は完了後に表示する。
                        isDispAfterDownLoad = true;
                    } else {
                        //ダウンロード未完了の場合
                        incompleteImageViewDispAndNextDownload(mImageView1, mImageView2);
                    }
                } else {
                    //遷移元から指定された場合は必ずこっちに来る。
                    incompleteImageViewDispAndNextDownload(mImageView1, mImageView2);
                }
            }
        });
    }

    private void setImageView2() {

        // Same decision as setImageView1 with the two views' roles reversed.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {

                //ダウンロードが完了しているかどうか
                if (mPreNextListNo == mListNo) {
                    //ダウンロード済みの場合
                    if (mNextState == NEXT_FLG_COMPLETE) {
                        completeImageViewDispAndNextDownload(mImageView2, mImageView1);
                    } else if (mNextState == NEXT_FLG_DOWNLOADING) {
                        //ダウンロード中の場合は完了後に表示する。
                        isDispAfterDownLoad = true;
                    } else {
                        //ダウンロード未完了の場合
                        incompleteImageViewDispAndNextDownload(mImageView2, mImageView1);
                    }
                } else {
                    //遷移元から指定された場合は必ずこっちに来る。
                    incompleteImageViewDispAndNextDownload(mImageView2, mImageView1);
                }
            }
        });
    }

    /**
     * Call, read and connect timeouts are each 10 seconds, so a stalled request ends in onFailure.
     */
    private OkHttpClient getHttpClient() {
        return new OkHttpClient().newBuilder()
                .callTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
    }

    private Request createGetRequest(String url) {
        return new Request.Builder()
                .url(url)
                .get()
                .build();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //キー押下時の動作
        if (event.getAction() == KeyEvent.ACTION_UP) {

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra(MainActivity.NONE_LOAD, true);
                    startActivity(intent);
                    // Returns before super, so the default back handling does not run; this
                    // activity ends through onPause once MainActivity appears.
                    return false;
                case KeyEvent.KEYCODE_DPAD_LEFT:

                    //現在の画像取得が完了しているかどうか
                    if (isOperation && mList.size() >= 2) {

                        isOperation = false;
                        mSlideFlg = OPERATION_LEFT;

                        // Steps back with wrap-around: with 3 photos, index 0 becomes 2.
                        if (mListNo > 0) {
                            mListNo = mListNo - 1;
                        } else {
                            mListNo = mList.size() - 1;
                        }

                        // The next preload follows the key's direction; at index 2 moving left,
                        // index 1 is preloaded.
                        setNextListNo(mListNo, -1);
                        selectImage();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:

                    //現在の画像取得が完了しているかどうか
                    if (isOperation && mList.size() >= 2) {

                        isOperation = false;
                        mSlideFlg = OPERATION_RIGHT;

                        // Steps forward with wrap-around: with 3 photos, index 2 becomes 0.
                        if (mListNo < mList.size()-1){
                            mListNo = mListNo + 1;
                        } else {
                            mListNo = 0;
                        }

                        setNextListNo(mListNo, 1);
                        selectImage();
                    }
                    break;
                default:
                    break;
            }
        }
        // Key releases are also passed to the superclass, except for the back key.
        return super.dispatchKeyEvent(event);
    }

    private void selectImage() {
        // Loads into whichever view is not showing, so the outgoing photo stays visible during the
        // slide.
        if (mNowImageViewId != mImageView1.getId()) {
            setImageView1();
        } else {
            setImageView2();
        }
    }

    /**
     * Sets mNextListNo to listNo + offset with wrap-around; with 3 photos, (2, +1) gives 0 and (0,
     * -1) gives 2, and with 1 photo the next index is the current one.
     */
    private void setNextListNo(int listNo, int offset) {
        mListNo = listNo;
        mNextListNo = mListNo + offset;

        if (mNextListNo > mList.size() - 1) {
            mNextListNo = 0;
        }
        if (mNextListNo < 0) {
            mNextListNo = mList.size() - 1;
        }

    }

    private void showTitle(String text, String textColor, String backColor) {
        // Cancels and hides first, so each call restarts the title fade from the beginning.
        mTitleAnim.cancel();
        mTitleTextView.setVisibility(View.INVISIBLE);

        // 文言が設定されていなければタイトル非表示
        if (StringUtils.isEmpty(text)) {
            return;
        }

        // 色指定解析
        int titleColor = Color.WHITE;
        try {
            titleColor = Color.parseColor(textColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Default background is partly transparent black, used when backColor does not parse.
        int titleBackColor = Color.parseColor("#B2000000");

        try {
            titleBackColor = Color.parseColor(backColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 表示
        try {
            mTitleTextView.setTextColor(titleColor);
            mTitleTextView.setBackgroundColor(titleBackColor);
            mTitleTextView.setText(text);

            mTitleTextView.setVisibility(View.VISIBLE);
            // The title fades in, holds and fades out, then stays at alpha 0 while still VISIBLE.
            mTitleAnim.start();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // アニメーションの定義
    private void initAnim() {
        // 左矢印
        ObjectAnimator fadeInAnim = ObjectAnimator
                .ofFloat(mLeftArrowImage,  "alpha",  0.0f, 1.0f);
        fadeInAnim.setDuration(FADE_DURATION);

        ObjectAnimator pauseAnim = ObjectAnimator
                .ofFloat(mLeftArrowImage,  "alpha",  1.0f, 1.0f);
        pauseAnim.setDuration(PAUSE_DURATION);

        ObjectAnimator fadeOutAnim  = ObjectAnimator
                .ofFloat(mLeftArrowImage,  "alpha",  1.0f, 0.0f);
        fadeOutAnim.setDuration(FADE_DURATION);

        mLeftArrowAnim.playSequentially(fadeInAnim, pauseAnim, fadeOutAnim);

        // 右矢印
        fadeInAnim = ObjectAnimator
                .ofFloat(mRightArrowImage,  "alpha",  0.0f, 1.0f);
        fadeInAnim.setDuration(FADE_DURATION);

        pauseAnim = ObjectAnimator
                .ofFloat(mRightArrowImage,  "alpha",  1.0f, 1.0f);
        pauseAnim.setDuration(PAUSE_DURATION);

        fadeOutAnim  = ObjectAnimator
                .ofFloat(mRightArrowImage,  "alpha",  1.0f, 0.0f);
        fadeOutAnim.setDuration(FADE_DURATION);

        mRightArrowAnim.playSequentially(fadeInAnim, pauseAnim, fadeOutAnim);

        // タイトル
        fadeInAnim = ObjectAnimator
                .ofFloat(mTitleTextView,  "alpha",  0.0f, 1.0f);
        fadeInAnim.setDuration(FADE_DURATION);

        pauseAnim = ObjectAnimator
                .ofFloat(mTitleTextView,  "alpha",  1.0f, 1.0f);
        pauseAnim.setDuration(PAUSE_DURATION);

        fadeOutAnim  = ObjectAnimator
                .ofFloat(mTitleTextView,  "alpha",  1.0f, 0.0f);
        fadeOutAnim.setDuration(FADE_DURATION);

        mTitleAnim.playSequentially(fadeInAnim, pauseAnim, fadeOutAnim);
    }

    private void showArrow() {
        // 写真が1枚しかないときは矢印出さない
        if (mList.size() < 2) {
            return;
        }

        mLeftArrowImage.setVisibility(View.VISIBLE);
        mRightArrowImage.setVisibility(View.VISIBLE);

        // Cancelling before start restarts each arrow sequence from fade-in after every move.
        mLeftArrowAnim.cancel();
        mRightArrowAnim.cancel();

        mLeftArrowAnim.start();
        mRightArrowAnim.start();
    }

    /**
     * 文字列が/から始まっていたら削除して返却する。
     */
    private String checkSeparate(String str) {
        String separate = "/";
        // Removes only one leading "/": "/a/b.jpg" becomes "a/b.jpg", and "//b.jpg" becomes
        // "/b.jpg".
        if (str.startsWith(separate)) {
            return str.substring(1, str.length());
        } else {
            return str;
        }
    }

    /**
     * 画像の表示非表示を行う
     * @param inImageView    アニメーションを適応する画像のImageView
     * @param outImageView    非表示にする画像のImageView
     */
    private void leftAnimation(ImageView inImageView, ImageView outImageView) {
        // Starts the outgoing view's slide and the incoming view's slide together; both use the
        // left-direction animation resources.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_left_disappear);
        outImageView.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.slide_left_appear);
        inImageView.startAnimation(anim);
    }

    private void rightAnimation(ImageView inImageView, ImageView outImageView) {

        // Same pairing as leftAnimation with the right-direction animation resources.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_right_disappear);
        outImageView.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.slide_right_appear);
        inImageView.startAnimation(anim);
    }

}
