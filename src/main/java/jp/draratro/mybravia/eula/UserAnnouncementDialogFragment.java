/*
 * Announcement page in the shared web dialog, driven by the UserAnnouncementUrl and
 * UserAnnouncementType arguments; the one button dismisses the dialog and passes the type string
 * unchanged to the host EulaActivity.
 */
package jp.draratro.mybravia.eula;

import jp.draratro.mybravia.R;
import jp.draratro.mybravia.WebDialogFragment;

/**
 * ユーザーへのお知らせを表示するダイアログ。種別「1」はOKで先へ進み（「1」を返す）、
 * 種別「2」は閉じるとアプリを終了する（種別をそのまま返す）。
 */
public class UserAnnouncementDialogFragment extends WebDialogFragment {

    public static UserAnnouncementDialogFragment newInstance() {
        return new UserAnnouncementDialogFragment();
    }

    @Override
    protected String getUrl() {
        return getArguments().getString("UserAnnouncementUrl");
    }

    @Override
    protected int getButtonText() {
        // Only the exact string "1" gets the OK label; any other type, null included, gets
        // R.string.colse.
        return "1".equals(getArguments().getString("UserAnnouncementType")) ? R.string.ok : R.string.colse;
    }

    @Override
    protected void onButtonClick() {
        dismiss();
        ((EulaActivity) getActivity()).handleUserAnnouncementAnswer(getArguments().getString("UserAnnouncementType"));
    }
}
