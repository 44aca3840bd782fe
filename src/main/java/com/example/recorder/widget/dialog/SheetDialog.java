/*
 * Subclasses pass a layout and the ids of the tappable views. The sheet inflates the layout once,
 * makes itself the click listener of each id and, when shown, stretches its window to the screen
 * width at the bottom. A click goes first to the subclass's onItemClick and then dismisses the
 * fragment, so every option closes the sheet.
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

/**
 * Bottom sheet of options, shared by MoreDialog, TypeDialog, PlayStopTimeDialog and
 * MoveOrCopyDialog: a tap on one of the given views goes to onItemClick, and then the sheet
 * closes.
 */
public abstract class SheetDialog extends DialogFragment implements View.OnClickListener {
    public View contentView;
    private final int layoutId;
    private final int[] clickIds;

    /**
     * clickIds is varargs, so a subclass lists as many option views as its layout has.
     */
    protected SheetDialog(int layoutId, int... clickIds) {
        this.layoutId = layoutId;
        this.clickIds = clickIds;
    }

    /** Tells the listener, if one is set, which option was tapped. */
    protected abstract void onItemClick(int id);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, or it has no effect.
        setStyle(STYLE_NO_TITLE, R.style.NormalDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflation and listener wiring happen once per instance; later calls return the same
        // view.
        if (contentView == null) {
            contentView = inflater.inflate(layoutId, container, false);
            for (int id : clickIds) {
                // findViewById returns null for an id missing from the layout, and this call then
                // throws.
                contentView.findViewById(id).setOnClickListener(this);
            }
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The window exists only once the dialog is running, so size and gravity are set in
        // onStart.
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            DisplayMetrics dm = ScreenUtils.getDisplayMetrics(getActivity());
            // Full screen width in pixels, with height following the layout's content.
            window.setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            // Transparent window background, so only the layout's own background is drawn.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, while the fragment is still attached.
        onItemClick(v.getId());
        dismiss();
    }

    public void showDialog(FragmentManager fm) {
        show(fm, "tag");
    }
}
