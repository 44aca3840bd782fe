/*
 * Shows each audio track as a row with a waveform, a two-thumb range bar and a delete button, and
 * plays the chosen range of one track through a single shared AudioPlayer. Dragging a row's bar
 * stores the new bounds in that row's bean, stops any playback when the touch starts, and on
 * release marks the row selected and calls playFrom for it. The player, the autoPlay flag and the
 * seeking flag are shared by all rows. autoPlay makes a finished range restart on the same row.
 * seeking makes it post play_next_change so the host plays the next row, or play_type_change false
 * after the last row.
 */
package com.example.recorder.app.edit.together;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.bean.TogetherBean;
import com.example.recorder.widget.NewSimpleWaveformView;
import com.example.recorder.widget.TogetherTwoSeekBar;

import com.blankj.utilcode.util.ThreadUtils;
import app.media.player.AudioPlayer;
import app.media.player.PlayerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TogetherAdapter extends RecyclerView.Adapter<TogetherAdapter.TogetherHolder> {
    //当前位置
    private int selectedPosition = -1;
    /**
     * Row selected before the latest one; it is refreshed with notifyItemChanged when the
     * selection moves, and both positions go back to -1 when a row is deleted.
     */
    private int previousPosition = -1;
    /**
     * One player shared by every row; null means nothing is playing, and playFrom only builds a
     * new one while it is null.
     */
    AudioPlayer player;
    private List<TogetherBean> beans = new ArrayList<TogetherBean>();
    /**
     * When true, onStopped replays the same row's range, so playback loops until a touch, a delete
     * or a stop clears it.
     */
    private boolean autoPlay = false;
    /**
     * Set by the host for sequential playback; when true, a finished range moves on to the next
     * row instead of only stopping.
     */
    private boolean seeking = false;
    @NonNull
    @Override
    public TogetherHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_together, parent, false);
        return new TogetherHolder(itemView);
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    @Override
    public void onBindViewHolder(@NonNull TogetherHolder holder, int position) {
        holder.bind(beans.get(position), position);
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    /**
     * Returns the adapter's own list, not a copy, so callers that change it change the rows
     * without any notify.
     */
    public List<TogetherBean> getBeans() {
        return beans;
    }

    /**
     * Copies the given items into the adapter's list, so later changes to the caller's list do not
     * reach the rows; null leaves the list empty.
     */
    public void replaceBeans(List<TogetherBean> beans) {
        this.beans.clear();
        if (beans != null) {
            this.beans.addAll(beans);
        }
        notifyDataSetChanged();
    }

    public class TogetherHolder extends RecyclerView.ViewHolder {
        private TogetherTwoSeekBar seekBar;
        private NewSimpleWaveformView waveformView;
        private ImageView deleteButton;

        public TogetherHolder(@NonNull View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.two_seekbar);
            waveformView = itemView.findViewById(R.id.boxintu);
            deleteButton = itemView.findViewById(R.id.delete);
        }

        public TogetherTwoSeekBar getSeekBar() {
            return seekBar;
        }

        /**
         * Fills the row from its bean with the playhead at the left bound; the listeners keep the
         * bind-time position, which the range notify after a delete refreshes for later rows.
         */
        public void bind(TogetherBean bean, int position) {
            seekBar.setTitleName(bean.getFile().getName());
            seekBar.setMaxDurtion((int)bean.getDurtion());
            seekBar.setRightDurtion(bean.getRightDurtion());
            seekBar.setLeftDurtion(bean.getLeftDurtion());
            seekBar.setNowDurtion(bean.getLeftDurtion());
            waveformView.setWaveformColorRes(R.color.colorAccent);
            waveformView.setWaveform(bean.getInts());
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting while something plays first stops it and clears both flags, so a
                    // later onStopped neither loops nor advances, and tells the host to show the
                    // paused icon.
                    if (player != null) {
                        seeking = false;
                        BusUtils.post("play_type_change", false);
                        autoPlay = false;
                        player.stop();
                        player = null;
                    }
                    beans.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds the rows from the removed one onward so their captured positions
                    // shift down, e.g. deleting row 1 of 3 makes the old row 2 bind as 1.
                    notifyItemRangeChanged(position, getItemCount());
                    previousPosition = -1;
                    selectedPosition = -1;
                }
            });
            seekBar.setOnSeekBarChangeListener(new TogetherTwoSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onLeftProgressChanged(
                        TogetherTwoSeekBar twoSeekBar,
                        int leftProgress
                ) {
                    // Bounds are milliseconds as reported by the bar; playFrom and the host's join
                    // read them back from the bean.
                    beans.get(position).setLeftDurtion(leftProgress);
                }

                @Override
                public void onRightProgressChanged(
                        TogetherTwoSeekBar twoSeekBar,
                        int rightProgress
                ) {
                    beans.get(position).setRightDurtion(rightProgress);
                }

                @Override
                public void onStartTrackingTouch() {
                    // Touching a bar halts any playback, including a sequence, before the bounds
                    // change.
                    if (player != null) {
                        seeking = false;
                        autoPlay = false;
                        player.stop();
                        player = null;
                        BusUtils.post("play_type_change", false);
                    }
                }

                @Override
                public void onStopTrackingTouch() {
                    // Release loops the edited range on this row; the selection bookkeeping only
                    // refreshes the previously selected row.
                    autoPlay = true;
                    if (selectedPosition != position) {
                        previousPosition = selectedPosition;
                        selectedPosition = position;

                        // 刷新之前选中的位置
                        if (previousPosition != -1) {
                            notifyItemChanged(previousPosition);
                        }
                    }
                    playFrom(position, getSeekBar());
                }
            });
        }

    }

    /**
     * Does nothing while a player exists, so callers stop playback first. Otherwise it loads every
     * row's file as the playlist, points it at position and plays that row's left-to-right range,
     * sending progress to the given bar.
     */
    public void playFrom(final int position, final TogetherTwoSeekBar seekBar) {
        if (player == null) {
            player = new AudioPlayer();
            player.setListener(new PlayerListener() {
                @Override
                public void onPrepared() {

                }

                @Override
                public void onProgress(long progressMs) {
                    updateProgress(progressMs, seekBar);
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onStopped() {
                    // Clearing the reference first lets the recursive playFrom below build a fresh
                    // player. With seeking on, row 0 of 3 posts play_next_change 1, while row 2 of
                    // 3 ends the sequence.
                    player = null;
                    if (seeking) {
                        if (position < getBeans().size() - 1) {
                            BusUtils.post("play_next_change", position + 1);
                        } else {
                            seeking = false;
                            BusUtils.post("play_type_change", false);
                        }
                    }
                    if (autoPlay) {
                        playFrom(position, seekBar);
                    }
                }

                @Override
                public void onError() {

                }

                @Override
                public void onPrevious(int currentIndex) {

                }

                @Override
                public void onIndexChanged(int newIndex) {

                }

                @Override
                public void onTrackChanged(int newIndex) {

                }

                @Override
                public void onStarted(int index) {

                }
            });
            // 设置播放列表
            List<File> playlist = new ArrayList<>();
            for (int i = 0; i < beans.size(); i++) {
                playlist.add(beans.get(i).getFile());
            }
            player.setPlaylist(playlist);

            // 设置当前索引
            player.setCurrentIndex(position);

            // 播放当前索引的歌曲
            player.playRange(beans.get(position).getLeftDurtion(), beans.get(position).getRightDurtion());
        }
    }

    public void updateProgress(long progressMs, TogetherTwoSeekBar seekBar) {
        // 确保在主线程更新UI
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast keeps milliseconds as int, which holds positions up to about 24 days.
                seekBar.setNowDurtion((int) progressMs);
            }
        });
    }

    /**
     * Stops playback and clears both flags; the join uses it so nothing loops or advances
     * meanwhile.
     */
    public void resetPlayback() {
        if (player != null) {
            autoPlay = false;
            seeking = false;
            player.stop();
            player = null;
        }
    }
    /**
     * Unlike resetPlayback, leaves seeking unchanged, so a caller that wants a sequence sets it
     * afterwards, as PlayNext does.
     */
    public void stopPlayback() {
        if (player != null) {
            autoPlay = false;
            player.stop();
            player = null;
        }
    }
}
