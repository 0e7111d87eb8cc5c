/*
 * First-run intro page in the shared web dialog: the URL comes from the current Config stage, and
 * its single button, labelled next, opens the dialog tagged availDialog through ActivityUtil
 * before dismissing this one.
 */
package jp.draratro.mybravia;

import jp.draratro.mybravia.util.ActivityUtil;

/**
 * 初回起動時の紹介ダイアログ。次へで利用規約（Avail）ダイアログを表示する。
 */
public class IntroDialogFragment extends WebDialogFragment {

    public static IntroDialogFragment newInstance() {
        return new IntroDialogFragment();
    }

    @Override
    protected String getUrl() {
        return Config.PROJECT_STAGE.getIntroDialogUrl();
    }

    @Override
    protected int getButtonText() {
        return R.string.next;
    }

    @Override
    protected void onButtonClick() {
        ActivityUtil.openDialog(getActivity(), "availDialog", false);
        dismiss();
    }
}
