/*
 * Full-height consent dialog that holds the user until they agree. Its text embeds two tappable
 * titles that open web pages through AdWebActivity. Agreeing notifies FirstAgreeListener and
 * dismisses; disagreeing only shows a toast and keeps the dialog up. onStart turns off back-press
 * and outside-touch cancelling, so agree is the only button that closes it. show is overridden to
 * add the fragment with a state-loss-tolerant commit.
 */
package com.example.recorder.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import androidx.fragment.app.FragmentTransaction;

import common.app.base.util.ScreenUtils;

import cn.ixtatia.base.ui.widget.toast.CustomToast;

import com.blankj.utilcode.util.SpanUtils;
import com.example.recorder.R;
import com.example.recorder.app.web.AdWebActivity;

import app.audio2.UrlUtils;

import java.lang.reflect.Field;

public class FirstAgreeDialog extends DialogFragment implements View.OnClickListener {
    public FirstAgreeListener listener;
    public View contentView;

    public interface FirstAgreeListener {
        void onAgree();
    }

    public static FirstAgreeDialog newInstance() {
        return new FirstAgreeDialog();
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
            contentView = inflater.inflate(R.layout.dialog_user_agree, container, false);
            setupViews();
        }
        return contentView;
    }

    private void setupViews() {
        //设置监听器
        contentView.findViewById(R.id.tv_agree).setOnClickListener(this);
        contentView.findViewById(R.id.tv_disagree).setOnClickListener(this);
        TextView tvContent = contentView.findViewById(R.id.tv_content);
        // SpanUtils builds the text in segments. Each setForegroundColor and setClickSpan applies
        // to the segment appended just before it, so only the two bracketed titles are coloured
        // and clickable.
        SpanUtils.with(tvContent)
                .append("我们需要收集您的信息，请您务必审慎阅读，充分理解“服务协议”和“隐私政策”，包括但是不限于：未来向您提供即时通讯、内容分享等服务，\n" +
                        "您可阅读")
                .append("《服务协议》").setForegroundColor(Color.parseColor("#FF4A90E2"))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // UrlUtils expands the relative path into a full address before
                        // AdWebActivity opens it.
                        AdWebActivity.start(getContext(), UrlUtils.toFullUrl("/luyin/reg"));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(Color.parseColor("#FF4A90E2"));
                        ds.setUnderlineText(false);
                    }
                })
                .append("《隐私政策》").setForegroundColor(Color.parseColor("#FF4A90E2"))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        AdWebActivity.start(getContext(), UrlUtils.toFullUrl("/luyin/privacy"));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(Color.parseColor("#FF4A90E2"));
                        ds.setUnderlineText(false);
                    }
                })
                .append("了解详细信息，如您同意，请点击“同意”接受我们的服务。")
                .create();
        // Without a link movement method, the ClickableSpans never receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the coloured box TextView would otherwise draw behind a
        // pressed link.
        tvContent.setHighlightColor(tvContent.getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Neither outside touch nor back press can cancel, so the consent step cannot be
            // skipped that way.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            DisplayMetrics dm = ScreenUtils.getDisplayMetrics(getActivity());
            // MATCH_PARENT height fills the screen, whereas the other dialogs wrap their content.
            window.setLayout(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.tv_agree:
                if (listener != null) {
                    listener.onAgree();
                }
                dismiss();
                break;

            case R.id.tv_disagree:
                // The dialog stays open after the toast, and the user must still choose.
                CustomToast.INSTANCE.showToast(getContext(), "需要同意后才能继续使用示例应用服务");
                break;
        }
    }

    public void setListener(FirstAgreeListener listener) {
        this.listener = listener;
    }

    /**
     * 展示窗口
     *
     * @param fm 管理器
     */
    @Override
    public void show(FragmentManager fm, String tag) {
        try {
            // Sets DialogFragment's private mDismissed to false and mShownByMe to true before
            // adding the fragment. If either field is missing or inaccessible, the stack trace is
            // printed and the fragment is still added.
            Field dismissedField = getClass().getSuperclass().getDeclaredField("mDismissed");
            Field shownByMeField = getClass().getSuperclass().getDeclaredField("mShownByMe");
            dismissedField.setAccessible(true);
            shownByMeField.setAccessible(true);
            dismissedField.setBoolean(this, false);
            shownByMeField.setBoolean(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss commits even after the host's state has been saved, where commit
        // would throw. The added fragment may then be missing after a state restore.
        ft.commitAllowingStateLoss();
    }
}
