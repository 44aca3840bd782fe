package com.example.recorder.widget.dialog;

import com.example.recorder.R;

/**
 * Bottom sheet asking whether to copy or move a recording into the chosen folder. Each option
 * calls the listener, if one is set, and then closes the sheet.
 */
public class MoveOrCopyDialog extends SheetDialog {
    public MoveOrCopyListener listener;

    public MoveOrCopyDialog() {
        super(R.layout.dialog_move_copy, R.id.v_copy, R.id.v_move, R.id.tv_close);
    }

    public interface MoveOrCopyListener {
        void copy();

        void move();

        void close();
    }

    @Override
    protected void onItemClick(int id) {
        if (listener != null) {
            switch (id) {
                case R.id.v_copy:
                    listener.copy();
                    break;
                case R.id.v_move:
                    listener.move();
                    break;
                case R.id.tv_close:
                    listener.close();
                    break;
            }
        }
    }

    public void setListener(MoveOrCopyListener listener) {
        this.listener = listener;
    }
}
