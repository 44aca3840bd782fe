/*
 * Shows the recycle bin as a list of folders and single recordings, and lets the user delete,
 * restore or empty them. Loading goes through loadFiles to the presenter, which calls showFiles
 * back to fill the adapter and the count line. Every change to the bin (delete, restore, empty)
 * posts the "delete_fragment_refresh" bus tag, which runs Refresh and reloads the list. Tapping a
 * row marks it in the adapter's selectedPosition and opens one shared bottom dialog, whose delete
 * and restore listeners are re-set on each tap. The file operations in those listeners act on the
 * item captured at bind time.
 */
package com.example.recorder.app.delete;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.app.base.BaseHomeListFragment;
import com.example.recorder.bean.DeleteBean;
import com.example.recorder.bean.DeleteListBean;

import com.blankj.utilcode.util.FileUtils;
import app.data.TrashCache;
import app.recorder.presenter.delete.DeleteContract;
import app.recorder.presenter.delete.DeletePresenterImpl;
import app.dialog.DeleteDialog;
import app.dialog.FinishDialog;
import app.audio2.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteFragment extends BaseHomeListFragment implements DeleteContract.DeleteView {

    /**
     * View type codes: getItemViewType returns them and onCreateViewHolder switches on them to
     * pick the row layout.
     */
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_RECORDER = 1;

    public static DeleteFragment newInstance() {
        return new DeleteFragment();
    }

    public DeleteAdapter adapter;
    public DeletePresenterImpl presenter;
    /**
     * Total recordings in the bin, rebuilt from zero on each showFiles call.
     */
    public int recordCount = 0;
    public TextView countText;
    public View deleteButton;
    public DeleteDialog bottomDialog;
    /**
     * Holds the delayed refreshRunnable that loadData falls back to, so onHiddenChanged can cancel
     * it.
     */
    public Handler handler = new Handler();
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            reloadList();
        }
    };

    /**
     * This tag must match the string passed to BusUtils.post in deleteFile, restoreFile and the
     * empty-bin confirm. MAIN keeps the reload and the view updates it triggers on the main
     * thread.
     */
    @BusUtils.Bus(tag = "delete_fragment_refresh", threadMode = BusUtils.ThreadMode.MAIN)
    public void Refresh() {
        loadFiles();
    }

    @Override
    public void initView() {
        super.initView();
        // Paired with BusUtils.unregister(this) in onDestroy.
        BusUtils.register(this);
        // The presenter is given this view so that it can deliver results back through showFiles.
        presenter = new DeletePresenterImpl(this);
        countText = rootView.findViewById(R.id.num);
        deleteButton = rootView.findViewById(R.id.delete);
        // Created once and reused for every row selection; only its listeners change between
        // selections.
        bottomDialog = new DeleteDialog(getActivity(), R.style.NoBottomDialog);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FinishDialog finishDialog = new FinishDialog(getActivity(), R.style.BottomDialog, "确认清空回收站？此操作将无法恢复！");
                finishDialog.show();
                finishDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empties the whole recycle bin directory
                        if (FileUtils.deleteAllInDir(app.audio2.FileUtils.getDeleteDir(getActivity()))) {
                            showSuccessToast("清空成功");
                            // Reloads through the bus tag rather than calling loadFiles, so the
                            // reload runs in Refresh on the main thread.
                            BusUtils.post("delete_fragment_refresh");
                        } else {
                            showErrorToast("清空失败");
                        }


                        // Reached on both success and failure, so the confirm dialog always closes
                        // after one tap.
                        finishDialog.dismiss();
                    }

                });
            }
        });

    }

    @Override
    public void loadData() {
        super.loadData();
        // Start through the refresh layout when it is usable, otherwise load a bit later
        if (refreshLayout != null && refreshLayout.isEnabled()) {
            // View.post defers autoRefresh to the layout's message queue, so it runs after the
            // current pass rather than inside loadData.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();

                }
            });
        } else {
            // Without a usable refresh layout, reloadList runs after 500 ms through
            // refreshRunnable.
            handler.postDelayed(refreshRunnable, 500);
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        adapter = new DeleteAdapter();
        return adapter;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        BusUtils.unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Drops a pending delayed reload so a hidden fragment does not reload its list.
            handler.removeCallbacks(refreshRunnable);

        }
    }

    @Override
    public void reloadList() {
        loadFiles();
    }


    public void loadFiles() {
        // The presenter hands its result back through showFiles.
        presenter.loadFiles();
    }

    @Override
    public void loadMore() {

    }


    @Override
    public int getLayoutId() {
        return R.layout.delete_fragment;
    }

    @Override
    public void showFiles(List<DeleteListBean> deleteListBean) {
        // Reset first because showFiles runs on every refresh and would otherwise add to the
        // previous total.
        recordCount = 0;
        // A folder counts all recordings inside it, a single file counts as one
        for (int i = 0; i < deleteListBean.size(); i++) {
            if (FileUtils.isDir(deleteListBean.get(i).getFile())) {
                recordCount = recordCount + FileUtils.listFilesInDir(deleteListBean.get(i).getFile()).size();
            } else {
                recordCount++;
            }

        }
        adapter.updateItems(deleteListBean);
        // Example: one folder holding 3 files plus one loose file gives 2 items and 4 recordings.
        countText.setText("共" + deleteListBean.size() + "个项目，" + recordCount + "个录音");
        // Ends the refresh indicator that loadData may have started with autoRefresh.
        stopRefresh();
    }


    private void deleteFile(File file) {

        // Success and failure only change the toast; the dialog is dismissed and the list reloaded
        // either way.
        if (FileUtils.delete(file)) {
            showSuccessToast("删除成功");
        } else {
            showErrorToast("删除失败");
        }
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
        // Reloading after a failure too keeps the list matching what is actually on disk.
        BusUtils.post("delete_fragment_refresh");
    }

    private void restoreFile(File file) {
        // Copies the trash entries and searches them for the one whose new path equals the given
        // file's path.
        List<DeleteBean> deleteBeanList = new ArrayList<>();
        DeleteBean deleteBean = null;
        deleteBeanList.clear();
        deleteBeanList.addAll(TrashCache.getInstance().getTrash());
        for (int i = 0; i < deleteBeanList.size(); i++) {
            // No break, so if several entries share the path, the last one in the list is used.
            if (deleteBeanList.get(i).getNewPath().equals(file.getPath())) {
                deleteBean = deleteBeanList.get(i);
            }
        }
        // With no matching entry nothing happens: no move, no toast, no dismiss and no reload.
        if (deleteBean != null) {
            // Moves the file from its bin path back to the path it had before deletion.
            if (FileUtils.move(deleteBean.getNewPath(), deleteBean.getOldPath())) {
                // A file whose old parent is the recorder directory refreshes the all-recordings
                // list; any other parent refreshes the folder list.
                if (FileUtils.getDirName(deleteBean.getOldPath()).equals(app.audio2.FileUtils.getRecorderDir(getActivity()))) {
                    BusUtils.post("allrecoder_fragment_refresh");
                } else {
                    BusUtils.post("folder_fragment_refresh");
                }
                showSuccessToast("还原成功");
            } else {
                showErrorToast("还原失败");
            }
            if (bottomDialog != null) {
                bottomDialog.dismiss();
            }

            // The bin list is reloaded whether the move succeeded or not.
            BusUtils.post("delete_fragment_refresh");
        }
    }

    /**
     * Rows are chosen per item by whether its file is a directory. One row at a time can be
     * selected, and that highlight is tied to the shared bottom dialog.
     */
    public class DeleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<DeleteListBean> items = new ArrayList<>();
        /**
         * Position of the highlighted row, or -1 when none is selected.
         */
        public int selectedPosition = -1;
        /**
         * Set just before a recording row takes the selection, so the old row can be redrawn
         * without highlight.
         */
        public int previousPosition = -1;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Checks the file system on each call, so the row type follows the item's current
            // state on disk.
            if (FileUtils.isDir(items.get(position).getFile())) {
                return TYPE_FOLDER;
            } else {
                return TYPE_RECORDER;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof FolderHolder) {
                FolderHolder folderHolder = (FolderHolder) holder;
                // The folder row is highlighted when its position matches selectedPosition.
                folderHolder.bindFolder(items.get(position), position == selectedPosition);
                folderHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected row again clears the selection and closes the
                        // dialog.
                        if (position == selectedPosition) {
                            selectedPosition = -1;
                            // Redraws all rows, so whichever row was highlighted before loses its
                            // highlight.
                            notifyDataSetChanged();
                            if (bottomDialog != null) {
                                bottomDialog.dismiss();
                            }
                        } else {
                            selectedPosition = position;
                            notifyDataSetChanged();
                            bottomDialog.show();
                            // The listeners replace those of any earlier selection, so the dialog
                            // acts on the row tapped last.
                            bottomDialog.setDeleteListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Uses the position captured when this row was bound to look
                                    // up the file.
                                    deleteFile(items.get(position).getFile());
                                }
                            });
                            bottomDialog.setRestoreListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    restoreFile(items.get(position).getFile());
                                }
                            });
                            bottomDialog.setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    selectedPosition = -1;
                                    notifyDataSetChanged();
                                    bottomDialog.dismiss();
                                }
                            });
                        }
                    }
                });

            } else {
                AllRecoderHolder recorderHolder = (AllRecoderHolder) holder;
                DeleteListBean item = items.get(position);
                recorderHolder.bindRecorder(item.getFile(), position == selectedPosition);
                recorderHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == selectedPosition) {
                            selectedPosition = -1;
                            // Only this row needs redrawing, since it was the only one
                            // highlighted.
                            notifyItemChanged(position);
                            if (bottomDialog != null) {
                                bottomDialog.dismiss();
                            }
                        } else {
                            // Example: with row 2 selected, tapping row 5 sets previousPosition to
                            // 2 and selectedPosition to 5, then redraws rows 2 and 5.
                            previousPosition = selectedPosition;
                            selectedPosition = position;
                            notifyItemChanged(previousPosition);
                            notifyItemChanged(selectedPosition);
                            bottomDialog.show();
                            bottomDialog.setDeleteListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deleteFile(items.get(position).getFile());
                                }
                            });
                            bottomDialog.setRestoreListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    restoreFile(items.get(position).getFile());
                                }
                            });
                            bottomDialog.setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cancel clears the selection and redraws every row before
                                    // closing the dialog.
                                    selectedPosition = -1;
                                    notifyDataSetChanged();
                                    bottomDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_FOLDER:
                    return new FolderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delete_all_folder, parent, false));
                case TYPE_RECORDER:
                    return new AllRecoderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delete_all_recorder, parent, false));
                default:
                    // getItemViewType yields only TYPE_FOLDER or TYPE_RECORDER, so this branch is
                    // not reached from it.
                    return null;
            }
        }

        public void updateItems(List<DeleteListBean> newItems) {
            items.clear();
            // A null list leaves the adapter empty and keeps the old selection values; a non-null
            // list also resets both positions to -1.
            if (newItems != null) {
                items.addAll(newItems);
                selectedPosition = -1;
                previousPosition = -1;
            }
            notifyDataSetChanged();
        }
    }

    public class AllRecoderHolder extends RecyclerView.ViewHolder {
        public ImageView selectIcon;
        public TextView nameView;
        public TextView typeView;
        public TextView sizeView;
        public TextView timeView;
        public TextView dayView;

        public AllRecoderHolder(@NonNull View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.select);
            nameView = itemView.findViewById(R.id.name);
            typeView = itemView.findViewById(R.id.type);
            sizeView = itemView.findViewById(R.id.size);
            timeView = itemView.findViewById(R.id.time);
            dayView = itemView.findViewById(R.id.day);

        }

        /**
         * Fills a recording row from the file itself: name without extension, extension, size,
         * duration and last-modified time.
         */
        public void bindRecorder(File file, boolean isSelected) {
            if (isSelected) {
                itemView.setBackgroundResource(R.drawable.item_select_bg);
            } else {
                itemView.setBackgroundResource(R.drawable.item_noselect_bg);
            }

            nameView.setText(app.audio2.FileUtils.removeExtension(file.getName()));
            typeView.setText(app.audio2.FileUtils.getExtension(file.getName()));
            // The size is shown in MB as computed by getFileSizeInUnit, with "Mb" appended.
            sizeView.setText(app.audio2.FileUtils.getFileSizeInUnit(file.getPath(), app.audio2.FileUtils.UNIT_MB) + "Mb");
            timeView.setText(TimeUtils.formatMinutesSeconds(app.audio2.FileUtils.getMediaDuration(file.getPath())));
            // The last-modified time is turned into a String before it is formatted for display.
            dayView.setText(TimeUtils.formatTimestamp(String.valueOf(FileUtils.getFileLastModified(file.getPath()))));
        }
    }

    public class FolderHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView titleView;


        public FolderHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            titleView = itemView.findViewById(R.id.title);

        }

        public void bindFolder(DeleteListBean item, boolean isSelected) {

            if (isSelected) {
                itemView.setBackgroundResource(R.drawable.item_select_bg);
            } else {
                itemView.setBackgroundResource(R.drawable.item_noselect_bg);
            }

            List<File> filesInFolder = new ArrayList<>();
            filesInFolder.clear();
            double folderSize = 0;
            // Lists only the folder's direct entries, the same listing showFiles uses for its
            // recording count.
            filesInFolder.addAll(FileUtils.listFilesInDir(item.getFile()));
            nameView.setText(app.audio2.FileUtils.removeExtension(item.getFile().getName()));
            int filesCount = filesInFolder.size();

            // Adds up the MB size of each listed file.
            for (int i = 0; i < filesInFolder.size(); i++) {
                folderSize = folderSize + app.audio2.FileUtils.getFileSizeInUnit(filesInFolder.get(i).getPath(), app.audio2.FileUtils.UNIT_MB);
            }

            // Example: files of 1.25 MB and 0.5 MB give "1.75", shown with the file count of 2.
            String formattedSize = String.format("%.2f", folderSize);
            String folderText = filesCount + "个录音，" + formattedSize + "Mb";
            titleView.setText(folderText);

        }


    }


}
