/*
 * Lists the recordings of one folder, plays them through a player bar that starts hidden, and
 * offers per-row actions (ringtone, rename, move to trash, more options) plus import, copy, format
 * conversion and share. onCreate reads the folder path and play flags from the intent, initView
 * builds the views and the adapter, and refresh asks the scanner built around this activity to
 * load the folder; the list comes back through showAudioFiles, which fills recorderBeans, files
 * and the adapter and may start playback. The player is created lazily and dropped by
 * stopPlayback, so a null player means nothing is playing. Changes to files are announced with
 * BusUtils tags, and "folder_recorder_change" comes back to refresh.
 */
package com.example.recorder.app.folder.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.app.ahome.StartRecorderActiviy;
import com.example.recorder.app.base.LyBaseActivity;
import com.example.recorder.app.moveorcopy.MoveOrCopyActivity;
import com.example.recorder.app.play.PlayFragment;
import com.example.recorder.bean.AllRecorderBean;
import com.example.recorder.bean.DeleteBean;
import com.example.recorder.widget.dialog.AddDialog;
import com.example.recorder.widget.dialog.ChangeDialog;
import com.example.recorder.widget.dialog.MoreDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.FileUtils;
import app.audio.AudioFileContract;
import app.audio.AudioFileScanner;
import app.data.TrashCache;
import app.media.player.AudioPlayer;
import app.media.player.PlayerListener;
import app.audio2.TimeUtils;
import app.audio2.FfmpegCommands;
import app.dialog.RenameDialog;
import app.dialog.FinishDialog;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The public player-control methods below use player without a null check, so they may only be
 * called while a recording is playing, that is, between playAtIndex and the next stopPlayback.
 */
public class FolderDetailActivity extends LyBaseActivity implements View.OnClickListener, AudioFileContract.AudioFileView {
    /**
     * Request code for the audio picker started in showAddDialog; onActivityResult acts only when
     * the result carries this code.
     */
    private static int pick_file = 1;
    private TextView name;
    private View addBtn;
    private View backBtn;
    /**
     * Folder being shown and the destination for imports and new recordings; in oneplay mode
     * onCreate replaces it with the parent of the given file.
     */
    private String filePath;
    /**
     * Full path of the recording to start in oneplay mode, compared against each row's path in
     * showAudioFiles.
     */
    private String onePath;
    private RecyclerView recyclerView;
    private AllRecoderAdapter adapter;
    private AddDialog addDialog;
    private MoreDialog moreDialog;
    private ChangeDialog changeDialog;
    /**
     * Null whenever nothing plays: stopPlayback sets it to null, and a row tap or an autoplay
     * creates a new one.
     */
    private AudioPlayer player;
    private FrameLayout playContainer;
    private PlayFragment playFragment;
    private PlayerListener listener;
    private AudioFileScanner presenter;
    private TextView title;
    /**
     * One-shot flags from the intent; each is cleared once its autoplay has started, so later
     * reloads do not start playback again.
     */
    private boolean isPlay = false;
    private boolean isOne = false;
    /**
     * Kept in the same order as recorderBeans and the adapter rows and handed to the player as its
     * playlist, so a player index is also a row index.
     */
    private List<File> files = new ArrayList();
    /**
     * Sum of the bean sizes, rebuilt on each load; shown in the title with two decimals and an
     * "Mb" suffix.
     */
    private double totalSize = 0;
    /**
     * Row where autoplay starts; it stays 0 in "play" mode, so the first recording plays, and the
     * oneplay search in showAudioFiles overwrites it.
     */
    private int playIndex = 0;

    private ImageView close;
    /**
     * Selected row as seen by getSelectedFile, or -1 when none; the adapter updates it together
     * with its own selectedPosition.
     */
    private int playPosition = -1;

    /**
     * Read by onStarted to fetch the duration of the track at the player's index.
     */
    private List<AllRecorderBean> recorderBeans = new ArrayList<>();

    /**
     * Must run after onCreate has set filePath, since the folder label is derived from it, and
     * before any refresh, since showAudioFiles writes into the adapter and title created here.
     */
    private void initView() {
        presenter = new AudioFileScanner(this);
        close = findViewById(R.id.close);
        playContainer = findViewById(R.id.play);
        playFragment = PlayFragment.newInstance();
        close.setVisibility(View.INVISIBLE);
        // The fragment is added and hidden in one transaction, so the player bar exists from the
        // start but shows only after showPlayerFragment.
        getSupportFragmentManager().beginTransaction().add(R.id.play, playFragment).hide(playFragment).commitAllowingStateLoss();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first hides the bar and drops the player; clearing then redraws the
                // highlighted row as unselected.
                stopPlayback();
                adapter.clearSelection();
            }
        });

        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        addBtn = findViewById(R.id.add_btn);
        addBtn.setOnClickListener(this);
        name = findViewById(R.id.name);
        // The folder name is the last path segment, for example "/x/Work" gives "Work".
        String folderName = FileUtils.getFileNameNoExtension(filePath);
        name.setText(folderName);

        title = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AllRecoderAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * A new dialog is built on every call; the folder entry is hidden, so only recording and
     * import are offered.
     */
    private void showAddDialog() {
        addDialog = AddDialog.newInstance();
        addDialog.setShowFolder(false);
        addDialog.setListener(new AddDialog.AddDialogListener() {
            @Override
            public void close() {
                addDialog.dismiss();
            }

            @Override
            public void onDialogDismiss() {

            }

            @Override
            public void onFolderClick() {

            }

            @Override
            public void onRecorderClick() {
                // The recorder gets the folder with a trailing slash, for example "/x/Work/".
                StartRecorderActiviy.launch(FolderDetailActivity.this, filePath + "/");
            }

            @Override
            public void onImportClick() {
                //选择本地音频导入
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                // The result returns to onActivityResult under pick_file.
                startActivityForResult(intent, pick_file);
            }
        });
        addDialog.showWith(getSupportFragmentManager());
    }


    /**
     * Each call builds a new player and listener; the callbacks keep the highlighted row and
     * scroll position in step with the player's track and feed progress and play state to the
     * player bar.
     */
    private void initPlayer() {
        player = new AudioPlayer();
        listener = new PlayerListener() {
            @Override
            public void onPrepared() {
                Log.i("AllRecorderFragment", "准备");
            }

            @Override
            public void onTrackChanged(int index) {
                adapter.selectPosition(index);
                recyclerView.scrollToPosition(index);
            }

            @Override
            public void onProgress(long progress) {
                Log.i("AllRecorderFragment", progress + "");
                playFragment.ProgressChange((int) progress);
            }

            @Override
            public void onStopped() {
                Log.i("AllRecorderFragment", "完成");
                playFragment.PlayChange(false);
            }

            @Override
            public void onError() {
                Log.i("AllRecorderFragment", "播放错误");
            }

            @Override
            public void onIndexChanged(int index) {
                adapter.selectPosition(index);
                recyclerView.scrollToPosition(index);
            }

            @Override
            public void onPause() {
                Log.i("AllRecorderFragment", "暂停");
            }

            @Override
            public void onPrevious(int index) {
                adapter.selectPosition(index);
                recyclerView.scrollToPosition(index);
            }

            @Override
            public void onStarted(int index) {
                // Relies on recorderBeans having the same order as the playlist, so the player's
                // index picks the right duration.
                playFragment.ProgressAll((int) recorderBeans.get(index).getDurtion());
                playFragment.PlayChange(true);
                Log.i("AllRecorderFragment", "开始");
            }
        };
        player.setListener(listener);

    }


    private void refreshList() {
        presenter.loadAudioFiles(filePath);
    }

    /**
     * The bar is shown before playing, and the mode is read from the bar on every call, so any
     * mode set on the player earlier is replaced by the bar's current choice.
     */
    private void playAtIndex(int index) {
        showPlayerFragment();
        if (player != null) {
            player.setPlayMode(playFragment.getPlayMode());
            player.playAt(index);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == pick_file) {
            Uri uri = data.getData();//得到uri，后面就是将uri转化成file的过程。
            File file = UriUtils.uri2File(uri);
            // A provider's audio that no file stands behind cannot be copied in.
            if (file == null) {
                showErrorToast("导入失败");
                return;
            }
            String path = file.getPath();
            Log.i("MainFragment", path);
            // The copy keeps the picked file's name inside this folder, for example picked
            // "song.mp3" becomes filePath + "/song.mp3".
            String newpath = filePath + "/" + file.getName();
            boolean copied = FileUtils.copy(path, newpath);
            if (copied) {
                showSuccessToast("导入成功");
                // This list reloads through refresh, which is subscribed to
                // "folder_recorder_change".
                BusUtils.post("folder_recorder_change");
                BusUtils.post("folder_fragment_refresh");
            } else {
                showErrorToast("导入失败");
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                showAddDialog();
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_detail_activity);
        // Registration comes before the first refresh so bus events reach refresh from the start.
        BusUtils.register(this);
        if (getIntent().hasExtra("filepath")) {
            filePath = getIntent().getStringExtra("filepath");
        }
        if (getIntent().hasExtra("play")) {
            isPlay = getIntent().getBooleanExtra("play", false);
        }
        if (getIntent().hasExtra("oneplay")) {
            isOne = getIntent().getBooleanExtra("oneplay", false);
        }
        // With "oneplay" the path names the chosen recording: its folder is listed and it is played.
        if (isOne) {
            // Example: "/x/Work/a.mp3" gives onePath "/x/Work/a.mp3" and filePath "/x/Work".
            onePath = filePath;
            filePath = new File(filePath).getParent();
        }


        // initView must precede refresh, because showAudioFiles writes into the adapter and title
        // that initView creates.
        initView();
        refresh();
    }

    /**
     * Holds its own copy of the rows; selectedPosition drives the highlight, and each change also
     * sets the activity's playPosition so the two agree.
     */
    public class AllRecoderAdapter extends RecyclerView.Adapter<AllRecoderHolder> {

        private List<AllRecorderBean> items = new ArrayList<>();
        private int selectedPosition = -1; // 当前选中的列表项位置
        private int previousPosition = -1; // 之前选中的列表项位置

        /**
         * Selection indices are reset only for a non-null list; a null list empties the rows and
         * leaves the indices as they were.
         */
        public void setItems(List<AllRecorderBean> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
                selectedPosition = -1;
                previousPosition = -1;
            }
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public AllRecoderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_recorder, parent, false);
            return new AllRecoderHolder(view);
        }

        /**
         * Valid only while a row is selected. The caller must read it before clearSelection sets
         * playPosition to -1.
         */
        public File getSelectedFile() {
            // Reads the activity's playPosition, not selectedPosition.
            return items.get(playPosition).getFile();
        }

        @Override
        public void onBindViewHolder(@NonNull AllRecoderHolder holder, int position) {
            // The click handler keeps the position from bind time; notifyDataSetChanged in
            // setItems rebinds every row, so positions stay current after a reload.
            holder.bind(items.get(position), position == selectedPosition);
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap creates the player with the current files; later taps pause
                    // and reset the existing player before the new choice is applied.
                    if (player == null) {
                        initPlayer();
                        player.setPlaylist(files);
                    } else {
                        player.pause();
                        player.reset();
                    }
                    // Tapping the highlighted row deselects it and stops playback, which also
                    // drops the player.
                    if (position == selectedPosition) {
                        // 当前位置已选中，点击取消选中状态
                        selectedPosition = -1;
                        playPosition = selectedPosition;
                        notifyItemChanged(position);
                        stopPlayback();
                    } else {
                        // 当前位置未选中，点击选中并取消上一个选中项的选中状态
                        previousPosition = selectedPosition;
                        selectedPosition = position;
                        playPosition = selectedPosition;
                        notifyItemChanged(previousPosition);
                        notifyItemChanged(selectedPosition);
                        playAtIndex(position);
                    }
                }
            });
        }

        /**
         * previousPosition is left as it was; only the current selection is cleared.
         */
        public void clearSelection() {
            selectedPosition = -1;
            // The old row is redrawn before playPosition is reset; the reset comes after, because
            // notifying after it would target -1 instead of that row.
            notifyItemChanged(playPosition);
            playPosition = -1;
        }

        /**
         * Used by the player callbacks and by reloads; the guards skip redrawing for -1, so
         * passing -1 removes the highlight without notifying a nonexistent row. Example: row 1
         * highlighted, selectPosition(3) redraws rows 1 and 3.
         */
        public void selectPosition(int position) {
            previousPosition = selectedPosition;
            selectedPosition = position;
            playPosition = selectedPosition;
            if (previousPosition >= 0) {
                notifyItemChanged(previousPosition);
            }

            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds the row views, including the swipe menu's action buttons.
     */
    public class AllRecoderHolder extends RecyclerView.ViewHolder {

        private ImageView select;
        private TextView name;
        private TextView type;
        private TextView size;
        private TextView time;
        private TextView day;
        private ConstraintLayout parent;
        private FrameLayout lingsheng;
        private FrameLayout newname;
        private FrameLayout delete;
        private FrameLayout more;
        private SwipeMenuLayout swipe;

        public AllRecoderHolder(@NonNull View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.parent);
            select = itemView.findViewById(R.id.select);
            name = itemView.findViewById(R.id.name);
            type = itemView.findViewById(R.id.type);
            size = itemView.findViewById(R.id.size);
            time = itemView.findViewById(R.id.time);
            day = itemView.findViewById(R.id.day);
            lingsheng = itemView.findViewById(R.id.lingshen);
            newname = itemView.findViewById(R.id.newName);
            delete = itemView.findViewById(R.id.delete);
            more = itemView.findViewById(R.id.more);
            swipe = itemView.findViewById(R.id.swiper);
        }

        /**
         * Listeners are set again on every bind, so on a recycled view they replace the old ones
         * and act on the item now shown.
         */
        public void bind(AllRecorderBean item, boolean isSelected) {
            if (isSelected) {
                itemView.setBackgroundResource(R.drawable.item_select_bg);
                select.setImageResource(R.drawable.dot_select);
            } else {
                itemView.setBackgroundResource(R.drawable.item_noselect_bg);
                select.setImageResource(R.drawable.dot_black);
            }
            // The name is shown without its extension and the extension goes to the type label,
            // which rename later reads back.
            name.setText(app.audio2.FileUtils.removeExtension(item.getFile().getName()));
            type.setText(app.audio2.FileUtils.getExtension(item.getFile().getName()));
            // Size is the file's size in megabytes with "Mb" appended.
            size.setText(app.audio2.FileUtils.getFileSizeInUnit(item.getFile().getPath(), app.audio2.FileUtils.UNIT_MB) + "Mb");
            time.setText(TimeUtils.formatMinutesSeconds(item.getDurtion()));
            day.setText(TimeUtils.formatTimestamp(String.valueOf(FileUtils.getFileLastModified(item.getFile().getPath()))));
            lingsheng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each swipe action ends playback and clears the highlight first, then closes
                    // the swipe menu.
                    stopPlayback();
                    adapter.clearSelection();
                    swipe.quickClose();
                    setAsRingtone(item.getFile());
                }
            });
            newname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopPlayback();
                    adapter.clearSelection();
                    swipe.quickClose();
                    RenameDialog renameDialog = new RenameDialog(FolderDetailActivity.this, R.style.BottomDialog, "重命名");
                    renameDialog.show();
                    renameDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String input = renameDialog.getInputText();
                            if (!TextUtils.isEmpty(input)) {
                                // The new name is the input plus the extension from the row's type
                                // label; for example, input "memo" with label "mp3" gives
                                // "memo.mp3".
                                // A name already taken in the folder is refused and the dialog stays open.
                                if (!FileUtils.rename(item.getFile(), renameDialog.getInputText() + "." + type.getText().toString())) {
                                    showErrorToast("修改失败");
                                    return;
                                }
                                // The dialog closes only after a successful rename; the bus event
                                // then reloads this list.
                                renameDialog.dismiss();
                                BusUtils.post("folder_recorder_change");
                                showSuccessToast("修改成功");
                            } else {
                                showErrorToast("请输入新录音名");
                            }
                        }
                    });
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopPlayback();
                    adapter.clearSelection();
                    FinishDialog finishDialog = new FinishDialog(FolderDetailActivity.this, R.style.BottomDialog, "确定将该文件放入垃圾桶吗？");
                    finishDialog.show();
                    finishDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Read when the user confirms, not when the row is bound.
                            String oldPath = item.getFile().getPath();
                            // The target is the trash directory plus the unchanged file name; a name
                            // already there gets the time in front, so the earlier file is not replaced.
                            String newPath = app.audio2.FileUtils.getDeleteDir(FolderDetailActivity.this) + item.getFile().getName();
                            if (new File(newPath).exists()) newPath = app.audio2.FileUtils.getDeleteDir(FolderDetailActivity.this) + System.currentTimeMillis() + "_" + item.getFile().getName();
                            // The file is moved, not deleted, so it can be found in the trash
                            // directory.
                            boolean moved = FileUtils.move(oldPath, newPath);
                            if (moved) {
                                finishDialog.dismiss();
                                // Three tags are posted: this list reloads, and the other two are
                                // handled elsewhere.
                                BusUtils.post("folder_recorder_change");
                                BusUtils.post("folder_fragment_refresh");
                                BusUtils.post("delete_fragment_refresh");
                                showSuccessToast("删除成功");
                                // The old and new paths are recorded in TrashCache together, only
                                // after the move has succeeded.
                                DeleteBean deleteBean = new DeleteBean();
                                deleteBean.setOldPath(oldPath);
                                deleteBean.setNewPath(newPath);
                                TrashCache.getInstance().addBean(deleteBean);
                            } else {
                                // The dialog closes in both branches; only the message differs.
                                finishDialog.dismiss();
                                showErrorToast("删除失败");
                            }
                        }
                    });
                    swipe.quickClose();
                }
            });
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopPlayback();
                    adapter.clearSelection();
                    // The more dialog gets the row's own file, not the selected one.
                    showMoreDialog(item.getFile());
                    swipe.quickClose();
                }
            });
        }
    }

    /**
     * true resumes and false pauses.
     */
    public void setPlaybackState(boolean state) {
        if (state) {
            player.resume();
        } else {
            player.pause();
        }
    }

    /**
     * Seeking then resuming means moving the progress also restarts a paused track.
     */
    public void seekAndPlay(int progress) {
        player.seekTo(progress);
        player.resume();
    }

    public void setPlayMode(int mode) {
        player.setPlayMode(mode);
    }

    /**
     * Can be called when nothing plays: both null checks then skip their step. The next row tap or
     * autoplay builds a fresh player with the current files.
     */
    private void stopPlayback() {
        hidePlayerFragment();
        if (player != null) {
            player.stop();
            player = null;
        }
        if (playFragment != null) {
            playFragment.CloseTime();
        }
    }

    public void playNext() {
        player.next();
    }

    public void cancelTimer() {
        player.stopTimer();
    }

    public void rewind() {
        // Example: at 12000 ms this seeks to 7000 ms.
        player.seekTo(player.getCurrentPosition() - 5000); // Seek back 5 seconds
    }

    public void fastForward() {
        player.seekTo(player.getCurrentPosition() + 5000); // Seek forward 5 seconds
    }

    public void playPrevious() {
        player.previous();
    }

    /**
     * Same sequence as the close button in initView.
     */
    public void closePlayer() {
        stopPlayback();
        adapter.clearSelection();
    }

    /**
     * The order matters: playback stops, the file is read while playPosition still points at it,
     * and only then is the selection cleared. The same order holds in showMoreForSelected,
     * shareSelected and cutSelected.
     */
    public void mixSelected() {
        stopPlayback();
        File file = adapter.getSelectedFile();
        openMixWithHelp(file);
        adapter.clearSelection();
    }

    public void showMoreForSelected() {
        stopPlayback();
        File file = adapter.getSelectedFile();
        showMoreDialog(file);
        adapter.clearSelection();
    }

    /**
     * The selected file is sent as a stream with a wildcard type through the system chooser.
     */
    public void shareSelected() {
        stopPlayback();
        File file = adapter.getSelectedFile();
        Uri uri = UriUtils.file2Uri(file);
        Log.d("share", "uri:" + uri);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("*/*");//此处可发送多种文件
        startActivity(Intent.createChooser(intent, "分享到"));
        adapter.clearSelection();
    }

    public void cutSelected() {
        stopPlayback();
        File file = adapter.getSelectedFile();
        openCutWithHelp(file);
        adapter.clearSelection();
    }

    @Override
    public void onDestroy() {
        // Leaving the screen ends its playback and releases the player.
        stopPlayback();
        super.onDestroy();
        // Unregistering after super.onDestroy means no more "folder_recorder_change" events reach
        // refresh.
        BusUtils.unregister(this);
    }

    /**
     * Every action works on the file captured when the dialog opened.
     */
    private void showMoreDialog(File file) {
        moreDialog = MoreDialog.newInstance();
        moreDialog.setListener(new MoreDialog.MoreActionListener() {
            @Override
            public void close() {
                moreDialog.dismiss();
            }

            @Override
            public void edit() {
                moreDialog.dismiss();
                openCutWithHelp(file);
            }

            @Override
            public void mixSplice() {
                moreDialog.dismiss();
                openMixWithHelp(file);
            }

            @Override
            public void convertFormat() {
                // The current extension is passed so the format dialog knows the file's present
                // type.
                showChangeDialog(file, FileUtils.getFileExtension(file));
            }

            @Override
            public void copy() {
                //获取对应名称的文件
                String copyPath = FileUtils.getDirName(file) + "copy_" + file.getName();
                boolean copied = FileUtils.copy(file.getPath(), copyPath);
                if (copied) {
                    BusUtils.post("folder_recorder_change");
                    showSuccessToast("复制成功");
                } else {
                    showErrorToast("复制失败");
                }
            }

            @Override
            public void moveCopy() {
                // Moving or copying is left to MoveOrCopyActivity, which gets the file path.
                MoveOrCopyActivity.start(FolderDetailActivity.this, file.getPath());
            }

            @Override
            public void share() {
                Uri uri = UriUtils.file2Uri(file);
                Log.d("share", "uri:" + uri);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("*/*");//此处可发送多种文件
                startActivity(Intent.createChooser(intent, "分享到"));
            }
        });
        moreDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * All three choices go to convertRecorder with the chosen type.
     */
    private void showChangeDialog(File file, String currentType) {
        changeDialog = new ChangeDialog();
        changeDialog.setCurrentType(currentType);
        changeDialog.setListener(new ChangeDialog.ChangeDialogListener() {
            @Override
            public void close() {

            }

            @Override
            public void onTwoTypeSelected(String type) {
                convertRecorder(file, type);
            }

            @Override
            public void onThirdTypeSelected(String type) {
                convertRecorder(file, type);
            }

            @Override
            public void onOneTypeSelected(String type) {
                convertRecorder(file, type);
            }
        });
        changeDialog.showWith(getSupportFragmentManager());
    }

    private void convertRecorder(File file, String type) {
        String srcPath = file.getPath();
        // The target keeps the folder and base name and takes the new extension, for example a.mp3
        // with "wav" becomes a.wav beside it.
        String dstPath = FileUtils.getDirName(srcPath) + "/" + FileUtils.getFileNameNoExtension(srcPath) + "." + type;
        Log.i("StartRecorderActivity", dstPath);
        String[] commands = FfmpegCommands.convertCommand(srcPath, dstPath);
        // The conversion runs through RxFFmpeg, and the result reaches the subscriber below.
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onError(String message) {
                showErrorToast(message);
            }

            @Override
            public void onFinish() {
                // the source file is removed once the converted copy exists
                boolean result = FileUtils.delete(srcPath);
                // If the source cannot be deleted, no message is shown and no event is posted.
                if (result) {
                    showSuccessToast("格式转换成功");
                    BusUtils.post("folder_recorder_change");
                    BusUtils.post("folder_fragment_refresh");
                }
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                Log.i("MainActivity", String.valueOf(progress));
            }

            @Override
            public void onCancel() {
                showErrorToast("已取消");
            }
        });
    }


    /**
     * The container is made clickable only while the bar shows, and not clickable while it is
     * hidden.
     */
    public void showPlayerFragment() {
        close.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().show(playFragment).commitAllowingStateLoss();
        playContainer.setClickable(true);
    }

    public void hidePlayerFragment() {
        close.setVisibility(View.INVISIBLE);
        getSupportFragmentManager().beginTransaction().hide(playFragment).commitAllowingStateLoss();
        playContainer.setClickable(false);
    }

    /**
     * Rebuilds recorderBeans and files from the same list, so their indices match each other and
     * the adapter rows.
     */
    @Override
    public void showAudioFiles(List<AllRecorderBean> recorderBeanList) {
        totalSize = 0;
        recorderBeans.clear();
        files.clear();
        List<File> filelist = new ArrayList();
        for (int i = 0; i < recorderBeanList.size(); i++) {
            filelist.add(recorderBeanList.get(i).getFile());
            // Example: sizes 1.5 and 2.25 give totalSize 3.75, shown as "3.75Mb".
            totalSize += recorderBeanList.get(i).getSize();
        }
        files.addAll(filelist);
        recorderBeans.addAll(recorderBeanList);

        adapter.setItems(recorderBeanList);
        // A reload while playing keeps the playing recording selected and the player's list in
        // step with the rows, so the player bar's actions and row taps reach the right file.
        if (player != null) {
            // Maps the playing file to its index in the new list. Example: b plays at index 1 and
            // a new file now comes before it, so player and highlight move to 2. If the file is
            // gone, indexOf gives -1 and the highlight is cleared.
            int playing = files.indexOf(player.playlist.get(player.getCurrentIndex()));
            player.setPlaylist(files);
            player.setCurrentIndex(playing);
            adapter.selectPosition(playing);
        }
        title.setText("共" + files.size() + "个录音，" + String.format("%.2f", totalSize) + "Mb");

        // An empty folder returns before autoplay, so the one-shot flags stay set for a later
        // load.
        if (recorderBeanList.size() == 0) {
            return;
        }
        //第一次播放
        if (isPlay) {
            // The player == null check keeps a repeated refresh, such as one from the
            // "folder_recorder_change" event, from restarting playback that is already running;
            // isPlay is cleared once it has started, so after the user stops it, it stays stopped.
            if (player == null) {
                initPlayer();
                player.setPlaylist(files);
                // Mode 3 is set here, though playAtIndex replaces it with the bar's mode once
                // setPlayModeList has run.
                player.setPlayMode(3);
                playFragment.setPlayModeList();
                adapter.selectPosition(playIndex);
                playAtIndex(playIndex);
                isPlay = false;
            }
        }
        //只播放当前录音
        if (isOne) {
            if (player == null) {
                initPlayer();
                player.setPlaylist(files);
                player.setPlayMode(1);
                // The last matching row wins; with no match, playIndex keeps its earlier value, 0
                // at first.
                for (int i = 0; i < recorderBeanList.size(); i++) {
                    if (recorderBeanList.get(i).getFile().getPath().equals(onePath)) {
                        playIndex = i;
                    }
                }
                adapter.selectPosition(playIndex);
                playAtIndex(playIndex);
                isOne = false;
            }

        }
    }

    /**
     * Opens the folder for browsing only; no playback starts.
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, FolderDetailActivity.class);
        intent.putExtra("filepath", path);
        context.startActivity(intent);
    }

    /**
     * With play true, the first recording starts after the list loads.
     */
    public static void startAndPlay(Context context, String path, boolean play) {
        Intent intent = new Intent(context, FolderDetailActivity.class);
        intent.putExtra("filepath", path);
        intent.putExtra("play", play);
        context.startActivity(intent);
    }

    /**
     * Here path is a recording's file: its folder is listed and that recording plays.
     */
    public static void startPlayOne(Context context, String path, boolean onePlay) {
        Intent intent = new Intent(context, FolderDetailActivity.class);
        intent.putExtra("filepath", path);
        intent.putExtra("oneplay", onePlay);
        context.startActivity(intent);
    }

    /**
     * Runs on the main thread for each "folder_recorder_change" post, and onCreate also calls it
     * directly for the first load.
     */
    @BusUtils.Bus(tag = "folder_recorder_change", threadMode = BusUtils.ThreadMode.MAIN)
    public void refresh() {
        refreshList();
    }
}
