/*
 * Shows a survey dialog holding a banner WebView, a three-by-three grid of genre checkboxes,
 * birth-year and prefecture spinners and three radio groups, and sends the answers through
 * SendData. onCreateView builds all of it: checkbox clicks record choices in the shared genreData,
 * and the send button reads the spinners and radio groups, turns them into integer codes, and
 * sends and opens the thanks dialog only when SendDataUtil accepts the answers. A page-load error
 * rolls back the dialog display count and replaces this dialog with an error dialog, while an SSL
 * error cancels the load and shows an alert over the survey.
 */
package jp.draratro.mybravia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.draratro.mybravia.ui.MyBraviaCustomSpinner;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.util.SendDataUtil;

/**
 * 年齢・性別等のDialogFragment
 */
public class QuestionDialogFragment extends DialogFragment {
    /**
     * Kept as fields because the send button's listener reads their selections long after
     * onCreateView returns.
     */
    Spinner birthSpinner;
    Spinner prefecturesSpinner;

    /**
     * Collects genre selections from every row's checkboxes and is handed whole to SendData on
     * send.
     */
    GenreData genreData = new GenreData();

    private Context mContext;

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

    public static QuestionDialogFragment newInstance() {
        return new QuestionDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Same window setup as the other dialogs: built from mContext, transparent background, no
        // title bar.
        Dialog dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));   //背景を透明にして四角い枠を消す
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // With a non-null container the two-argument inflate attaches the layout and returns the
        // container, so the lookups below search from there.
        final View view = inflater.inflate(R.layout.question_dialog, container);

        final WebView webView = (WebView) view.findViewById(R.id.infoWebViewFragment);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Rolls back the display count before dismissing, then shows the error dialog
                // through the same fragment manager.
                super.onReceivedError(view, errorCode, description, failingUrl);
                //ダイアログ表示回数のロールバックを行う
                ActivityUtil.dialogLastDisplayRollback(mContext);
                //エラーダイアログを表示
                dismiss();
                ErrorDialogFragment.newInstance().show(getFragmentManager(), "errorDialog");
            }

            @Override
            // SSLエラー発生時のハンドリング
            public void onReceivedSslError(WebView sslView, SslErrorHandler handler, SslError error) {
                // The load is cancelled rather than continued; the alert only offers a close
                // button and leaves the survey dialog open.
                handler.cancel();

                // アラートダイアログを構築
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage(R.string.err_ssl_message);
                alert.setPositiveButton(R.string.colse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ダイアログを閉じる
                        dialog.dismiss();
                    }
                });
                // 戻るキーを押下して戻った場合は単にダイアログを落とす
                alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Checking ACTION_UP closes the alert once per back press, and returning
                        // true consumes the key so it goes no further.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                // ダイアログ表示
                alert.create().show();
            }
        });

        //DialogBannerURLの呼び出し
        webView.loadUrl(Config.PROJECT_STAGE.getQuestionDialogBannerUrl());


        // ジャンル選択の子ビュー生成
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.genreList);
        // Builds three rows of three genres each; row i shows items 3i to 3i+2, e.g. row 1 shows
        // items 3, 4 and 5.
        for (int i = 0; i < 3; i++) {
            // Each row is a new inflation of the list layout, so the check_box ids repeat across
            // rows and are resolved within layoutView.
            View layoutView = inflater.inflate(R.layout.list, container);
            TextView item_listL = (TextView) layoutView.findViewById(R.id.TextViewL);
            TextView item_listCenter = (TextView) layoutView.findViewById(R.id.TextViewCenter);
            TextView item_listR = (TextView) layoutView.findViewById(R.id.TextViewR);
            // ジャンル名の設定

            if (i == 0) {
                item_listL.setText(genreData.getItem(0));
                item_listCenter.setText(genreData.getItem(1));
                item_listR.setText(genreData.getItem(2));
            } else if (i == 1) {
                item_listL.setText(genreData.getItem(3));
                item_listCenter.setText(genreData.getItem(4));
                item_listR.setText(genreData.getItem(5));
            } else {
                item_listL.setText(genreData.getItem(6));
                item_listCenter.setText(genreData.getItem(7));
                item_listR.setText(genreData.getItem(8));
            }

            final CheckBox checkBoxL = (CheckBox) layoutView.findViewById(R.id.check_boxL);
            final CheckBox checkBoxCenter = (CheckBox) layoutView.findViewById(R.id.check_boxCenter);
            final CheckBox checkBoxR = (CheckBox) layoutView.findViewById(R.id.check_boxR);
            // 先頭行の右チェックボックスの上方向フォーカス先を設定する
            if (i == 0) {
                checkBoxR.setNextFocusUpId(R.id.other_people_ans2);
            }

            // 左
            checkBoxL.setTag(genreData.getItemKey(i));
            // All three boxes in a row get the same tag, genreData.getItemKey(i); the column is
            // told apart only by which genreData method the listener calls.
            checkBoxL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBoxL.isChecked()) {
                        // 選択チェックボックスが選択された場合
                        CheckBox itemCheck = (CheckBox) v.findViewById(R.id.check_boxL);
                        genreData.setSelectedList(new Integer(itemCheck.getTag().toString()));
                    } else {
                        // 選択チェックボックスが選択解除された場合
                        CheckBox itemCheck = (CheckBox) v.findViewById(R.id.check_boxL);
                        genreData.removeSelectedList(new Integer(itemCheck.getTag().toString()));
                    }
                }
            });

            // 中
            checkBoxCenter.setTag(genreData.getItemKey(i));
            checkBoxCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBoxCenter.isChecked()) {
                        // 選択チェックボックスが選択された場合
                        CheckBox itemCheck = (CheckBox) v.findViewById(R.id.check_boxCenter);
                        // Centre column uses its own add and remove methods with the row's key.
                        genreData.setSelectedListCenter(new Integer(itemCheck.getTag().toString()));
                    } else {
                        // 選択チェックボックスが選択解除された場合
                        CheckBox itemCheck = (CheckBox) v.findViewById(R.id.check_boxCenter);
                        genreData.removeSelectedListCenter(new Integer(itemCheck.getTag().toString()));
                    }
                }
            });

            // 右
            checkBoxR.setTag(genreData.getItemKey(i));
            checkBoxR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBoxR.isChecked()) {
                        // 選択チェックボックスが選択された場合
                        CheckBox itemCheck = (CheckBox) v.findViewById(R.id.check_boxR);
                        // Right column likewise, via setSelectedRight and removeSelectedListRight.
                        genreData.setSelectedRight(new Integer(itemCheck.getTag().toString()));
                    } else {
                        // 選択チェックボックスが選択解除された場合
                        CheckBox itemCheck = (CheckBox) v.findViewById(R.id.check_boxR);
                        genreData.removeSelectedListRight(new Integer(itemCheck.getTag().toString()));
                    }
                }
            });

            // Appends the finished row under genreList in row order 0, 1, 2.
            layout.addView(layoutView);
        }


        // 年
        Calendar calendar = Calendar.getInstance();
        // The year list runs from 1900 through the current calendar year, one "年" entry per year.
        int nowYear = calendar.get(Calendar.YEAR);
        List<String> yearList = new ArrayList<>();
        // 1900年～ 今年の年代を追加
        for (int year = 1900; year <= nowYear; year++) {
            yearList.add(year + "年");
        }
        // The prompt is inserted at index 75, after the first 75 years counted from 1900, which
        // shifts every later year up by one, and "未回答" goes at the end; with N years the list
        // holds N+2 entries.
        yearList.add(75, "選択してください");
        yearList.add(yearList.size(), "未回答");

        String[] years = yearList.toArray(new String[0]);
        MyBraviaCustomSpinner adapter = ActivityUtil.createTopDropdownAdapter(mContext, years);

        birthSpinner = (Spinner) view.findViewById(R.id.birth_spinner);
        ActivityUtil.resizableView(mContext, birthSpinner, 150, 37);
        birthSpinner.setAdapter(adapter);

        //「選択してください」を初期選択にする
        birthSpinner.setSelection(75);
        // The listener does nothing; the chosen string is read only when the send button is
        // pressed.
        birthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // アンケート（任意）の都道府県の選択肢
        String[] prefecturesValue = getResources().getStringArray(R.array.prefectures);
        MyBraviaCustomSpinner prefecturesSpinnerAdapter = ActivityUtil.createTopDropdownAdapter(mContext, prefecturesValue);
        // Prefecture labels come from the prefectures array resource; the selection set below is
        // index 12, which the send handler maps to code -1.
        prefecturesSpinner = (Spinner) view.findViewById(R.id.prefecture_spinner);
        ActivityUtil.resizableView(mContext, prefecturesSpinner, 150, 37);
        prefecturesSpinner.setAdapter(prefecturesSpinnerAdapter);
        // 都道府県の初期選択位置を設定
        prefecturesSpinner.setSelection(12);
        prefecturesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //送信ボタン
        View bt = view.findViewById(R.id.sendBtn);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Current state from ActivityUtil, passed on to SendData unchanged.
                String state = ActivityUtil.getAvailState(mContext);
                // -1 means no button in the group is checked, distinct from Sex.NO_ANSWER (0).
                int sex = -1;

                RadioGroup rgp = (RadioGroup)view.findViewById(R.id.RadioGroup_sex);
                switch (rgp.getCheckedRadioButtonId()){
                    case R.id.sex_Male:
                        sex = Sex.MALE;
                        break;
                    case R.id.sex_Female:
                        sex = Sex.FEMALE;
                        break;
                    case R.id.sex_noAnswer:
                        sex = Sex.NO_ANSWER;
                        break;
                    default:
                        sex = -1;
                        break;
                }

                // 生年月日
                String birthYear = (String) birthSpinner.getSelectedItem();

                // The spinner index is made 1-based and then remapped: index 12 becomes 13 and
                // then -1, later entries close the gap (index 13 → 14 → 13, index 47 → 48 → 47),
                // and earlier ones keep their 1-based value.
                int stateprefecturesSelectedItemPosition = prefecturesSpinner.getSelectedItemPosition() + 1;
                int stateprefecturesSelectedInt;
                // 13番目の項目は-1とし、それ以降の項目は1つ前の番号に詰める
                if (stateprefecturesSelectedItemPosition == 13) {
                    stateprefecturesSelectedInt = -1;
                } else if (13 < stateprefecturesSelectedItemPosition) {
                    stateprefecturesSelectedInt = stateprefecturesSelectedItemPosition - 1;
                } else {
                    stateprefecturesSelectedInt = stateprefecturesSelectedItemPosition;
                }
                // 都道府県の未回答は0にする
                if (stateprefecturesSelectedInt > 47) {
                    // Any code still above 47 becomes 0, e.g. index 48 → 49 → 48 → 0.
                    stateprefecturesSelectedInt = 0;
                }

                // 家族構成
                int familyConfiguration = -1;
                // Family code is -1 when nothing is checked, otherwise the matching Family
                // constant.
                RadioGroup familyGroup = (RadioGroup)view.findViewById(R.id.RadioGroup_family);
                switch (familyGroup.getCheckedRadioButtonId()) {
                    case R.id.family_married_no_child:
                        familyConfiguration = Family.MARRIED_NO_CHILD;
                        break;
                    case R.id.family_married_child:
                        familyConfiguration = Family.MARRIED_CHILD;
                        break;
                    case R.id.family_unmarried:
                        familyConfiguration = Family.UNMARRIED;
                        break;
                    case R.id.family_noAnswer:
                        familyConfiguration = Family.NO_ANSWER;
                        break;
                    default:
                        familyConfiguration = -1;
                        break;
                }

                // 他に家族が同居
                int otherPeople = -1;
                // Same scheme for the other-people group, with -1 for no selection.
                RadioGroup otherPeopleGroup = (RadioGroup)view.findViewById(R.id.RadioGroup_other_people);
                switch (otherPeopleGroup.getCheckedRadioButtonId()) {
                    case R.id.other_people_ans0:
                        otherPeople = OtherPeople.NO_ANSWER;
                        break;
                    case R.id.other_people_ans1:
                        otherPeople = OtherPeople.ONLY_ONE;
                        break;
                    case R.id.other_people_ans2:
                        otherPeople = OtherPeople.ALL_FAMILY;
                        break;
                    default:
                        otherPeople = -1;
                        break;
                }

                // お答えいただいた情報の設定
                // すべての項目が選択されたかをチェックする
                if (SendDataUtil.isAnswerSettingInformation(
                        birthYear, stateprefecturesSelectedInt, sex,
                        familyConfiguration, otherPeople)) {

                    // Sent only after SendDataUtil accepts the birth-year string and the four
                    // integer codes.
                    SendData sendData = new SendData();
                    sendData.sendData(
                            mContext,
                            state,
                            sex,
                            birthYear,
                            stateprefecturesSelectedInt,
                            familyConfiguration,
                            otherPeople,
                            genreData);

                    // This dialog is dismissed first, then the thanks dialog is shown through the
                    // same fragment manager.
                    dismiss();
                    ThanksDialogFragment.newInstance().show(getFragmentManager(), "thanksDialog");
                } else {
                    // Validation failed: a toast asks for every item and the dialog stays open
                    // with its answers intact.
                    Toast.makeText(mContext, "各項目を選択してください", Toast.LENGTH_SHORT).show();
                }
            }
        });

        View cancelBtn = view.findViewById(R.id.sendCancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without sending; genre choices held in genreData are not sent.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Same 80%-by-90% window sizing as the opt-out dialog, done once the dialog exists.
        int width = (int)(metrics.widthPixels * 0.80);
        int height = (int)(metrics.heightPixels * 0.90);

        layoutParams.width = width;
        layoutParams.height = height;

        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * 性別の定数
     */
    public static final class Sex{
        /**
         * Codes sent for the sex answer; 0 is an explicit "no answer" and -1 (an unchecked group)
         * is not a constant here.
         */
        static final int MALE = 1;
        static final int FEMALE = 2;
        static final int NO_ANSWER = 0;
    }




    /**
     * 家族構成の定数
     */
    public static final class Family {
        /**
         * Family-composition codes, with 0 for an explicit "no answer".
         */
        static final int MARRIED_NO_CHILD = 1;
        static final int MARRIED_CHILD = 2;
        static final int UNMARRIED = 3;
        static final int NO_ANSWER = 0;
    }

    /**
     * 他に家族が同居定数
     */
    public static final class OtherPeople{
        /**
         * Codes for whether others live in the household, with 0 for "no answer".
         */
        static final int ONLY_ONE = 1;
        static final int ALL_FAMILY = 2;
        static final int NO_ANSWER = 0;
    }
}
