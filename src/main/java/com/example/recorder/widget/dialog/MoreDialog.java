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

/**
 * Bottom sheet of actions on one recording. Each option calls the listener, if one is set, and
 * then closes the sheet.
 */
public class MoreDialog extends DialogFragment implements View.OnClickListener {
    public View contentView;
    public MoreActionListener listener;

    public interface MoreActionListener {
        void edit();

        void mixSplice();

        void moveCopy();

        void convertFormat();

        void share();

        void copy();

        void close();
    }

    public static MoreDialog newInstance() {
        return new MoreDialog();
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
            contentView = inflater.inflate(R.layout.dialog_more, container, false);
            for (int id : new int[]{R.id.tv_close, R.id.v_edit, R.id.v_mix, R.id.v_move, R.id.v_convert, R.id.v_share, R.id.v_copy}) {
                contentView.findViewById(id).setOnClickListener(this);
            }
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            DisplayMetrics dm = ScreenUtils.getDisplayMetrics(getActivity());
            window.setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.v_edit:
                    listener.edit();
                    break;
                case R.id.v_mix:
                    listener.mixSplice();
                    break;
                case R.id.v_move:
                    listener.moveCopy();
                    break;
                case R.id.v_convert:
                    listener.convertFormat();
                    break;
                case R.id.v_share:
                    listener.share();
                    break;
                case R.id.v_copy:
                    listener.copy();
                    break;
                case R.id.tv_close:
                    listener.close();
                    break;
            }
        }
        dismiss();
    }

    public void setListener(MoreActionListener listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager fm) {
        show(fm, "tag");
    }
}
