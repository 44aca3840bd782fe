package com.example.recorder.app.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.app.base.LyBaseActivity;
import com.example.recorder.bean.AllRecorderBean;

import app.audio2.FileUtils;
import app.audio2.TimeUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * SearchActivity is responsible for allowing users to search for their recorded files.
 * It provides functionality for text input, filtering, and displaying matching results.
 */
public class SearchActivity extends LyBaseActivity {

    // UI components for searching and displaying results
    public TextView cancelView;        // Cancel search button
    public EditText searchEdit;        // Input field for typing search query
    public RecyclerView resultList;    // RecyclerView to display search results
    public SearchRecoderAdapter adapter; // Adapter to manage recorder list

    /**
     * Files returned by the latest directory listing.
     */
    public List<File> scannedFiles = new ArrayList<>();
    /**
     * All audio files found.
     */
    public List<File> audioFiles = new ArrayList<>();
    /**
     * Records matching the current search text.
     */
    public List<AllRecorderBean> filteredRecords = new ArrayList<>();
    /**
     * Records for all audio files found.
     */
    public List<AllRecorderBean> allRecords = new ArrayList<>();

    /**
     * The search box is focusable in touch mode so it can take typing as soon as it is tapped.
     */
    private void initViews() {
        // Find views
        cancelView = findViewById(R.id.tv_cancel);
        searchEdit = findViewById(R.id.et_search);
        resultList = findViewById(R.id.listview);

        // Make EditText focusable for typing
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);

        // Setup text change listener for dynamic filtering
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No operation
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No operation
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filter files based on entered text
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    filteredRecords.clear();
                    // This relies on allRecords holding one entry per audioFiles entry, in the
                    // same order, so index i refers to the same file in both lists.
                    for (int i = 0; i < audioFiles.size(); i++) {
                        // Matching is a case-sensitive substring test against the trimmed query.
                        // For example, " rec " matches any record whose file name contains "rec".
                        if (com.blankj.utilcode.util.FileUtils.getFileName(allRecords.get(i).getFile()).indexOf(s.toString().trim()) != -1) {
                            filteredRecords.add(allRecords.get(i));
                        }
                    }
                    // setItems copies into the adapter's own list, so clearing filteredRecords on
                    // the next keystroke does not empty the adapter.
                    adapter.setItems(filteredRecords);
                } else {
                    // Clear list if input is empty
                    filteredRecords.clear();
                    adapter.setItems(filteredRecords);
                }
            }
        });

        // Cancel button closes activity
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set RecyclerView layout manager and adapter
        resultList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchRecoderAdapter();
        resultList.setAdapter(adapter);
    }

    /**
     * Collects the audio files of the recorder directory and of the subdirectories
     * of the folder directory, and builds a record for each of them.
     */
    public void scanRecordings() {
        // List audio files in recorder directory
        scannedFiles.clear();
        allRecords.clear();
        // Only these four lowercase extensions are accepted, so a file ending in "MP3" is skipped.
        scannedFiles = com.blankj.utilcode.util.FileUtils.listFilesInDirWithFilter(FileUtils.getRecorderDir(this), new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String extension = FileUtils.getExtension(pathname.getName());
                return extension.equals("mp3") || extension.equals("wav") || extension.equals("aac") || extension.equals("m4a");
            }
        });
        // audioFiles is appended to, not replaced. Files from the recorder directory come first,
        // followed by those from each folder subdirectory.
        audioFiles.addAll(scannedFiles);

        // List entries of folder directory
        scannedFiles.clear();
        // This listing is not filtered. Each entry is passed to listFilesInDirWithFilter below with
        // the same audio filter.
        scannedFiles = com.blankj.utilcode.util.FileUtils.listFilesInDir(FileUtils.getFolderDir(this));
        List<File> dirFiles = new ArrayList<>();

        // Iterate through subdirectories and search their contents
        for (int i = 0; i < scannedFiles.size(); i++) {
            // List audio files in this subdirectory
            dirFiles.clear();
            // dirFiles is reassigned on each pass, so only the current subdirectory's files are
            // appended.
            dirFiles = com.blankj.utilcode.util.FileUtils.listFilesInDirWithFilter(scannedFiles.get(i), new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String extension = FileUtils.getExtension(pathname.getName());
                    return extension.equals("mp3") || extension.equals("wav") || extension.equals("aac") || extension.equals("m4a");
                }
            });
            audioFiles.addAll(dirFiles);
        }

        // Construct recorder information bean set
        for (int i = 0; i < audioFiles.size(); i++) {
            // Size and duration are read once per file here, during the scan, and not on each
            // bind.
            AllRecorderBean entity = new AllRecorderBean();
            entity.setFile(audioFiles.get(i));
            entity.setSize(FileUtils.getFileSizeInUnit(audioFiles.get(i).getPath(), FileUtils.UNIT_MB));
            entity.setDurtion(FileUtils.getMediaDuration(audioFiles.get(i).getPath()));
            allRecords.add(entity);
        }
    }

    /**
     * Activity lifecycle callback - Called when the activity is created.
     * Sets up the layout, scans directories, and initializes views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        // The scan finishes before the text listener exists, so allRecords is complete before any
        // search runs.
        scanRecordings(); // Scan recorder/folder directories for files
        initViews(); // Setup UI components
    }

    /**
     * Adapter for displaying search results in RecyclerView.
     */
    public class SearchRecoderAdapter extends RecyclerView.Adapter<AllRecoderHolder> {
        public List<AllRecorderBean> items = new ArrayList<>();
        /**
         * Both positions are reset to NO_POSITION whenever the list is replaced, because old
         * positions no longer point at the same records.
         */
        public int selectedPosition = RecyclerView.NO_POSITION;
        public int lastPosition = RecyclerView.NO_POSITION;

        public void setItems(List<AllRecorderBean> list) {
            items.clear();
            // A null list empties the adapter and leaves the selection fields as they were.
            if (list != null) {
                items.addAll(list);
                selectedPosition = RecyclerView.NO_POSITION;
                lastPosition = RecyclerView.NO_POSITION;
            }
            // The whole list is replaced at once, so every row is rebound.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public AllRecoderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself.
            return new AllRecoderHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delete_all_recorder, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(@NonNull AllRecoderHolder holder, int position) {
            boolean isSelected = position == selectedPosition;
            holder.bind(items.get(position), isSelected);
        }
    }

    /**
     * ViewHolder class representing individual search result items.
     */
    public class AllRecoderHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView typeView;
        public TextView sizeView;
        public TextView timeView;
        public TextView dayView;

        public AllRecoderHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            typeView = itemView.findViewById(R.id.type);
            sizeView = itemView.findViewById(R.id.size);
            timeView = itemView.findViewById(R.id.time);
            dayView = itemView.findViewById(R.id.day);
        }

        public void bind(AllRecorderBean bean, boolean selected) {
            // Bind recorder information to UI components
            nameView.setText(FileUtils.removeExtension(bean.getFile().getName()));
            typeView.setText(FileUtils.getExtension(bean.getFile().getName()));
            // The stored size is shown with "Mb" appended and no conversion.
            sizeView.setText(bean.getSize() + "Mb");
            timeView.setText(TimeUtils.formatMinutesSeconds(bean.getDurtion()));
            dayView.setText(TimeUtils.formatTimestamp(String.valueOf(com.blankj.utilcode.util.FileUtils.getFileLastModified(bean.getFile().getPath()))));

            // Set item click listener for navigation
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish() does not return early, so the bus call below still runs with the
                    // tapped file.
                    finish();
                    BusUtils.post("fragment_change", bean.getFile());
                }
            });
        }
    }
}
