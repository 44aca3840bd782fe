/*
 * Provides the fade-in, fade-out and mute controls for cutting a song and forwards each choice to
 * one SongCutListener. Tapping either fade view opens a new DrDcSecondDialog, whose six buttons
 * stand for zero to five seconds. Each choice is reported with a flag that says whether it came
 * from fade-in or fade-out. The choice is then written into the matching time label, and the
 * dialog closes. The views are found from rootView in initView, so the label updates and the click
 * handlers depend on that having run first.
 */
package com.example.recorder.app.edit.cut;

import android.view.View;
import android.widget.TextView;

import cn.ixtatia.base.ui.base.BaseFragment;

import com.example.recorder.R;
import com.example.recorder.widget.dialog.DrDcSecondDialog;

public class CutSongFragment extends BaseFragment {
    /**
     * Holds the most recently opened dialog. showTimeDialog replaces it on every open, and the
     * inner callbacks dismiss the dialog through this field.
     */
    public DrDcSecondDialog timeDialog;

    public View fadeInView, fadeOutView;
    public TextView fadeInTimeText, fadeOutTimeText;
    public TextView muteView;
    /**
     * Receives every fade and mute choice. It may be null; in that case dialog choices are ignored
     * and mute taps do nothing.
     */
    public SongCutListener listener;

    /**
     * Has one callback for each duration from zero to five seconds. The boolean is true when the
     * choice came from the fade-in control and false when it came from fade-out.
     */
    public interface SongCutListener {
        void onOneSecond(boolean isFadeIn);

        void onTwoSeconds(boolean isFadeIn);

        void onThreeSeconds(boolean isFadeIn);

        void onFourSeconds(boolean isFadeIn);

        void onFiveSeconds(boolean isFadeIn);

        void onZeroSeconds(boolean isFadeIn);

        void onMuteClick();
    }

    public static CutSongFragment newInstance() {
        return new CutSongFragment();
    }

    @Override
    public void initView() {
        fadeInView = rootView.findViewById(R.id.danru);
        fadeInTimeText = rootView.findViewById(R.id.time_dr);
        fadeOutTimeText = rootView.findViewById(R.id.time_dc);
        // Both fade controls share one dialog flow and differ only in the flag passed here.
        fadeInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(true);
            }
        });
        fadeOutView = rootView.findViewById(R.id.danchu);
        fadeOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(false);
            }
        });

        muteView = rootView.findViewById(R.id.jinyin);
        muteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMuteClick();
                }
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void refreshData() {

    }

    /**
     * Writes a bare 0 into both labels, without the seconds suffix that dialog choices add. The
     * null checks let this run before initView has found the labels.
     */
    public void resetTimeTexts() {
        if (fadeInTimeText != null) {
            fadeInTimeText.setText("0");
        }
        if (fadeOutTimeText != null) {
            fadeOutTimeText.setText("0");
        }
    }

    /**
     * Each call builds a fresh dialog and captures fadeIn, so the callbacks below know which label
     * to update and which flag to report.
     */
    private void showTimeDialog(final boolean fadeIn) {
        timeDialog = new DrDcSecondDialog();
        timeDialog.setListener(new DrDcSecondDialog.DrDcSecondListener() {
            @Override
            public void onFirstClick() {
                // With no listener set, the choice is dropped and the dialog stays open; only
                // close dismisses it then.
                if (listener != null) {
                    listener.onOneSecond(fadeIn);

                    // For example, picking one second from the fade-out control calls
                    // onOneSecond(false) and sets the fade-out label to 1 followed by the seconds
                    // character.
                    if (fadeIn)
                        fadeInTimeText.setText("1秒");
                    else
                        fadeOutTimeText.setText("1秒");
                    timeDialog.dismiss();

                }
            }

            @Override
            public void onTwoClick() {
                if (listener != null) {
                    listener.onTwoSeconds(fadeIn);

                    if (fadeIn)
                        fadeInTimeText.setText("2秒");
                    else
                        fadeOutTimeText.setText("2秒");
                    timeDialog.dismiss();
                }

            }

            @Override
            public void onThirdClick() {
                if (listener != null) {
                    listener.onThreeSeconds(fadeIn);

                    if (fadeIn)
                        fadeInTimeText.setText("3秒");
                    else
                        fadeOutTimeText.setText("3秒");
                    timeDialog.dismiss();
                }
            }

            @Override
            public void onFourthClick() {
                if (listener != null) {
                    listener.onFourSeconds(fadeIn);

                    if (fadeIn)
                        fadeInTimeText.setText("4秒");
                    else
                        fadeOutTimeText.setText("4秒");
                    timeDialog.dismiss();
                }
            }

            @Override
            public void onFifthClick() {
                if (listener != null) {
                    listener.onFiveSeconds(fadeIn);

                    if (fadeIn)
                        fadeInTimeText.setText("5秒");
                    else
                        fadeOutTimeText.setText("5秒");
                    timeDialog.dismiss();
                }
            }

            @Override
            public void onZeroClick() {
                if (listener != null) {
                    // Zero is reported through its own callback, like the other durations, and is
                    // shown as 0 with the suffix, unlike the bare 0 from resetTimeTexts.
                    listener.onZeroSeconds(fadeIn);

                    if (fadeIn)
                        fadeInTimeText.setText("0秒");
                    else
                        fadeOutTimeText.setText("0秒");
                    timeDialog.dismiss();
                }
            }

            @Override
            public void close() {
                // Dismisses without notifying the listener, so both labels keep their previous
                // text.
                timeDialog.dismiss();
            }
        });
        timeDialog.showWith(getFragmentManager());
    }

    @Override
    public int getLayoutId() {
        return R.layout.cut_song_fragment;
    }

    public void setListener(SongCutListener listener) {
        this.listener = listener;
    }
}
