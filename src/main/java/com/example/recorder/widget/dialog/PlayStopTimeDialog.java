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
 * Bottom sheet of sleep-timer lengths: 5, 10, 30, 45 and 60 minutes. selectThirtyFive is the 45
 * minute row, as PlayFragment maps it. Each row calls the listener, if one is set, and then closes.
 */
public class PlayStopTimeDialog extends DialogFragment implements View.OnClickListener {
    public View contentView;
    public StopTimeListener listener;

    public interface StopTimeListener {
        void selectFive();

        void selectTen();

        void selectThirty();

        void selectThirtyFive();

        void selectSixty();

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
            contentView = inflater.inflate(R.layout.dialog_stop_time, container, false);
            for (int id : new int[]{R.id.v_five, R.id.v_ten, R.id.v_thirty, R.id.v_forty_five, R.id.v_sixty, R.id.tv_close}) {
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
                case R.id.v_five:
                    listener.selectFive();
                    break;
                case R.id.v_ten:
                    listener.selectTen();
                    break;
                case R.id.v_thirty:
                    listener.selectThirty();
                    break;
                case R.id.v_forty_five:
                    listener.selectThirtyFive();
                    break;
                case R.id.v_sixty:
                    listener.selectSixty();
                    break;
                case R.id.tv_close:
                    listener.close();
                    break;
            }
        }
        dismiss();
    }

    public void setListener(StopTimeListener listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager fm) {
        show(fm, "tag");
    }
}
