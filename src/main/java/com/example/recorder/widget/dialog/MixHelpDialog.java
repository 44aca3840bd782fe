/*
 * Centred help dialog with two buttons, routed to MixHelpListener's show and onDeleteAdClick, each
 * followed by dismissal. The layout is inflated once and cached in contentView. On a later show
 * the cached view is first detached from its old parent. The window spans the display width, wraps
 * its height, has a transparent background and closes on outside touch.
 */
package com.example.recorder.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import common.app.base.util.ScreenUtils;

import com.example.recorder.R;

public class MixHelpDialog extends DialogFragment implements View.OnClickListener {
    /**
     * May stay null; both buttons then only dismiss the dialog.
     */
    public MixHelpListener listener;
    public View contentView;

    public interface MixHelpListener {
        void show();

        void onDeleteAdClick();
    }

    public static MixHelpDialog newInstance() {
        return new MixHelpDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.NormalDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.dialog_mix_help, container, false);
            setupViews();
        } else if (contentView.getParent() != null) {
            // Shown again: the view leaves the earlier dialog's window before it joins the new one.
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    private void setupViews() {
        //设置监听器
        contentView.findViewById(R.id.tv_show).setOnClickListener(this);
        contentView.findViewById(R.id.tv_del_ad).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Outside touches close the dialog without calling either listener method.
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            DisplayMetrics dm = ScreenUtils.getDisplayMetrics(getActivity());
            window.setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centred in the window rather than anchored at the bottom like the sheet dialogs.
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Dismissal sits inside each case, so taps from any other view do not close the dialog.
        switch (viewId) {
            case R.id.tv_show:
                if (listener != null) {
                    listener.show();
                }
                dismiss();
                break;

            case R.id.tv_del_ad:
                if (listener != null) {
                    listener.onDeleteAdClick();
                }
                dismiss();
                break;
        }
    }

    public void setListener(MixHelpListener listener) {
        this.listener = listener;
    }
}
