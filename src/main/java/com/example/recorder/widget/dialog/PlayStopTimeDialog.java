/*
 * Turns a tap on one of the timer rows into the matching listener call, and SheetDialog closes the
 * sheet afterwards. The sheet only reports the choice. The listener turns it into a stop time and
 * starts the timer. Close has its own callback, so the caller can tell a cancel apart from a pick.
 */
package com.example.recorder.widget.dialog;

import com.example.recorder.R;

/**
 * Bottom sheet of sleep-timer lengths: 5, 10, 30, 45 and 60 minutes. Each row calls the listener,
 * if one is set, and then closes.
 */
public class PlayStopTimeDialog extends SheetDialog {
    public StopTimeListener listener;

    public PlayStopTimeDialog() {
        // Each id must exist in dialog_stop_time, because SheetDialog sets a click listener on
        // each one.
        super(R.layout.dialog_stop_time, R.id.v_five, R.id.v_ten, R.id.v_thirty, R.id.v_forty_five, R.id.v_sixty, R.id.tv_close);
    }

    public interface StopTimeListener {
        void selectFive();

        void selectTen();

        void selectThirty();

        void selectFortyFive();

        void selectSixty();

        void close();
    }

    @Override
    protected void onItemClick(int id) {
        // A tap with no listener set calls nothing, and the sheet is still closed by SheetDialog.
        if (listener != null) {
            switch (id) {
                case R.id.v_five:
                    listener.selectFive();
                    break;
                case R.id.v_ten:
                    listener.selectTen();
                    break;
                case R.id.v_thirty:
                    listener.selectThirty();
                    break;
                case R.id.v_forty_five:
                    listener.selectFortyFive();
                    break;
                case R.id.v_sixty:
                    listener.selectSixty();
                    break;
                case R.id.tv_close:
                    listener.close();
                    break;
            }
        }
    }

    public void setListener(StopTimeListener listener) {
        this.listener = listener;
    }
}
