/*
 * Shows a menu dialog with buttons that open the dialogs named availDialog, questionDialog and
 * noticeSettingDialog, plus a close button. onCreateDialog builds an untitled Dialog with a
 * transparent background from the context saved in onAttach. onCreateView inflates the buttons and
 * focuses the first one. onActivityCreated then sizes the window to a share of the screen. The
 * question dialog opens only when the stored usage state is "0".
 */
package jp.draratro.mybravia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ImageButton;
import android.widget.Toast;

import jp.draratro.mybravia.util.ActivityUtil;

public class MenuDialogFragment extends DialogFragment {

    private ImageButton availchgBtn;

    /**
     * Must be set by onAttach before onCreateDialog, which builds the Dialog with it.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mContext = activity;
        }
    }

    public static MenuDialogFragment newInstance() {
        return new MenuDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The title feature is removed right after creation, before any content is set, as
        // requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Digit 1 on key down closes the menu. Every other key returns false and gets the
                // default handling, including BACK.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_1:
                            MenuDialogFragment.this.dismiss();
                            return true;
                    }
                }
                return false;
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_dialog, container);

        availchgBtn = (ImageButton) view.findViewById(R.id.availChgBtn);
        // Focus starts on this button, so key navigation begins here.
        availchgBtn.setFocusable(true);
        availchgBtn.requestFocus();

        view.findViewById(R.id.availChgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.openDialog(getActivity(), "availDialog", true);
                // After the avail dialog opens, the first-open dialog count is set to 1 and the
                // menu closes.
                ActivityUtil.setFirstOpenDialogCount(getActivity().getApplicationContext(), 1);
                dismiss();
            }
        });

        view.findViewById(R.id.questionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written as "0".equals so a null stored state shows the toast instead of
                // throwing. Any value but "0" gets the toast asking for consent to the terms of
                // use.
                if ("0".equals(ActivityUtil.getAvailState(mContext))) {
                    // 質問状ダイアログ表示
                    ActivityUtil.openDialog(getActivity(), "questionDialog", true);
                    ActivityUtil.setFirstOpenDialogCount(getActivity().getApplicationContext(), 1);
                    dismiss();
                } else {
                    Toast.makeText(mContext, "利用規約の同意が必要です。", Toast.LENGTH_SHORT).show();
                }
            }
        });

        view.findViewById(R.id.noticeSettingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other dialog buttons, this one leaves the menu open.
                ActivityUtil.openDialog(getActivity(), "noticeSettingDialog", true);
            }
        });

        view.findViewById(R.id.menuClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuDialogFragment.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog d = getDialog();
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // For example, a 1920 by 1080 screen gives a 1536 by 972 window; the casts drop any
        // fraction.
        int width = (int)(metrics.widthPixels * 0.8);
        int height = (int)(metrics.heightPixels * 0.9);

        lp.width = width;
        lp.height = height;

        d.getWindow().setAttributes(lp);

    }
}
