/*
 * Bottom sheet for picking an output format other than the current one. Four format names are
 * known: the current one is dropped and the other three fill the three option views in fixed
 * order. A tap passes the chosen name, converted to a lowercase extension, to the matching
 * ChangeDialogListener callback, and then the dialog dismisses. Labels are filled only when the
 * layout is first inflated, so setCurrentType must be called before the first show.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import common.app.base.util.ScreenUtils;

import com.example.recorder.R;

import java.util.ArrayList;
import java.util.List;

public class ChangeDialog extends DialogFragment implements View.OnClickListener {
    public ChangeDialogListener listener;
    public TextView typeOneView;
    public TextView typeTwoView;
    public TextView typeThreeView;
    public View contentView;
    public boolean enabled = true;
    /**
     * Holds the three option views in the order their labels are taken from typeNames.
     */
    public List<TextView> typeViews = new ArrayList<>();
    public List<String> typeNames = new ArrayList<>();
    /**
     * Kept in uppercase. With this default, WAV is excluded and the labels read MP3, AAC, M4A.
     */
    public String currentType = "WAV";

    public static ChangeDialog newInstance() {
        return new ChangeDialog();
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
            contentView = inflater.inflate(R.layout.dialog_type_change, container, false);
            setupViews();
        } else if (contentView.getParent() != null) {
            // Shown again: the view leaves the earlier dialog's window before it joins the new one.
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    private void setupViews() {
        typeOneView = contentView.findViewById(R.id.tv_one_type);
        typeTwoView = contentView.findViewById(R.id.tv_two_type);
        typeThreeView = contentView.findViewById(R.id.tv_third_type);
        typeViews.add(typeOneView);
        typeViews.add(typeTwoView);
        typeViews.add(typeThreeView);
        typeNames.add("MP3");
        typeNames.add("WAV");
        typeNames.add("AAC");
        typeNames.add("M4A");

        //设置监听器
        contentView.findViewById(R.id.tv_close).setOnClickListener(this);
        contentView.findViewById(R.id.v_one_type).setOnClickListener(this);
        contentView.findViewById(R.id.v_two_type).setOnClickListener(this);
        contentView.findViewById(R.id.v_third_type).setOnClickListener(this);

        // Removing by value leaves three names for three views; with currentType MP3 the labels
        // become WAV, AAC, M4A. If currentType matches none of the four, nothing is removed and
        // the first three, MP3, WAV, AAC, are shown.
        typeNames.remove(currentType);

        // The bound is the view count of three, so typeNames only needs at least three entries,
        // never exactly three.
        for (int index = 0; index < typeViews.size(); index++) {
            typeViews.get(index).setText(typeNames.get(index));
        }
    }

    /**
     * Maps the four exact lowercase extensions to uppercase. Any other string, including mixed
     * case such as Mp3, passes through unchanged and will then not match a name in setupViews.
     */
    private void normalizeType() {
        if (currentType.equals("mp3")) {
            currentType = "MP3";
        } else if (currentType.equals("wav")) {
            currentType = "WAV";
        } else if (currentType.equals("aac")) {
            currentType = "AAC";
        } else if (currentType.equals("m4a")) {
            currentType = "M4A";
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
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
        switch (viewId) {
            case R.id.tv_close:
                if (listener != null) {
                    listener.close();
                }
                break;
            case R.id.v_one_type:
                if (listener != null) {
                    // The visible label is converted back to an extension, so listeners receive
                    // mp3 rather than MP3.
                    listener.onOneTypeSelected(toFileExtension(typeOneView.getText().toString()));
                }
                break;
            case R.id.v_two_type:
                if (listener != null) {
                    listener.onTwoTypeSelected(toFileExtension(typeTwoView.getText().toString()));
                }
                break;
            case R.id.v_third_type:
                if (listener != null) {
                    listener.onThirdTypeSelected(toFileExtension(typeThreeView.getText().toString()));
                }
                break;
        }
        // Dismisses after every click, whether or not a case matched, and after the listener has
        // been called.
        dismiss();
    }

    public void setListener(ChangeDialogListener listener) {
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

    /**
     * Inverse of normalizeType for the four known names; any other text is returned as given.
     */
    private String toFileExtension(String typeString) {
        if (typeString.equals("MP3")) {
            typeString = "mp3";
        } else if (typeString.equals("WAV")) {
            typeString = "wav";
        } else if (typeString.equals("AAC")) {
            typeString = "aac";
        } else if (typeString.equals("M4A")) {
            typeString = "m4a";
        }
        return typeString;
    }


    public void setCurrentType(String currentType) {
        this.currentType = currentType;
        normalizeType();
    }

    public interface ChangeDialogListener {
        void close();

        void onOneTypeSelected(String type);

        void onTwoTypeSelected(String type);

        void onThirdTypeSelected(String type);
    }
}
