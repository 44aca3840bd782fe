/*
 * Lets the user pick a playback speed factor, either by dragging a seek bar or by tapping one of
 * five presets, and reports the choice through TempoListener. Progress p means a factor of (p +
 * minValue) / 100. With bounds of 50 and 200 the bar spans 0 to 150, so speeds run from 0.5 to
 * 2.0. setOptionSelected links the two inputs: picking a preset highlights it and moves the bar,
 * and starting a drag clears all highlights. Every method that touches views needs initView to
 * have run first.
 */
package com.example.recorder.app.edit.medit;

import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ixtatia.base.ui.base.BaseFragment;

import com.example.recorder.R;

public class YinSuFragment extends BaseFragment implements View.OnClickListener {
    public SeekBar seekBar;
    public View firstView, secondView, thirdView, fourthView, fifthView;
    public TextView firstText, secondText, thirdText, fourthText, fifthText;
    /**
     * Both bounds are hundredths of the speed factor. They set the bar length and the offset that
     * is added back when a value is reported.
     */
    public int minValue = 50;
    public int maxValue = 200;

    /**
     * Optional; each place that calls it checks for null first.
     */
    public TempoListener tempoListener;

    public interface TempoListener {
        void onSpeedChanged(float speedValue);

        void onFirstOption();

        void onSecondOption();

        void onThirdOption();

        void onFourthOption();

        void onFifthOption();
    }

    public static YinSuFragment newInstance() {
        return new YinSuFragment();
    }

    @Override
    public void initView() {
        seekBar = rootView.findViewById(R.id.sb_player);
        // 200 − 50 = 150 steps, each worth 0.01 of speed.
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
                // There are five presets, so this loop covers 1 to 5. Removing the highlights
                // leaves the bar where it is, so the drag continues from that position.
                for (int i = 1; i < 6; i++) {
                    setOptionSelected(i, false);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs once per finished drag. Preset selections made in code do not pass through
                // here, so only drags produce onSpeedChanged.
                double progressValue = seekBar.getProgress();
                seekBar.setProgress((int) progressValue);
                // For example, a drag that ends at 100 reports (100 + 50) / 100 = 1.5.
                if (tempoListener != null) {
                    // Progress is offset by minValue; the value is reported as a factor of 100
                    tempoListener.onSpeedChanged((float) (progressValue + minValue) / 100f);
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

        // Here v_four and t_four form option 4, and v_five and t_five form option 5.
        fourthView = rootView.findViewById(R.id.v_four);
        fourthText = rootView.findViewById(R.id.t_four);
        fourthView.setOnClickListener(this);

        fifthView = rootView.findViewById(R.id.v_five);
        fifthText = rootView.findViewById(R.id.t_five);
        fifthView.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Option 3 is the default, giving progress 100 − 50 = 50 and speed 1.0. No listener
        // callback is made for this first selection.
        setOptionSelected(3, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.yinsu_fragment;

    }

    @Override
    public void onClick(View v) {
        // Each preset tap leaves exactly one of the five options highlighted and calls the
        // matching option callback. The numeric speed is not sent for preset taps.
        int id = v.getId();
        switch (id) {
            case R.id.v_first:
                for (int i = 1; i < 6; i++) {
                    if (i == 1) {
                        setOptionSelected(i, true);
                    } else {
                        setOptionSelected(i, false);
                    }
                }
                if (tempoListener != null) {
                    tempoListener.onFirstOption();
                }
                break;
            case R.id.v_second:
                for (int i = 1; i < 6; i++) {
                    if (i == 2) {
                        setOptionSelected(i, true);
                    } else {
                        setOptionSelected(i, false);
                    }
                }
                if (tempoListener != null) {
                    tempoListener.onSecondOption();
                }
                break;
            case R.id.v_third:
                for (int i = 1; i < 6; i++) {
                    if (i == 3) {
                        setOptionSelected(i, true);
                    } else {
                        setOptionSelected(i, false);
                    }
                }
                if (tempoListener != null) {
                    tempoListener.onThirdOption();
                }
                break;
            case R.id.v_four:
                for (int i = 1; i < 6; i++) {
                    if (i == 4) {
                        setOptionSelected(i, true);
                    } else {
                        setOptionSelected(i, false);
                    }
                }
                if (tempoListener != null) {
                    tempoListener.onFourthOption();
                }
                break;
            case R.id.v_five:
                for (int i = 1; i < 6; i++) {
                    if (i == 5) {
                        setOptionSelected(i, true);
                    } else {
                        setOptionSelected(i, false);
                    }
                }
                if (tempoListener != null) {
                    tempoListener.onFifthOption();
                }
                break;
        }
    }

    /**
     * Options 1 to 5 select a view pair, and any other number is ignored. Only selection changes
     * the bar; deselection just restores the plain background and grey text.
     */
    private void setOptionSelected(int option, boolean selected) {
        if (option == 1) {
            if (selected) {
                firstView.setBackgroundResource(R.drawable.select_byh_bg);
                firstText.setTextColor(Color.WHITE);
                // The presets sit at 0.75, 0.85, 1.0, 1.25 and 1.5, and here progress is 75 − 50 =
                // 25. Because this change comes from code, onProgressChanged receives fromUser
                // false.
                seekBar.setProgress((int) Math.round(75.0 - minValue));
            } else {
                firstView.setBackgroundResource(R.drawable.byh_bg);
                firstText.setTextColor(Color.parseColor("#FF757575"));
            }
        } else if (option == 2) {
            if (selected) {
                secondView.setBackgroundResource(R.drawable.select_nbyh_bg);
                secondText.setTextColor(Color.WHITE);
                seekBar.setProgress((int) Math.round(85.0 - minValue));
            } else {
                secondView.setBackgroundResource(R.drawable.nbyh_bg);
                secondText.setTextColor(Color.parseColor("#FF757575"));
            }
        } else if (option == 3) {
            if (selected) {
                thirdView.setBackgroundResource(R.drawable.select_nbyh_bg);
                thirdText.setTextColor(Color.WHITE);
                // 100 − 50 is an int, which Math.round takes as a float and returns as an int. No
                // cast is needed, and the result is 50.
                seekBar.setProgress(Math.round(100 - minValue));
            } else {
                thirdView.setBackgroundResource(R.drawable.nbyh_bg);
                thirdText.setTextColor(Color.parseColor("#FF757575"));
            }
        } else if (option == 4) {
            if (selected) {
                fourthView.setBackgroundResource(R.drawable.select_nbyh_bg);
                fourthText.setTextColor(Color.WHITE);
                seekBar.setProgress((int) Math.round(125.0 - minValue));
            } else {
                fourthView.setBackgroundResource(R.drawable.nbyh_bg);
                fourthText.setTextColor(Color.parseColor("#FF757575"));
            }
        } else if (option == 5) {
            if (selected) {
                fifthView.setBackgroundResource(R.drawable.select_byh_bg_right);
                fifthText.setTextColor(Color.WHITE);
                // 150 − 50 = 100 on a 150-step bar, so the top preset is 1.5. Speeds above it can
                // be reached only by dragging.
                seekBar.setProgress((int) Math.round(150.0 - minValue));
            } else {
                fifthView.setBackgroundResource(R.drawable.byh_bg_right);
                fifthText.setTextColor(Color.parseColor("#FF757575"));
            }
        }
    }

    public void setTempoListener(TempoListener tempoListener) {
        this.tempoListener = tempoListener;
    }

    @Override
    public void refreshData() {

    }

}
