/*
 * Lists every recording folder as a swipeable row showing its recording count and size, with a
 * header total, and lets the user open, play, rename or bin a folder. Loading goes through
 * FolderLoader, which answers through showFolders; that method totals the files, hands the list to
 * FolderAdapter and ends the refresh indicator. A rename or a bin move made from a row posts the
 * "folder_fragment_refresh" bus tag, which reaches Refresh while the fragment is registered
 * between initView and onDestroy, so the list reloads itself. A binned folder is also recorded in
 * TrashCache and announced with "delete_fragment_refresh".
 */
package com.example.recorder.app.folder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.app.base.BaseHomeListFragment;
import com.example.recorder.app.folder.detail.FolderDetailActivity;
import com.example.recorder.bean.DeleteBean;
import com.example.recorder.bean.FolderBean;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import com.blankj.utilcode.util.FileUtils;
import app.data.TrashCache;
import app.folder.FolderContract;
import app.folder.FolderLoader;
import app.dialog.FinishDialog;
import app.dialog.RenameDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderFragment extends BaseHomeListFragment implements FolderContract.FolderView
{
    /**
     * Created in initView, so refreshFolders and the bus handler must not run before initView has
     * run.
     */
    public FolderLoader presenter;
    public FolderAdapter folderAdapter;
    public TextView countText;
    /**
     * Sum of directory entries across all folders, reset to zero and recomputed on every
     * showFolders call.
     */
    public int recordCount = 0;
    public static FolderFragment newInstance()
    {
        return new FolderFragment();
    }

    /**
     * Runs on the main thread for every post of this tag: from this fragment's own rename and
     * delete handlers and from MoveOrCopyActivity after a copy or move.
     */
    @BusUtils.Bus(tag = "folder_fragment_refresh", threadMode = BusUtils.ThreadMode.MAIN)
    public void Refresh()
    {
        refreshFolders();
    }


    @Override
    public void initView()
    {
        super.initView();
        // Registration here and unregistration in onDestroy bound the time during which bus posts
        // can reach Refresh.
        BusUtils.register(this);
        countText = rootView.findViewById(R.id.num);
        presenter = new FolderLoader(this);
    }

    @Override
    public void loadData()
    {
        super.loadData();
        // With pull-to-refresh enabled, loading goes through the refresh layout so its indicator
        // shows. Posting defers autoRefresh to the UI thread's queue, after the view is attached.
        // When the layout is missing or disabled, the list is loaded directly instead.
        if (refreshLayout != null && refreshLayout.isEnabled())
        {
            refreshLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshLayout.autoRefresh();
                }
            });
        }
        else
        {
            reloadList();
        }
    }

    @Override
    public RecyclerView.Adapter createAdapter()
    {
        folderAdapter = new FolderAdapter();
        return folderAdapter;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        BusUtils.unregister(this);
    }

    @Override
    public void loadMore()
    {

    }

    @Override
    public void reloadList()
    {
        refreshFolders();
    }

    public void refreshFolders()
    {
        // The presenter answers asynchronously or not through showFolders, which fills the adapter
        // and stops the refresh.
        presenter.loadFolders();
    }

    @Override
    public void showFolders(List<FolderBean> folders)
    {
        // Reset first, because this runs again on every reload and the loop only adds.
        recordCount = 0;
        for (int i = 0; i < folders.size(); i++)
        {
            // Counts every entry listFilesInDir returns for the folder's directory; with two
            // folders holding 3 and 2 files, the header reads 共2个文件夹，5个录音.
            recordCount += FileUtils.listFilesInDir(folders.get(i).getFile()).size();
        }
        folderAdapter.setFolders(folders);
        countText.setText("共" + folders.size() + "个文件夹，" + recordCount + "个录音");
        // Called only after the adapter and header are updated, so the indicator ends on the new
        // data.
        stopRefresh();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.wenjianjia_fragment;
    }


    public class FolderAdapter extends RecyclerView.Adapter<FolderHolder>
    {
        public List<FolderBean> folders = new ArrayList<>();
        public int selectedPosition = 0;

        /**
         * Copies into the adapter's own list, so later changes to the caller's list do not affect
         * the rows. A null argument leaves the list empty and keeps selectedPosition.
         */
        public void setFolders(List<FolderBean> folders)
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_folder, parent, false);
            return new FolderHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FolderHolder holder, int position)
        {
            // Only the row at selectedPosition, which is 0 after each setFolders, is bound as
            // selected.
            holder.bind(folders.get(position), position == selectedPosition);
        }
    }

    public class FolderHolder extends RecyclerView.ViewHolder
    {
        public ConstraintLayout parentLayout;

        public TextView nameText, infoText;

        public FrameLayout renameButton, deleteButton, playButton;

        public SwipeMenuLayout swipeMenu;

        public FolderHolder(@NonNull View itemView)
        {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent);
            nameText = itemView.findViewById(R.id.name);
            infoText = itemView.findViewById(R.id.title);
            renameButton = itemView.findViewById(R.id.newName);
            deleteButton = itemView.findViewById(R.id.delete);
            playButton = itemView.findViewById(R.id.play);
            swipeMenu = itemView.findViewById(R.id.swiper);

        }

        /**
         * Rebuilds all click listeners on every bind, each capturing this row's folder, so a
         * recycled holder never acts on the folder it showed before.
         */
        public void bind(FolderBean folder, boolean isSelected)
        {
            List<File> allrecords = new ArrayList<>();
            allrecords.clear();
            allrecords.addAll(FileUtils.listFilesInDir(folder.getFile()));
            // The folder name is shown with any extension removed.
            nameText.setText(app.audio2.FileUtils.removeExtension(folder.getFile().getName()));
            int records = allrecords.size();
            // folder.getSize() is printed with two decimals, so a size of 1.5 shows as 1.50Mb.
            infoText.setText(records + "个录音，" + String.format("%.2f", folder.getSize()) + "Mb");
            parentLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The swipe menu is closed before leaving so the row is not still open on
                    // return.
                    swipeMenu.quickClose();
                    FolderDetailActivity.start(v.getContext(), folder.getFile().getPath());
                }
            });
            playButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    swipeMenu.quickClose();
                    // Opens the folder's detail screen with the flag set to true, unlike the plain
                    // row tap.
                    FolderDetailActivity.startAndPlay(getActivity(), folder.getFile().getPath(), true);
                }
            });
            renameButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    swipeMenu.quickClose();
                    RenameDialog renameDialog = new RenameDialog(getContext(), R.style.BottomDialog, "重命名");
                    renameDialog.show();
                    renameDialog.setConfirmListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Empty input shows an error toast and leaves the dialog open for
                            // another try.
                            if (!TextUtils.isEmpty(renameDialog.getInputText()))
                            {
                                // A name already taken is refused and the dialog stays open.
                                if (!FileUtils.rename(folder.getFile(), renameDialog.getInputText()))
                                {
                                    showErrorToast("修改失败");
                                    return;
                                }
                                // The dialog closes only after the rename succeeds; the refresh
                                // post then reloads this list with the new name.
                                renameDialog.dismiss();
                                BusUtils.post("folder_fragment_refresh");
                                showSuccessToast("修改成功");
                            }
                            else
                            {
                                showErrorToast("请输入新文件名");
                            }
                        }
                    });
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Deleting moves the folder into the app's bin directory instead of removing
                    // it.
                    FinishDialog finishDialog = new FinishDialog(getContext(), R.style.BottomDialog, "确定将该文件夹放入垃圾桶吗？");
                    finishDialog.show();
                    finishDialog.setConfirmListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The original path is captured before the move, because after the
                            // move the TrashCache entry needs both paths.
                            String oldpath = folder.getFile().getPath();
                            String newpath = app.audio2.FileUtils.getDeleteDir(getContext()) + folder.getFile().getName();
                            // A name already in the bin gets the time in front, so the earlier one is not replaced.
                            if (new File(newpath).exists()) newpath = app.audio2.FileUtils.getDeleteDir(getContext()) + System.currentTimeMillis() + "_" + folder.getFile().getName();
                            Boolean moved = FileUtils.move(oldpath, newpath);
                            if (moved)
                            {
                                finishDialog.dismiss();
                                BusUtils.post("folder_fragment_refresh");
                                // Both this list and the bin list are told to reload, since the
                                // folder leaves one and enters the other.
                                BusUtils.post("delete_fragment_refresh");
                                showSuccessToast("删除成功");
                                DeleteBean deleteBean = new DeleteBean();
                                deleteBean.setOldPath(oldpath);
                                deleteBean.setNewPath(newpath);
                                // Stores the pair of paths in TrashCache only after a successful
                                // move, so failed moves leave no entry.
                                TrashCache.getInstance().addBean(deleteBean);

                            }
                            else
                            {
                                // Unlike rename, a failed move also closes the dialog, and the
                                // error toast is the only feedback.
                                finishDialog.dismiss();
                                showErrorToast("删除失败");
                            }
                        }
                    });
                    // The swipe menu is closed as soon as the dialog is shown, not after the user
                    // answers.
                    swipeMenu.quickClose();
                }
            });

        }


    }
}
