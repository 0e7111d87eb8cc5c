/*
 * Thank-you page in the shared web dialog, loaded from the current Config stage's URL; its one
 * button, labelled R.string.colse, only dismisses it.
 */
package jp.draratro.mybravia;

/**
 * アンケート送信後のお礼ダイアログ。
 */
public class ThanksDialogFragment extends WebDialogFragment {

    public static ThanksDialogFragment newInstance() {
        return new ThanksDialogFragment();
    }

    @Override
    protected String getUrl() {
        return Config.PROJECT_STAGE.getThanksDialogUrl();
    }

    @Override
    protected int getButtonText() {
        return R.string.colse;
    }

    @Override
    protected void onButtonClick() {
        dismiss();
    }
}
