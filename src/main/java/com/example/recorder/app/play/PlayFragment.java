/*
 * Runs the playback control panel of a recorder screen: initView binds the seek bar, transport
 * buttons, play-mode toggle and sleep-timer views, and each click becomes both a direct call on a
 * FolderDetailActivity host and a BusUtils post. State flows back in as BusUtils events delivered
 * on the main thread (play/pause, total duration, progress and countdown ticks), and their
 * handlers rewrite icons, seek bar and time labels. The sleep timer is a java.util.Timer that
 * lowers stopTimeMillis once per second and reports through the bus, so playing and stopTimeMillis
 * are touched from both the Timer thread and the main thread. initView registers with BusUtils,
 * and onDestroy unregisters.
 */
package com.example.recorder.app.play;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.app.base.LyBaseActivity;
import com.example.recorder.app.base.LyShowAdFragment;
import com.example.recorder.app.folder.detail.FolderDetailActivity;
import com.example.recorder.widget.dialog.PlayStopTimeDialog;

import com.blankj.utilcode.util.ThreadUtils;
import app.audio2.TimeUtils;
import app.dialog.FinishDialog;

import java.util.Timer;
import java.util.TimerTask;

public class PlayFragment extends LyShowAdFragment implements View.OnClickListener {

    public SeekBar seekBar;
    public ImageView shareIcon;
    public ImageView moreIcon;
    public ImageView backIcon;
    public ImageView backFiveIcon;
    public ImageView playIcon;
    public ImageView nextFiveIcon;
    public ImageView nextIcon;
    public ImageView stopTimeIcon;
    public ImageView playModeIcon;
    public ImageView cutIcon;
    public ImageView mixIcon;

    public TextView startTimeText;
    public TextView endTimeText;
    public TextView stopTimeText;

    /**
     * Local view of play/pause; flipped by clicks and the countdown, and overwritten by PlayChange
     * whenever another component posts playfragment_play_change.
     */
    public boolean playing = false;
    /**
     * Set once ProgressAll has received a duration; nothing in this class reads it back.
     */
    public boolean hasDuration = false;

    public int playMode=1;//1 播放模式1 2 单曲循环 3 列表循环 4 随机

    /**
     * Re-cast from getActivity() before each use, so it only holds a value after some action ran
     * inside a FolderDetailActivity host.
     */
    public FolderDetailActivity folderActivity = null;
    public PlayStopTimeDialog stopTimeDialog;
    /**
     * Remaining sleep time in milliseconds, written by setStopTimeMinutes and decremented on the
     * Timer thread.
     */
    public int stopTimeMillis;
    /**
     * The single running countdown; CloseTime and the expiry branch cancel whichever Timer is
     * stored here, and it stays null until a duration is first picked.
     */
    public Timer stopTimer;

    public static PlayFragment newInstance() {
        return new PlayFragment();
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void loadData() {

    }

    /**
     * Builds a fresh dialog each time; every duration choice routes to setStopTimeMinutes, while
     * close only dismisses and leaves no countdown running.
     */
    private void showStopTimeDialog() {
        stopTimeDialog = new PlayStopTimeDialog();
        stopTimeDialog.setListener(new PlayStopTimeDialog.StopTimeListener() {
            @Override
            public void selectFive() {
                setStopTimeMinutes(5);
            }

            @Override
            public void selectThirty() {
                setStopTimeMinutes(30);
            }

            @Override
            public void selectTen() {
                setStopTimeMinutes(10);
            }

            @Override
            public void close() {
                stopTimeDialog.dismiss();
            }

            @Override
            public void selectFortyFive() {
                setStopTimeMinutes(45);
            }

            @Override
            public void selectSixty() {
                setStopTimeMinutes(60);
            }
        });
        stopTimeDialog.showDialog(getFragmentManager());
    }

    /**
     * Reached only after the timestop click, which has already forced playing to false, so the
     * toggle below resumes playback (false to true) as the countdown starts.
     */
    private void setStopTimeMinutes(int minutes) {
        // Minutes to milliseconds, e.g. 5 gives 5 * 60 * 1000 = 300000.
        stopTimeMillis = minutes * 60 * 1000;

        // Swaps the clock icon for the remaining-time label; StopTimeShili swaps them back.
        stopTimeIcon.setVisibility(View.INVISIBLE);
        stopTimeText.setVisibility(View.VISIBLE);
        stopTimeText.setText(TimeUtils.formatMinutesSeconds(stopTimeMillis));

        //修改播放状态
        playing = !playing;
        PlayChange(playing);
        // The host gets the new state directly and bus subscribers get it by tag, so both kinds of
        // listener stay in step.
        if (getActivity() instanceof FolderDetailActivity) {
            folderActivity = (FolderDetailActivity) getActivity();
            folderActivity.setPlaybackState(playing);
        }
        BusUtils.post("folder_allrecorder_playorpause", playing);
        stopTimeDialog.dismiss();
        //开启倒计时
        startCountdown();
    }

    /**
     * Assigns a new Timer each call; the task runs first with no delay and then every 1000 ms on
     * the Timer's own thread.
     */
    public void startCountdown() {
        stopTimer = new Timer();
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The first run happens at once, so 300000 is shown as 299000 straight away; with
                // 300000 the value first goes negative (-1000) on the run at about 300 seconds.
                stopTimeMillis -= 1000;

                if (stopTimeMillis < 0) {
                    //修改播放状态
                    playing = !playing;
                    // Posted rather than calling PlayChange directly, because the icon change must
                    // happen on the main thread and the bus handler is declared MAIN.
                    BusUtils.post("playfragment_play_change", playing);
                    if (getActivity() instanceof FolderDetailActivity) {
                        folderActivity = (FolderDetailActivity) getActivity();
                        // This runs on the Timer thread; closing the player touches views.
                        ThreadUtils.runOnUiThread(folderActivity::closePlayer);
                    }


                    // Host-specific shutdown is done above; these two posts notify other
                    // subscribers and, through StopTimeShili, restore the clock icon.
                    BusUtils.post("folder_allrecorder_timestop");
                    BusUtils.post("playfragment_stoptext_shili");
                    // Cancelling from inside the task ends this Timer's thread after the current
                    // run; purge drops the cancelled task.
                    stopTimer.cancel();
                    stopTimer.purge();
                } else {

                    // Each tick goes through the bus so StopTime updates the label on the main
                    // thread.
                    BusUtils.post("playfragment_stoptext", stopTimeMillis);
                }
            }
        }, 0, 1000);
    }

    public int getPlayMode(){
        return playMode;
    }
    /**
     * Only initView and the playType click pick the mode icon, so the list-loop icon appears only
     * if this runs before initView.
     */
    public void setPlayModeList(){
        playMode = 3;
    }

    /**
     * Each action reaches the host two ways: a direct call when the host is FolderDetailActivity,
     * and a BusUtils post for any other subscriber.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Pauses while the dialog is open; the host and bus are notified even when already
            // paused, so they receive false either way.
            case R.id.timestop:
                showStopTimeDialog();
                //暂停
                if (playing) {
                    playing = !playing;
                    //修改播放状态
                    PlayChange(playing);
                }
                if (getActivity() instanceof FolderDetailActivity) {
                    folderActivity = (FolderDetailActivity) getActivity();
                    folderActivity.setPlaybackState(playing);
                }
                BusUtils.post("folder_allrecorder_playorpause", playing);
                break;

            // Tapping the running countdown label asks for confirmation before CloseTime stops it.
            case R.id.timetext:
                FinishDialog finishDialog = new FinishDialog(getContext(), R.style.BottomDialog, "确认停止倒计时?");
                finishDialog.show();
                finishDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CloseTime();
                        finishDialog.dismiss();
                    }
                });
                break;

            // Cycles 1→2→3→4→1; e.g. from 3 the else branch raises it to 4 and shows the suiji
            // icon, and the next click wraps to 1.
            case R.id.playType:
                if (playMode == 4) {
                    playMode=1;
                    playModeIcon.setImageResource(R.drawable.playtype);
                } else {
                    playMode++;
                    if (playMode == 2) {
                        playModeIcon.setImageResource(R.drawable.danquxunhuan);
                    } else if (playMode == 3) {
                        playModeIcon.setImageResource(R.drawable.liebiaoxunhuan);
                    } else {
                        playModeIcon.setImageResource(R.drawable.suiji);
                    }
                }
                // The new mode is pushed out immediately so the host and subscribers pick the next
                // track by the same rule.
                if (getActivity() instanceof FolderDetailActivity) {
                    folderActivity = (FolderDetailActivity) getActivity();
                    folderActivity.setPlayMode(playMode);
                }
                BusUtils.post("folder_allrecorder_refreshtype", playMode);
                break;

            case R.id.cut:
                BusUtils.post("folder_allrecorder_editandcut");
                if (getActivity() instanceof FolderDetailActivity) {
                    folderActivity = (FolderDetailActivity) getActivity();
                    folderActivity.cutSelected();
                }
                break;

            case R.id.hunyin:
                BusUtils.post("folder_allrecorder_togehter_and_mix");
                if (getActivity() instanceof FolderDetailActivity) {
                    folderActivity = (FolderDetailActivity) getActivity();
                    folderActivity.mixSelected();
                }
                break;

            case R.id.share:
                if (getActivity() instanceof FolderDetailActivity) {
                    folderActivity = (FolderDetailActivity) getActivity();
                    folderActivity.shareSelected();
                }
                BusUtils.post("folder_allrecorder_share");
                break;

            case R.id.more:
                if (getActivity() instanceof FolderDetailActivity) {
                    folderActivity = (FolderDetailActivity) getActivity();
                    folderActivity.showMoreForSelected();
                }
                BusUtils.post("folder_allrecorder_more");
                break;

            case R.id.back:
                if (getActivity() instanceof FolderDetailActivity) {
                    folderActivity = (FolderDetailActivity) getActivity();
                    folderActivity.playPrevious();
                }
                BusUtils.post("folder_allrecorder_back");
                break;

            case R.id.b_five_minute:
                if (getActivity() instanceof FolderDetailActivity) {
                    folderActivity = (FolderDetailActivity) getActivity();
                    folderActivity.rewind();
                }
                BusUtils.post("folder_allrecorder_back_five");
                break;

            // Plain toggle: the icon, the host and the bus all take the flipped value.
            case R.id.play:
                //修改播放状态
                playing = !playing;
                PlayChange(playing);
                if (getActivity() instanceof FolderDetailActivity) {
                    folderActivity = (FolderDetailActivity) getActivity();
                    folderActivity.setPlaybackState(playing);
                }
                BusUtils.post("folder_allrecorder_playorpause", playing);
                break;

            case R.id.n_five_minute:
                if (getActivity() instanceof FolderDetailActivity) {
                    folderActivity = (FolderDetailActivity) getActivity();
                    folderActivity.fastForward();
                }
                BusUtils.post("folder_allrecorder_next_five");
                break;

            case R.id.next:
                if (getActivity() instanceof FolderDetailActivity) {
                    folderActivity = (FolderDetailActivity) getActivity();
                    folderActivity.playNext();
                }
                BusUtils.post("folder_allrecorder_next");
                break;

        }
    }

    /**
     * Also invoked from the confirm dialog; the null check covers the case where no duration was
     * ever chosen.
     */
    @BusUtils.Bus(tag = "playfragment_stoptext_close", threadMode = BusUtils.ThreadMode.MAIN)
    public void CloseTime() {
        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer.purge();
        }
        // Runs even when no Timer existed, so the label is always hidden and the clock icon shown
        // again.
        StopTimeShili();
    }

    /**
     * Takes a boxed Boolean because it is both a bus target and called directly; the argument
     * replaces the local playing state rather than toggling it.
     */
    @BusUtils.Bus(tag = "playfragment_play_change", threadMode = BusUtils.ThreadMode.MAIN)
    public void PlayChange(Boolean isPlaying) {
        playing = isPlaying;
        if (playing) {
            playIcon.setImageResource(R.drawable.playplay);
        } else {
            //暂停
            playIcon.setImageResource(R.drawable.playpause);
        }

    }

    /**
     * The duration becomes the seek bar maximum, so progress values and seekAndPlay positions use
     * the same unit as this value.
     */
    @BusUtils.Bus(tag = "playfragment_progress_ALL", threadMode = BusUtils.ThreadMode.MAIN)
    public void ProgressAll(int duration) {
        seekBar.setMax(duration);
        hasDuration = true;
        // Resets the elapsed label to zero for the newly loaded item.
        startTimeText.setText(TimeUtils.formatMinutesSeconds(0));
        endTimeText.setText(TimeUtils.formatMinutesSeconds(duration));
    }

    /**
     * Wrapped in runOnUiThread so the update lands on the main thread even when the method is
     * called directly from another thread.
     */
    @BusUtils.Bus(tag = "playfragment_progress_change", threadMode = BusUtils.ThreadMode.MAIN)
    public void ProgressChange(int progress) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(progress);
                startTimeText.setText(TimeUtils.formatMinutesSeconds(progress));
            }
        });
    }

    /**
     * Receives each countdown tick posted from startCountdown.
     */
    @BusUtils.Bus(tag = "playfragment_stoptext", threadMode = BusUtils.ThreadMode.MAIN)
    public void StopTime(int remainingMillis) {
        stopTimeText.setText(TimeUtils.formatMinutesSeconds(remainingMillis));
    }

    /**
     * Initial and reset state of the sleep-timer area: clock icon visible, remaining-time label
     * hidden.
     */
    @BusUtils.Bus(tag = "playfragment_stoptext_shili", threadMode = BusUtils.ThreadMode.MAIN)
    public void StopTimeShili() {
        stopTimeIcon.setVisibility(View.VISIBLE);
        stopTimeText.setVisibility(View.INVISIBLE);
    }

    /**
     * Views must be looked up here before any bus handler that touches them runs.
     */
    @Override
    public void initView() {
        // Only hosts derived from LyBaseActivity get their ad setup started.
        if (getActivity() instanceof LyBaseActivity) {
            ((LyBaseActivity) getActivity()).initAdNative();
        }
        // Registered before the view fields are assigned, so a main-thread event arriving in
        // between would find them null.
        BusUtils.register(this);

        seekBar = rootView.findViewById(R.id.sb_player);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user update the elapsed label here; programmatic progress is
                // labelled by ProgressChange.
                if (fromUser) {
                    //手动调整
                    seekBar.setProgress(progress);
                    startTimeText.setText(TimeUtils.formatMinutesSeconds(progress));

                }

            }

            // Calls cancelTimer on the host and posts stop_play_time before the drag begins.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (getActivity() instanceof FolderDetailActivity) {
                    folderActivity = (FolderDetailActivity) getActivity();
                    folderActivity.cancelTimer();
                }
                BusUtils.post("folder_allrecorder_stop_play_time");
            }

            // Playback jumps to the point where the finger lifts, given in the seek bar's units
            // set by ProgressAll.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                Log.i("AllRecorderFragment", progress + "");
                if (getActivity() instanceof FolderDetailActivity) {
                    folderActivity = (FolderDetailActivity) getActivity();
                    folderActivity.seekAndPlay(progress);
                }
                BusUtils.post("folder_allrecorder_seekto", progress);
            }
        });

        startTimeText = rootView.findViewById(R.id.starttime);
        endTimeText = rootView.findViewById(R.id.endtime);
        stopTimeIcon = rootView.findViewById(R.id.timestop);
        stopTimeIcon.setOnClickListener(PlayFragment.this);
        stopTimeText = rootView.findViewById(R.id.timetext);
        stopTimeText.setOnClickListener(PlayFragment.this);
        // Starts with the clock icon shown and the countdown label hidden.
        StopTimeShili();
        playModeIcon = rootView.findViewById(R.id.playType);
        playModeIcon.setOnClickListener(PlayFragment.this);
        // Matches the icon to a mode possibly set beforehand by setPlayModeList.
        if(playMode==1){
            playModeIcon.setImageResource(R.drawable.playtype);//按序播放
        }else if(playMode==2) {
            playModeIcon.setImageResource(R.drawable.danquxunhuan);//单曲循环
        }else if(playMode==3) {
            playModeIcon.setImageResource(R.drawable.liebiaoxunhuan);//列表循环
        }else {
            playModeIcon.setImageResource(R.drawable.suiji);
        }
        cutIcon = rootView.findViewById(R.id.cut);
        cutIcon.setOnClickListener(PlayFragment.this);
        mixIcon = rootView.findViewById(R.id.hunyin);
        mixIcon.setOnClickListener(PlayFragment.this);
        shareIcon = rootView.findViewById(R.id.share);
        shareIcon.setOnClickListener(PlayFragment.this);
        moreIcon = rootView.findViewById(R.id.more);
        moreIcon.setOnClickListener(PlayFragment.this);
        backIcon = rootView.findViewById(R.id.back);
        backIcon.setOnClickListener(PlayFragment.this);
        backFiveIcon = rootView.findViewById(R.id.b_five_minute);
        backFiveIcon.setOnClickListener(PlayFragment.this);
        playIcon = rootView.findViewById(R.id.play);
        playIcon.setOnClickListener(PlayFragment.this);
        nextFiveIcon = rootView.findViewById(R.id.n_five_minute);
        nextFiveIcon.setOnClickListener(PlayFragment.this);
        nextIcon = rootView.findViewById(R.id.next);
        nextIcon.setOnClickListener(PlayFragment.this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.play_fragment;
    }

    /**
     * Unregisters after super so bus events no longer reach this fragment once it is destroyed; a
     * running stopTimer is not cancelled here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BusUtils.unregister(this);
    }

}
