/*
 * Shows the tracks chosen for a mix as list rows, each with file name, duration, waveform, loop
 * checkbox and volume slider, and lets the user change the loop flag or volume or delete the row.
 * The adapter owns its own list: replaceItems copies entries into it, and getItems hands out that
 * same live list. Row edits change the MixBean objects or the list in place, so whoever reads
 * getItems later sees the user's loop, volume and removal choices.
 */
package com.example.recorder.app.edit.mix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.recorder.R;
import com.example.recorder.bean.MixBean;
import com.example.recorder.widget.NewSimpleWaveformView;

import app.audio2.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MixAdapter extends RecyclerView.Adapter<MixAdapter.MixHolder> {
    /**
     * The adapter's own list; replaceItems copies into it instead of keeping the caller's list, so
     * the two never share a list object.
     */
    private List<MixBean> items  = new ArrayList<>();

    public int getItemCount()
    {
        return this.items.size();
    }

    /**
     * Clears first and then copies, so a null argument leaves the adapter empty rather than
     * failing.
     */
    public void replaceItems(List<MixBean> list)
    {
        this.items.clear();
        if (list != null)
            this.items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    public MixHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new MixHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mix, parent, false));
    }

    public void onBindViewHolder(@NonNull MixHolder holder, int position)
    {
        holder.bind(this.items.get(position), position);
    }

    /**
     * Returns the live list, not a copy; changing it without a notify call leaves the shown rows
     * stale.
     */
    public List<MixBean> getItems() {
        return this.items;
    }

    public class MixHolder extends RecyclerView.ViewHolder
    {
        TextView nameText;
        TextView timeText;
        NewSimpleWaveformView waveformView;
        CheckBox loopCheck;
        SeekBar progressBar;
        TextView volumeText;
        ImageView deleteButton;
        public MixHolder(@NonNull View view)
        {
            super(view);
            this.nameText = view.findViewById(R.id.name);
            this.timeText = view.findViewById(R.id.time);
            this.waveformView = view.findViewById(R.id.boxintu);
            this.loopCheck = view.findViewById(R.id.xh_check);
            this.progressBar = view.findViewById(R.id.sb_player);
            this.volumeText = view.findViewById(R.id.sound);
            this.deleteButton = view.findViewById(R.id.delete);
        }

        /**
         * Holders are reused for other rows, so every view and listener is set again here from
         * this item.
         */
        public void bind(final MixBean item, final int position)
        {
            this.nameText.setText(item.getFile().getName());
            this.timeText.setText(TimeUtils.formatMinutesSeconds(item.getDurtion()));
            this.waveformView.setWaveform(item.getInts());
            // Both branches set the box explicitly so a reused holder never keeps the previous
            // row's checked state.
            if (item.isXunhuan())
                this.loopCheck.setChecked(true);
            else
                this.loopCheck.setChecked(false);
            this.progressBar.setProgress(item.getSound());
            this.volumeText.setText(item.getSound() + "");
            // The click listener captures this bind's position; notifyItemRangeChanged below
            // rebinds the later rows so their captured positions move down by one.
            this.deleteButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // Removing from the shared list also drops the track from the next mix, since
                    // the fragment reads getItems.
                    MixAdapter.this.items.remove(position);
                    MixAdapter.this.notifyItemRemoved(position);
                    MixAdapter.this.notifyItemRangeChanged(position, MixAdapter.this.getItemCount());
                }
            });
            this.loopCheck.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (loopCheck.isChecked())
                        item.setXunhuan(true);
                    else
                        item.setXunhuan(false);
                }
            });
            // The label follows the drag live, but the item's volume is written once, on release.
            this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        seekBar.setProgress(progress);
                        volumeText.setText(progress + "");
                    }
                }
                public void onStartTrackingTouch(SeekBar seekBar) {}

                public void onStopTrackingTouch(SeekBar seekBar) {
                    item.setSound(seekBar.getProgress());
                }
            });
        }
    }

}
