/*
 * Shows a centered, fixed-size dialog with a title, a text field for a new name, and confirm and
 * cancel buttons, inflated from the cmm_dialog layout in onCreate. bindViews looks up the views,
 * shows the stored title and makes cancel dismiss the dialog. Callers attach a confirm handler and
 * read the typed name with getInputText. Both depend on onCreate having run, since the views are
 * only found there.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.recorder.R;

import com.blankj.utilcode.util.SizeUtils;

public class RenameDialog  extends Dialog {

    public Context context;
    public EditText nameInput;
    public View confirmButton,cancelButton;
    public TextView titleView;
    public String title;
    public RenameDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only this constructor stores the title. onCreate inflates from the context field, which every
     * constructor sets.
     */
    public RenameDialog(@NonNull Context context, int themeResId, String title) {
        super(context, themeResId);
        this.context = context;
        this.title = title;
    }

    public RenameDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }


    public void bindViews(ConstraintLayout conDialog) {
        nameInput = conDialog.findViewById(R.id.newname);
        titleView = conDialog.findViewById(R.id.title);
        titleView.setText(title);
        cancelButton = conDialog.findViewById(R.id.qx_btn);
        confirmButton = conDialog.findViewById(R.id.qd_btn);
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
    /**
     * Replaces the default dismissing listener set in bindViews, so a handler passed here must
     * dismiss the dialog itself if that is wanted; before onCreate it has no effect.
     */
    public void setCancelListener(View.OnClickListener listener){
        if(cancelButton != null){
            cancelButton.setOnClickListener(listener);
        }
    }
    /**
     * Only valid after onCreate, because nameInput is assigned in bindViews; returns the current
     * text, which may be empty.
     */
    public String getInputText() {
        return nameInput.getText().toString();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstraintLayout conDialog = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.cmm_dialog, null);
        setContentView(conDialog);
        //初始化控件
        bindViews(conDialog);
        setCanceledOnTouchOutside(false);
        //设置弹框样式
        Window dialogWindow = getWindow();
        getWindow().setBackgroundDrawableResource(R.drawable.dialogbg);
        // //获取对话框当前的参数值
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Padding is given in raw pixels, 5 px on each side, not dp.
        dialogWindow.getDecorView().setPadding(5,5,5,5);
        // 设置位置
        lp.x = 0;
        lp.y = 0;
        // Fixed size independent of content: at a density of 2 this is 520 px wide and, with the
        // height below, 290 px tall.
        lp.width = SizeUtils.dp2px(260f);
        conDialog.measure(0,0);
        lp.height = SizeUtils.dp2px(145f);
        lp.alpha = 0.9f; //设置透明度
        dialogWindow.setAttributes(lp);
        //按空白取消弹框
        setCanceledOnTouchOutside(true);


    }
}
