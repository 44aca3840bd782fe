/*
 * Maps each tapped view of the recording action sheet to one listener callback, and SheetDialog
 * closes the sheet afterwards. The screen that opens the sheet supplies the listener, which
 * decides what edit, mix, move, convert, share, copy and close actually do. Without a listener, a
 * tap only closes the sheet.
 */
package com.example.recorder.widget.dialog;

import com.example.recorder.R;

/**
 * Bottom sheet of actions on one recording. Each option calls the listener, if one is set, and
 * then closes the sheet.
 */
public class MoreDialog extends SheetDialog {
    public MoreActionListener listener;

    public MoreDialog() {
        // Each id here gets a click listener in SheetDialog, so each one must exist in
        // dialog_more. An id left out of this list never reaches onItemClick.
        super(R.layout.dialog_more, R.id.tv_close, R.id.v_edit, R.id.v_mix, R.id.v_move, R.id.v_convert, R.id.v_share, R.id.v_copy);
    }

    public interface MoreActionListener {
        void edit();

        void mixSplice();

        void moveCopy();

        void convertFormat();

        void share();

        void copy();

        void close();
    }

    public static MoreDialog newInstance() {
        return new MoreDialog();
    }

    /**
     * Dispatch goes by view id, not by position, so reordering the constructor's ids changes
     * nothing.
     */
    @Override
    protected void onItemClick(int id) {
        // With no listener set nothing is called, but SheetDialog still dismisses the sheet after
        // this returns.
        if (listener != null) {
            switch (id) {
                case R.id.v_edit:
                    listener.edit();
                    break;
                case R.id.v_mix:
                    listener.mixSplice();
                    break;
                case R.id.v_move:
                    listener.moveCopy();
                    break;
                case R.id.v_convert:
                    listener.convertFormat();
                    break;
                case R.id.v_share:
                    listener.share();
                    break;
                case R.id.v_copy:
                    listener.copy();
                    break;
                case R.id.tv_close:
                    listener.close();
                    break;
            }
        }
    }

    public void setListener(MoreActionListener listener) {
        this.listener = listener;
    }
}
