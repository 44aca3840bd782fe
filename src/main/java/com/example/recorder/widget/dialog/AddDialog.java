/*
 * Bottom sheet that offers close, import, folder and record actions. Each tap is passed to an
 * AddDialogListener, and then the dialog dismisses itself. The layout is inflated once per
 * instance and kept in contentView, so a later show reuses the same view tree and the folder row's
 * visibility chosen at that first inflation. onStart sizes the window on every start and hooks
 * dismissal, so the listener hears onDialogDismiss however the dialog closes. Call setListener and
 * setShowFolder before the first show.
 */
package com.example.recorder.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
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

public class AddDialog extends DialogFragment implements View.OnClickListener {
    public View contentView;
    public AddDialogListener listener;
    /**
     * Read only in setupViews, which runs once per instance, so the value must be set before the
     * dialog is first shown.
     */
    public boolean showFolder = true;

    public interface AddDialogListener {
        void close();

        void onRecorderClick();

        void onImportClick();

        void onFolderClick();

        void onDialogDismiss();
    }

    public static AddDialog newInstance() {
        return new AddDialog();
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
            contentView = inflater.inflate(R.layout.dialog_add, container, false);
            setupViews();
        } else if (contentView.getParent() != null) {
            // Shown again: the view leaves the earlier dialog's window before it joins the new one.
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    private void setupViews() {
        //设置监听器
        contentView.findViewById(R.id.tv_close).setOnClickListener(this);
        contentView.findViewById(R.id.v_daoru).setOnClickListener(this);
        contentView.findViewById(R.id.v_folder).setOnClickListener(this);
        contentView.findViewById(R.id.v_recorder).setOnClickListener(this);
        //设置显示
        if (showFolder) {
            contentView.findViewById(R.id.v_folder).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.vt_folder).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.v_folder).setVisibility(View.GONE);
            contentView.findViewById(R.id.vt_folder).setVisibility(View.GONE);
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
            // Width is the full display width in pixels from ScreenUtils. Height wraps the layout,
            // so the sheet is only as tall as its content.
            DisplayMetrics dm = ScreenUtils.getDisplayMetrics(getActivity());
            window.setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            // A transparent window background lets the layout's own background show at the edges
            // instead of the default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            //设置监听器
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AddDialog.this.onDismiss(dialog);
                    if (getListener(AddDialog.this) != null) {
                        getListener(AddDialog.this).onDialogDismiss();
                    }
                }
            });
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
            case R.id.v_daoru:
                if (listener != null) {
                    listener.onImportClick();
                }
                break;
            case R.id.v_folder:
                if (listener != null) {
                    listener.onFolderClick();
                }
                break;
            case R.id.v_recorder:
                if (listener != null) {
                    listener.onRecorderClick();
                }
                break;
        }
        // This runs for every click, including ids matched by no case, and only after the listener
        // call. The dismissal also fires onDialogDismiss through the handler set in onStart, so a
        // button tap yields two callbacks.
        dismiss();
    }

    public void setListener(AddDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Static accessor used by the anonymous dismiss handler. It returns whichever listener is set
     * at the moment of dismissal, possibly null.
     */
    public static AddDialogListener getListener(AddDialog dialog) {
        return dialog.listener;
    }


    public void showWith(FragmentManager fm) {
        // Every instance is shown under the same fragment tag.
        show(fm, "tag");
    }

    public void setShowFolder(boolean showFolder) {
        this.showFolder = showFolder;
    }
}
