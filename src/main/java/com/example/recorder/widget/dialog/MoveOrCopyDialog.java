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
 * Bottom sheet asking whether to copy or move a recording into the chosen folder. Each option
 * calls the listener, if one is set, and then closes the sheet.
 */
public class MoveOrCopyDialog extends DialogFragment implements View.OnClickListener {
    public View contentView;
    public MoveOrCopyListener listener;

    public interface MoveOrCopyListener {
        void copy();

        void move();

        void close();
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
            contentView = inflater.inflate(R.layout.dialog_move_copy, container, false);
            for (int id : new int[]{R.id.v_copy, R.id.v_move, R.id.tv_close}) {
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
                case R.id.v_copy:
                    listener.copy();
                    break;
                case R.id.v_move:
                    listener.move();
                    break;
                case R.id.tv_close:
                    listener.close();
                    break;
            }
        }
        dismiss();
    }

    public void setListener(MoveOrCopyListener listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager fm) {
        show(fm, "tag");
    }
}
