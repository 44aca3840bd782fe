/*
 * Shows each audio file as a row with its name, a detail line and a checkbox. It keeps the ticked
 * beans in selectedItems, which the activity reads through getSelectedItems when the user
 * confirms. Selection lives in the adapter rather than in the row views, so bind restores each
 * checkbox by matching file paths when holders are recycled.
 */
package com.example.recorder.app.edit.addmusic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.recorder.R;
import com.example.recorder.bean.TogetherBean;

import com.blankj.utilcode.util.FileUtils;
import app.audio2.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class AddAllMusicAdapter extends RecyclerView.Adapter<AddAllMusicAdapter.AddAllMusicHolder> {
    public List<TogetherBean> items = new ArrayList<>();
    /**
     * Holds the beans the user has ticked; getSelectedItems hands this same list to the caller.
     */
    public List<TogetherBean> selectedItems=new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list gives an empty adapter, and the selection is always cleared along with the
     * items.
     */
    public void  setItems(List<TogetherBean> items) {
        this.items.clear();;
        selectedItems.clear();;
if(items!=null) {
    this.items.addAll(items);
}
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AddAllMusicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new AddAllMusicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.add_all_music_item, parent,false));

    }

    @Override
    public void onBindViewHolder(@NonNull AddAllMusicHolder holder, int position) {
        holder.bind(items.get(position),position);
    }

    /**
     * The live list is returned, not a copy, so the caller sees later ticks and unticks.
     */
    public List<TogetherBean> getSelectedItems() {
        return selectedItems;
    }

    public class AddAllMusicHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView detail;
        public CheckBox checkBox;

        public AddAllMusicHolder(@NonNull View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.name);
            detail=itemView.findViewById(R.id.detail);
            checkBox=itemView.findViewById(R.id.select);
        }

        public void bind(final TogetherBean item, int position) {
            name.setText(item.getFile().getName());
            // The size comes from the file on disk in megabytes, and a "Mb" suffix is added for
            // display.
            String size = app.audio2.FileUtils.getFileSizeInUnit(item.getFile().getPath(), app.audio2.FileUtils.UNIT_MB) + "Mb";
            String extension = FileUtils.getFileExtension(item.getFile());
            // The detail line is the formatted duration, the size and the file extension, joined
            // by " | ".
            detail.setText(TimeUtils.formatMinutesSeconds   (item.getDurtion())+" | "+ size+" | "+ extension);
            // The holder may be reused from another row, so the box is cleared first and only
            // re-ticked if this file's path is among the selected beans.
            checkBox.setChecked(false);
            for (int i = 0; i <selectedItems.size(); i++) {
           if(selectedItems.get(i).getFile().getPath().equals(item.getFile().getPath())){
               checkBox.setChecked(true);
           }
            }
            // A new listener is set on every bind so it refers to this row's current item, not one
            // from an earlier binding.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled by the time onClick runs, so isChecked
                    // gives the new state.
                    if(checkBox.isChecked()){
                        selectedItems.add(item);
                    }    else{
                        selectedItems.remove(item);
                    }
                }
            });
        }
    }
}
