/*
 * Turns a tap on one of the format rows into the matching listener call, and SheetDialog closes
 * the sheet afterwards. The listener chooses what each format means for the recorder. A separate
 * close callback lets the caller tell a cancel apart from a choice.
 */
package com.example.recorder.widget.dialog;

import com.example.recorder.R;

/**
 * Bottom sheet that picks the recording format. Each row calls the listener, if one is set, and
 * then closes the sheet.
 */
public class TypeDialog extends SheetDialog {
    public TypeListener listener;

    public TypeDialog() {
        // Each id must be present in dialog_recorder_type, because SheetDialog attaches a click
        // listener to every one.
        super(R.layout.dialog_recorder_type, R.id.v_aac, R.id.v_m4a, R.id.v_mp3, R.id.v_wav, R.id.tv_close);
    }

    public interface TypeListener {
        void selectAac();

        void selectM4a();

        void selectMp3();

        void selectWav();

        void close();
    }

    @Override
    protected void onItemClick(int id) {
        // With no listener set, a tap only closes the sheet.
        if (listener != null) {
            switch (id) {
                case R.id.v_aac:
                    listener.selectAac();
                    break;
                case R.id.v_m4a:
                    listener.selectM4a();
                    break;
                case R.id.v_mp3:
                    listener.selectMp3();
                    break;
                case R.id.v_wav:
                    listener.selectWav();
                    break;
                case R.id.tv_close:
                    listener.close();
                    break;
            }
        }
    }

    public void setListener(TypeListener listener) {
        this.listener = listener;
    }
}
