/*
 * Lets the user pick a playback pitch factor, either by dragging a seek bar or by tapping one of
 * four presets, and reports the choice through PitchListener. The bar runs from 0 to maxValue −
 * minValue. A progress value p means the factor (p + minValue) / 100, so the range 50 to 150 maps
 * to 0.5 to 1.5. Presets and the bar share state through setOptionSelected: selecting a preset
 * highlights it and moves the bar, while starting a drag clears every highlight. initView must run
 * before loadData or any selection, because all of them use the views it finds.
 */
package com.example.recorder.app.edit.medit;

import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ixtatia.base.ui.base.BaseFragment;

import com.example.recorder.R;

public class YinGaoFragment extends BaseFragment implements View.OnClickListener {
    public SeekBar seekBar;
    public View firstView, secondView, thirdView, fifthView;
    public TextView firstText, secondText, thirdText, fifthText;
    /**
     * minValue and maxValue are in hundredths of the factor. Changing either one changes the bar
     * length, the reported factor and where each preset lands.
     */
    public int minValue = 50;
    public int maxValue = 150;

    /**
     * May be null; every notification checks for this before calling.
     */
    public PitchListener pitchListener;

    public interface PitchListener {
        void onPitchChanged(float pitchValue);

        void onFirstOption();

        void onSecondOption();

        void onThirdOption();

        void onFifthOption();
    }

    public static YinGaoFragment newInstance() {
        return new YinGaoFragment();
    }

    /**
     * Only 8000, 16000, 24000 and 48000 select anything, mapping to options 1 to 4 in that order.
     * Any other rate leaves the highlights and the bar unchanged. Other options keep their current
     * highlight, and no listener callback is made.
     */
    public void selectBySampleRate(int sampleRate) {
        if (sampleRate == 8000) {
            setOptionSelected(1, true);
        } else if (sampleRate == 16000) {
            setOptionSelected(2, true);
        } else if (sampleRate == 24000) {
            setOptionSelected(3, true);
        } else if (sampleRate == 48000) {
            setOptionSelected(4, true);
        }
    }

    @Override
    public void initView() {
        seekBar = rootView.findViewById(R.id.sb_player);
        // With the default bounds the bar spans 0 to 100, one step per hundredth of the factor.
        seekBar.setMax(maxValue - minValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (fromUser) {
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Clearing every highlight marks the value as custom once a drag begins.
                // Deselecting does not move the bar, so the drag starts from the current position.
                // The loop covers options 1 to 4, which match the four presets.
                for (int i = 1; i < 5; i++) {
                    setOptionSelected(i, false);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reached only when a drag ends, so the listener hears one factor per drag.
                // Progress set from code, such as a preset selection, never triggers it.
                double progressValue = seekBar.getProgress();
                seekBar.setProgress((int) progressValue);
                // Example: a bar left at 30 reports (30 + 50) / 100 = 0.8.
                if (pitchListener != null) {
                    // Progress is offset by minValue; the value is reported as a factor of 100
                    pitchListener.onPitchChanged((float) (progressValue + minValue) / 100f);
                }
            }
        });

        firstView = rootView.findViewById(R.id.v_first);
        firstText = rootView.findViewById(R.id.t_first);
        firstView.setOnClickListener(this);

        secondView = rootView.findViewById(R.id.v_second);
        secondText = rootView.findViewById(R.id.t_second);
        secondView.setOnClickListener(this);

        thirdView = rootView.findViewById(R.id.v_third);
        thirdText = rootView.findViewById(R.id.t_third);
        thirdView.setOnClickListener(this);

        // The fourth preset uses the v_five and t_five ids, but this class handles it as option 4
        // everywhere.
        fifthView = rootView.findViewById(R.id.v_five);
        fifthText = rootView.findViewById(R.id.t_five);
        fifthView.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Starts on option 2, which puts the bar at 100 − 50 = 50, the middle of the range and a
        // factor of 1.0. The listener is not told about this selection.
        setOptionSelected(2, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.yingao_fragment;

    }

    @Override
    public void onClick(View v) {
        // Each case highlights exactly one option, clears the other three and then calls the
        // matching option callback. It does not call onPitchChanged, so a preset tap sends no
        // numeric factor.
        int id = v.getId();
        switch (id) {
            case R.id.v_first:
                for (int i = 1; i < 5; i++) {
                    if (i == 1) {
                        setOptionSelected(i, true);
                    } else {
                        setOptionSelected(i, false);
                    }
                }
                if (pitchListener != null) {
                    pitchListener.onFirstOption();
                }
                break;
            case R.id.v_second:
                for (int i = 1; i < 5; i++) {
                    if (i == 2) {
                        setOptionSelected(i, true);
                    } else {
                        setOptionSelected(i, false);
                    }
                }
                if (pitchListener != null) {
                    pitchListener.onSecondOption();
                }
                break;
            case R.id.v_third:
                for (int i = 1; i < 5; i++) {
                    if (i == 3) {
                        setOptionSelected(i, true);
                    } else {
                        setOptionSelected(i, false);
                    }
                }
                if (pitchListener != null) {
                    pitchListener.onThirdOption();
                }
                break;
            case R.id.v_five:
                for (int i = 1; i < 5; i++) {
                    if (i == 4) {
                        setOptionSelected(i, true);
                    } else {
                        setOptionSelected(i, false);
                    }
                }
                if (pitchListener != null) {
                    pitchListener.onFifthOption();
                }
                break;
        }
    }

    /**
     * Option numbers 1 to 4 select a view pair, and any other number does nothing. Selecting sets
     * the highlighted background, white text and the preset's bar position. Deselecting only
     * restores the plain background and grey text.
     */
    private void setOptionSelected(int option, boolean selected) {
        if (option == 1) {
            if (selected) {
                firstView.setBackgroundResource(R.drawable.select_byh_bg);
                firstText.setTextColor(Color.WHITE);
                // The preset factors are 0.75, 1.0, 1.25 and 1.5, and for this one progress
                // becomes 75 − 50 = 25. A progress change from code reaches onProgressChanged with
                // fromUser false, so it is not echoed back.
                seekBar.setProgress((int) Math.round(75.0 - minValue));
            } else {
                firstView.setBackgroundResource(R.drawable.byh_bg);
                firstText.setTextColor(Color.parseColor("#FF757575"));
            }
        } else if (option == 2) {
            if (selected) {
                secondView.setBackgroundResource(R.drawable.select_nbyh_bg);
                secondText.setTextColor(Color.WHITE);
                seekBar.setProgress((int) Math.round(100.0 - minValue));
            } else {
                secondView.setBackgroundResource(R.drawable.nbyh_bg);
                secondText.setTextColor(Color.parseColor("#FF757575"));
            }
        } else if (option == 3) {
            if (selected) {
                thirdView.setBackgroundResource(R.drawable.select_nbyh_bg);
                thirdText.setTextColor(Color.WHITE);
                seekBar.setProgress((int) Math.round(125.0 - minValue));
            } else {
                thirdView.setBackgroundResource(R.drawable.nbyh_bg);
                thirdText.setTextColor(Color.parseColor("#FF757575"));
            }
        } else if (option == 4) {
            if (selected) {
                fifthView.setBackgroundResource(R.drawable.select_byh_bg_right);
                fifthText.setTextColor(Color.WHITE);
                // 150 − 50 = 100 is the bar's maximum, so this preset sits at the far end of the
                // bar.
                seekBar.setProgress((int) Math.round(150.0 - minValue));
            } else {
                fifthView.setBackgroundResource(R.drawable.byh_bg_right);
                fifthText.setTextColor(Color.parseColor("#FF757575"));
            }
        }
    }

    public void setPitchListener(PitchListener pitchListener) {
        this.pitchListener = pitchListener;
    }

    @Override
    public void refreshData() {

    }

}
