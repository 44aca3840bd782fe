package cn.ixtatia.base.ui.widget.loding;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.example.recorder.R;
import com.blankj.utilcode.util.SizeUtils;

public class LoadingDialog extends DialogFragment {
    public View rootView;
    public ImageView loadingImage;
    public AnimationDrawable loadingAnim;
    public String loadingText = "请稍候";

    /**
     * Without arguments, loadingText keeps its default.
     */
    public static LoadingDialog newInstance() {
        return new LoadingDialog();
    }

    public static LoadingDialog newInstance(String text) {
        LoadingDialog loadingDialog = new LoadingDialog();
        Bundle arguments = new Bundle();
        arguments.putString("text", text);
        loadingDialog.setArguments(arguments);
        return loadingDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // An argument bundle without "text" also falls back to the default.
            loadingText = getArguments().getString("text", "请稍候");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requested before the content view is returned, so the dialog gets no title area.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The view is cached on the instance. If the view is recreated, the same root is returned
        // and the animation is started again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dlg_base_loding, container, false);
            initAnimation();
        } else {
            // Shown again: the view leaves the earlier dialog's window and its animation restarts.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            loadingAnim.start();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The frame animation is stopped when the view goes away; the cached rootView remains.
        if (loadingAnim != null && loadingAnim.isRunning()) {
            loadingAnim.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // The size is set in onStart, after the dialog window exists: 96 by 90 dp through
            // SizeUtils, on a transparent background so only the layout shows.
            if (window == null) return;
            window.setLayout(SizeUtils.dp2px(96.0F), SizeUtils.dp2px(90.0F));
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private void initAnimation() {
        loadingImage = rootView.findViewById(R.id.ivLoadingAnim);
        // The drawable on ivLoadingAnim must be an AnimationDrawable, or this cast throws.
        loadingAnim = (AnimationDrawable) loadingImage.getDrawable();
        // Looping rather than one-shot, so it runs until stopped.
        loadingAnim.setOneShot(false);
        loadingAnim.start();
    }
}
