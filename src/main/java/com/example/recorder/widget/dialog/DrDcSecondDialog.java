/*
 * Bottom sheet with a close button and six numbered options, each routed to its own
 * DrDcSecondListener callback before the dialog dismisses. Click listeners are attached once, when
 * the layout is first inflated into contentView. onStart sizes the window to full display width
 * and wrapped height, anchors it at the bottom over a transparent background, and allows
 * cancelling. showWith shows it under a fixed tag.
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
import androidx.fragment.app.FragmentManager;

import common.app.base.util.ScreenUtils;

import com.example.recorder.R;

public class DrDcSecondDialog extends DialogFragment implements View.OnClickListener {
    public DrDcSecondListener listener;
    public View contentView;
    public boolean enabled = true;

    public interface DrDcSecondListener {
        void close();

        void onZeroClick();

        void onFirstClick();

        void onTwoClick();

        void onThirdClick();

        void onFourthClick();

        void onFifthClick();
    }

    public static DrDcSecondDialog newInstance() {
        return new DrDcSecondDialog();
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
            contentView = inflater.inflate(R.layout.dialog_drdc, container, false);
            setupViews();
        }
        return contentView;
    }

    /**
     * Seven views share this class as their click handler, and onClick tells them apart by view
     * id.
     */
    private void setupViews() {
        //设置监听器
        contentView.findViewById(R.id.v_zero).setOnClickListener(this);
        contentView.findViewById(R.id.tv_close).setOnClickListener(this);
        contentView.findViewById(R.id.v_first).setOnClickListener(this);
        contentView.findViewById(R.id.v_two).setOnClickListener(this);
        contentView.findViewById(R.id.v_third).setOnClickListener(this);
        contentView.findViewById(R.id.v_four).setOnClickListener(this);
        contentView.findViewById(R.id.v_five).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            // With both flags set, back press and outside touch each close the sheet without
            // calling any listener method.
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            DisplayMetrics dm = ScreenUtils.getDisplayMetrics(getActivity());
            window.setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Ids and callbacks pair up in order: v_zero to onZeroClick, v_first to onFirstClick, and
        // so on to v_five and onFifthClick.
        switch (viewId) {
            case R.id.tv_close:
                if (listener != null) {
                    listener.close();
                }
                break;

            case R.id.v_zero:
                if (listener != null) {
                    listener.onZeroClick();
                }
                break;

            case R.id.v_first:
                if (listener != null) {
                    listener.onFirstClick();
                }
                break;

            case R.id.v_two:
                if (listener != null) {
                    listener.onTwoClick();
                }
                break;

            case R.id.v_third:
                if (listener != null) {
                    listener.onThirdClick();
                }
                break;
            case R.id.v_four:
                if (listener != null) {
                    listener.onFourthClick();
                }
                break;
            case R.id.v_five:
                if (listener != null) {
                    listener.onFifthClick();
                }
                break;
        }
        // Every click ends here, so each listener callback runs while the dialog is still showing.
        dismiss();
    }

    public void setListener(DrDcSecondListener listener) {
        this.listener = listener;
    }

    /**
     * 展示窗口
     *
     * @param fm 管理器
     */
    public void showWith(FragmentManager fm) {
        show(fm, "tag");
    }

    public void setOptionEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
