/*
 * Shows a bottom sheet with delete, restore and cancel buttons from the delete_dialog layout.
 * onCreate inflates the layout, lets bindViews find the three buttons, then sizes the window to
 * the full screen width and to the content's measured height. The listener setters reach the
 * buttons only after onCreate has run.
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

public class DeleteDialog extends Dialog {
    public Context context;
    public View deleteButton,restoreButton,cancelButton;
    public TextView titleView;

    public DeleteDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Like the others, this constructor sets the context field that onCreate inflates from.
     */
    public DeleteDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public DeleteDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public void bindViews(ConstraintLayout conDialog) {
        deleteButton = conDialog.findViewById(R.id.delete_btn);
        cancelButton = conDialog.findViewById(R.id.quxiao_btn);
        restoreButton = conDialog.findViewById(R.id.huanyuan_btn);
    }
    /**
     * Does nothing while deleteButton is still null, that is before onCreate has bound the views,
     * so a listener set earlier is dropped rather than remembered; the restore and cancel setters
     * behave the same way.
     */
    public void setDeleteListener(View.OnClickListener listener){
        if(deleteButton != null){
            deleteButton.setOnClickListener(listener);
        }
    }
    public void setRestoreListener(View.OnClickListener listener){
        if(restoreButton != null){
            restoreButton.setOnClickListener(listener);
        }
    }
    public void setCancelListener(View.OnClickListener listener){
        if(cancelButton != null){
            cancelButton.setOnClickListener(listener);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ConstraintLayout conDialog = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.delete_dialog, null);
        setContentView(conDialog);
        //初始化控件
        bindViews(conDialog);
        //按空白取消弹框
        setCanceledOnTouchOutside(true);
        //设置弹框样式
        Window dialogWindow = getWindow();
        getWindow().setBackgroundDrawableResource(R.drawable.noradiu_dialog_bg);
        dialogWindow.setGravity(Gravity.BOTTOM);
        // //获取对话框当前的参数值
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置位置
        lp.x = 0;
        lp.y = 0;
        // Full-width sheet: on a 1080 px wide screen the window is 1080 px wide, and with x and y
        // at zero it sits flush against the bottom edge.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        // A MeasureSpec of 0 means UNSPECIFIED with size 0, so the layout reports its natural
        // content height, which becomes the window height.
        conDialog.measure(0,0);
        lp.height = conDialog.getMeasuredHeight();
        dialogWindow.setAttributes(lp);
    }

}
