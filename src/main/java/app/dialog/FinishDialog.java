/*
 * Shows a slightly translucent bottom sheet with a title, a confirm button and a cancel button
 * that dismisses it, inflated from the finish_dialog layout in onCreate. The title comes from the
 * three-argument constructor or from setDialogTitle and is copied into the title view when
 * bindViews runs; setDialogTitle also updates the view directly once it exists. The confirm
 * handler attaches only after onCreate has bound the buttons.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.recorder.R;

import com.blankj.utilcode.util.SizeUtils;

public class FinishDialog extends Dialog {
    public Context context;
    public View confirmButton,cancelButton;
    public TextView titleView;
    public String title;

    public FinishDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only this constructor sets title; every one sets context, which onCreate needs to inflate the layout.
     */
    public FinishDialog(@NonNull Context context, int themeResId, String title) {
        super(context, themeResId);
        this.context = context;
        this.title = title;
    }

    public FinishDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }
    /**
     * The layout must contain all three ids, since titleView and cancelButton are used without
     * null checks; the cancel click dismisses the dialog with no caller handler involved.
     */
    public void bindViews( ConstraintLayout conDialog) {
        confirmButton = conDialog.findViewById(R.id.queding_btn);
        cancelButton = conDialog.findViewById(R.id.quxiao_btn);
        titleView = conDialog.findViewById(R.id.title);

        titleView.setText(title);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
    public void setConfirmListener(View.OnClickListener listener){
        if(confirmButton != null){
            confirmButton.setOnClickListener(listener);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstraintLayout conDialog = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.finish_dialog, null);
        setContentView(conDialog);
        bindViews(conDialog);
        setCanceledOnTouchOutside(true);
        //设置弹框样式
        Window dialogWindow = getWindow();
        getWindow().setBackgroundDrawableResource(R.drawable.dialogbg);
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置位置
        lp.x = 0;
        // With bottom gravity, y is an offset up from the bottom edge, so the sheet floats 22 dp
        // above it.
        lp.y = SizeUtils.dp2px(22f);
        // Screen width less SizeUtils.dp2px(20f), so the sheet stops short of the screen edges.
        lp.width = context.getResources().getDisplayMetrics().widthPixels - (SizeUtils.dp2px(20f));
        // measure(0,0) asks for the layout's unconstrained natural size, and its height becomes
        // the window height.
        conDialog.measure(0,0);
        lp.height = conDialog.getMeasuredHeight();
        // Makes the whole window, content included, 90% opaque.
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);
        //按空白键取消弹框
        setCanceledOnTouchOutside(true);
    }
    /**
     * Works before creation by storing the title for bindViews, and after creation by also
     * updating the visible title view.
     */
    public void setDialogTitle(String title){
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
