/*
 * Shows the security notice page whose URL is read from the SecurityConcernUrl argument, so the
 * arguments must be set before it is shown. Both buttons dismiss the dialog and then report the
 * answer to the host, which must be an EulaActivity for the cast to succeed.
 */
package jp.draratro.mybravia.eula;

import jp.draratro.mybravia.R;
import jp.draratro.mybravia.WebDialogFragment;

/**
 * セキュリティ上の注意を表示するダイアログ。同意で「0」、終了で「1」をEulaActivityに返す。
 */
public class SecurityConcernDialogFragment extends WebDialogFragment {

    public static SecurityConcernDialogFragment newInstance() {
        return new SecurityConcernDialogFragment();
    }

    @Override
    protected String getUrl() {
        return getArguments().getString("SecurityConcernUrl");
    }

    @Override
    protected int getButtonText() {
        return R.string.yes;
    }

    @Override
    protected void onButtonClick() {
        dismiss();
        ((EulaActivity) getActivity()).handleSecurityConcernAnswer("0");
    }

    @Override
    protected int getSecondButtonText() {
        return R.string.no;
    }

    @Override
    protected void onSecondButtonClick() {
        dismiss();
        ((EulaActivity) getActivity()).handleSecurityConcernAnswer("1");
    }
}
