/*
 * Lets the user choose a destination folder for one recording, whose path arrives in the
 * "filepath" extra, and then copy or move it there. loadFolders builds the destination list from
 * where the source lives, and FolderAdapter shows each folder with its file count and total size.
 * Tapping a row opens MoveOrCopyDialog, whose callbacks run the file operation on sourcePath.
 * After a success the affected lists are told to reload through bus tags and the activity
 * finishes.
 */
package com.example.recorder.app.moveorcopy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.app.base.LyBaseActivity;
import com.example.recorder.widget.dialog.MoveOrCopyDialog;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoveOrCopyActivity extends LyBaseActivity implements View.OnClickListener
{
    public View backButton;
    public RecyclerView recyclerView;
    public FolderAdapter folderAdapter;

    /**
     * Null when the extra is missing; copy and move then do nothing because of their isEmpty
     * checks.
     */
    public String sourcePath;

    public MoveOrCopyDialog moveOrCopyDialog;

    public List<File> folderList = new ArrayList<>();
    /**
     * True when the source file sits directly in the main recorder directory, as decided in
     * loadFolders.
     */
    public Boolean inRoot = false;

    public static void start(Context context, String filePath)
    {
        Intent starter = new Intent(context, MoveOrCopyActivity.class);
        starter.putExtra("filepath", filePath);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moveorcopy_activity);
        if (getIntent().hasExtra("filepath"))
        {
            sourcePath = getIntent().getStringExtra("filepath");
        }
        initViews();
    }

    private void loadFolders()
    {
        folderList.clear();
        // getDirName keeps the trailing separator, so for a source ".../Recorder/a.mp3" it gives
        // ".../Recorder/", which equals getRecorderDir and makes inRoot true.
        inRoot = FileUtils.getDirName(sourcePath).equals(app.audio2.FileUtils.getRecorderDir(this));
        if (inRoot)
        {
            // A file in the main directory can only go to a subfolder, so only the folder
            // directory's entries are listed.
            folderList = FileUtils.listFilesInDir(app.audio2.FileUtils.getFolderDir(this));
            folderAdapter.setFolders(folderList);
        }
        else
        {
            // Otherwise the main directory comes first, as a file inside a subfolder may go back
            // to it.
            folderList.add(FileUtils.getFileByPath(app.audio2.FileUtils.getRecorderDir(this)));
            List<File> allfolders = new ArrayList<>();
            allfolders.addAll(FileUtils.listFilesInDir(app.audio2.FileUtils.getFolderDir(this)));
            for (int i = 0; i < allfolders.size(); i++)
            {
                // Skips the folder that already holds the source: for a source in ".../Work/", the
                // folder ".../Work" plus "/" matches and is left out.
                if (!FileUtils.getDirName(sourcePath).equals(allfolders.get(i).getPath() + "/"))
                    folderList.add(allfolders.get(i));
            }
            folderAdapter.setFolders(folderList);
        }
    }


    private void initViews()
    {
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        folderAdapter = new FolderAdapter();
        recyclerView.setAdapter(folderAdapter);
        // Must run after folderAdapter is created, because loadFolders hands its result straight
        // to the adapter.
        loadFolders();
    }

    private void showMoveOrCopyDialog(File folder)
    {
        moveOrCopyDialog = new MoveOrCopyDialog();
        moveOrCopyDialog.setListener(new MoveOrCopyDialog.MoveOrCopyListener()
        {
            @Override
            public void copy()
            {
                if (!TextUtils.isEmpty(sourcePath))
                {
                    // The destination keeps the source's file name inside the chosen folder, so
                    // copying ".../Work/a.mp3" to the main directory targets ".../Recorder/a.mp3".
                    Boolean success = FileUtils.copy(sourcePath, folder.getPath() + "/" + FileUtils.getFileName(sourcePath));
                    if (success)
                    {
                        showSuccessToast("复制成功");
                        // Only the list that gains the copy is refreshed: the all-recordings list
                        // for the main directory, the folder list for any subfolder.
                        if ((folder.getPath() + "/").equals(app.audio2.FileUtils.getRecorderDir(MoveOrCopyActivity.this)))
                            BusUtils.post("allrecoder_fragment_refresh");
                        else
                            BusUtils.post("folder_fragment_refresh");
                        finish();
                    }
                    else
                    {
                        showErrorToast("复制失败");
                    }
                }
            }

            @Override
            public void move()
            {
                if (!TextUtils.isEmpty(sourcePath))
                {
                    Boolean success = FileUtils.move(sourcePath, folder.getPath() + "/" + FileUtils.getFileName(sourcePath));
                    if (success)
                    {
                        showSuccessToast("移动成功");
                        // A move changes both the source and destination lists, so every related
                        // list is told to reload.
                        BusUtils.post("folder_recorder_change");
                        BusUtils.post("allrecoder_fragment_refresh");
                        BusUtils.post("folder_fragment_refresh");
                        finish();
                    }
                    else
                    {
                        showErrorToast("移动失败");
                    }
                }
            }

            @Override
            public void close()
            {
                // Closing only dismisses the dialog; the activity stays open so another folder can
                // be picked.
                moveOrCopyDialog.dismiss();
            }
        });
        moveOrCopyDialog.showDialog(this.getSupportFragmentManager());
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }


    public class FolderAdapter extends RecyclerView.Adapter<FolderHolder>
    {
        public List<File> folders = new ArrayList<>();
        public int selectedPosition = 0;

        /**
         * Copies into the adapter's own list; null leaves the list empty and keeps
         * selectedPosition unchanged.
         */
        public void setFolders(List<File> folders)
        {
            this.folders.clear();
            if (folders != null)
            {
                this.folders.addAll(folders);
                this.selectedPosition = 0;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            return folders.size();
        }

        @NonNull
        @Override
        public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_folder, parent, false);
            return new FolderHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FolderHolder holder, int position)
        {
            holder.bind(folders.get(position), position == selectedPosition);
        }
    }

    public class FolderHolder extends RecyclerView.ViewHolder
    {
        public TextView nameText, infoText;

        public FolderHolder(@NonNull View itemView)
        {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            infoText = itemView.findViewById(R.id.title);
        }

        public void bind(File folder, boolean isSelected)
        {
            List<File> allrecords = new ArrayList<>();
            allrecords.clear();
            allrecords.addAll(FileUtils.listFilesInDir(folder));
            // The main recorder directory is labelled 主目录 instead of its directory name.
            if (app.audio2.FileUtils.removeExtension(folder.getName()).equals("Recorder"))
            {
                nameText.setText("主目录");
            }
            else
            {
                nameText.setText(app.audio2.FileUtils.removeExtension(folder.getName()));
            }
            int records = allrecords.size();
            double totalSize = 0;
            for (int i = 0; i < allrecords.size(); i++)
            {
                // Sums each file's size in megabytes, so files of 1.2 and 0.8 MB show as 2.00Mb.
                totalSize += app.audio2.FileUtils.getFileSizeInUnit(allrecords.get(i).getPath(), app.audio2.FileUtils.UNIT_MB);
            }
            infoText.setText(records + "个录音，" + String.format("%.2f", totalSize) + "Mb");
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The tapped row's folder becomes the target for both dialog actions.
                    showMoveOrCopyDialog(folder);
                }
            });
        }
    }
}
