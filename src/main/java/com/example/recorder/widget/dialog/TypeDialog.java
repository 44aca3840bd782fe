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
 * Bottom sheet that picks the recording format. Each row calls the listener, if one is set, and
 * then closes the sheet.
 */
public class TypeDialog extends DialogFragment implements View.OnClickListener {
    public View contentView;
    public TypeListener listener;

    public interface TypeListener {
        void selectAac();

        void selectM4a();

        void selectMp3();

        void selectWav();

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
            contentView = inflater.inflate(R.layout.dialog_recorder_type, container, false);
            for (int id : new int[]{R.id.v_aac, R.id.v_m4a, R.id.v_mp3, R.id.v_wav, R.id.tv_close}) {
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
                case R.id.v_aac:
                    listener.selectAac();
                    break;
                case R.id.v_m4a:
                    listener.selectM4a();
                    break;
                case R.id.v_mp3:
                    listener.selectMp3();
                    break;
                case R.id.v_wav:
                    listener.selectWav();
                    break;
                case R.id.tv_close:
                    listener.close();
                    break;
            }
        }
        dismiss();
    }

    public void setListener(TypeListener listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager fm) {
        show(fm, "tag");
    }
}
