/*
 * Lists the recordings the presenter loads, plays them through a player that is built on the first
 * row tap, and answers bus-tagged commands from the shared player bar. Data flows from loadData
 * through refreshList to presenter.loadRecorders, which calls back into showRecorders to fill the
 * adapter and the recorders list and to keep a running player in step. A null player means nothing
 * is playing, and most bus handlers return early in that case. The outer playPosition and the
 * adapter's selectedPosition both track the playing row, and getSelectedFile reads playPosition,
 * so handlers must call it before clearSelection. Row buttons and the more dialog stop playback
 * first, then rename, trash, copy, convert or share the file, and post a refresh that reloads the
 * list.
 */
package com.example.recorder.app.allrecoder;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.app.MainActivity;
import com.example.recorder.app.base.BaseHomeListFragment;
import com.example.recorder.app.base.LyBaseActivity;
import com.example.recorder.app.cailin.CaiLingListActivity;
import com.example.recorder.app.moveorcopy.MoveOrCopyActivity;
import com.example.recorder.bean.AllRecorderBean;
import com.example.recorder.bean.DeleteBean;
import com.example.recorder.widget.SetMusicViewBtn;
import com.example.recorder.widget.dialog.ChangeDialog;
import com.example.recorder.widget.dialog.MoreDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import app.data.TrashCache;
import app.media.player.AudioPlayer;
import app.media.player.PlayerListener;
import app.recorder.presenter.allrecorder.AllRecorderContract;
import app.recorder.presenter.allrecorder.AllRecorderPresenterImpl;
import app.audio2.FfmpegCommands;
import app.audio2.FileUtils;
import app.audio2.TimeUtils;
import app.dialog.FinishDialog;
import app.dialog.RenameDialog;

import com.blankj.utilcode.util.UriUtils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AllRecoderFragment extends BaseHomeListFragment implements AllRecorderContract.AllRecorderView {

    /**
     * Created in initView. It reports back through showRecorders, which this fragment implements
     * as the presenter's view.
     */
    public AllRecorderPresenterImpl presenter;

    public TextView countText;

    public MoreDialog moreDialog;

    /**
     * Sum of getSize over the shown recordings, in the unit the count label prints. It is reset to
     * zero on every showRecorders call, so it does not grow across reloads.
     */
    public double totalSize=0;
    public SetMusicViewBtn musicButton;

    /**
     * Set only inside initPlayer, and only when the host is a MainActivity. While it is null,
     * releasePlayer and playRecorder return before touching the player.
     */
    public MainActivity mainActivity=null;
    public AudioPlayer player;
    public PlayerListener playerListener;

    public AllRecoderAdapter adapter;
    /**
     * Mirror of the adapter's rows in the same order. onStarted reads durations from it by player
     * index, and scrollToPath searches it, so it must keep the order the player's playlist was
     * built from.
     */
    public List<AllRecorderBean> recorders = new ArrayList<>();
    /**
     * Row index of the current track, or -1 for none. It is shared with the adapter:
     * getSelectedFile indexes with it, and clearSelection and selectPosition rewrite it.
     */
    public int playPosition = -1;
    public static AllRecoderFragment newInstance() {
        return new AllRecoderFragment();
    }

    /**
     * Hides the player bar, stops and drops the player, and posts the stop tag to the bar. Nulling
     * the player makes the next row tap build a fresh player, and it makes the guarded bus
     * handlers do nothing until then.
     */
    private void releasePlayer() {
        if (mainActivity == null) return;
        mainActivity.hidePlayer();
        if (player != null) {
            player.stop();
            player = null;
        }
        BusUtils.post("playfragment_stoptext_close");
    }

    /**
     * Builds the player and a listener that turns player events into bus posts for the bar: total
     * duration on start, play or stop state, and progress. When the player moves to another track,
     * the listener moves the row highlight to that index.
     */
    private void initPlayer() {
        player = new AudioPlayer();
        playerListener = new PlayerListener() {
            @Override
            public void onPrepared() {
                Log.i("AllRecorderFragment", "准备");
            }

            @Override
            public void onStopped() {
                Log.i("AllRecorderFragment", "完成");

                BusUtils.post("playfragment_play_change", false);
            }

            @Override
            public void onStarted(int index) {
                // Duration comes from the recorders list at the player's index. This works because
                // the playlist is built from the same rows in the same order, and showRecorders
                // keeps both aligned.
                BusUtils.post("playfragment_progress_ALL",(int)recorders.get(index).getDurtion());
                BusUtils.post("playfragment_play_change", true);

                Log.i("AllRecorderFragment", "开始");
            }

            @Override
            public void onIndexChanged(int index) {
               // selectPosition also sets playPosition, so share or edit from the bar acts on the
               // track the player moved to, not the row first tapped.
               adapter.selectPosition(index);
                recyclerView.scrollToPosition(index);
            }

            @Override
            public void onTrackChanged(int index) {
               adapter.selectPosition(index);
                recyclerView.scrollToPosition(index);
            }

            @Override
            public void onError() {
                Log.i("AllRecorderFragment", "播放错误");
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
            public void onProgress(long progress) {
                Log.i("AllRecorderFragment", ""+progress);
                // The progress value is narrowed to int for the bar's progress tag.
                BusUtils.post("playfragment_progress_change",(int)progress);
            }
        };
        player.setListener(playerListener);

        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }
        // Closing the bar stops playback and removes the row highlight, the same pair of steps the
        // row actions run.
        mainActivity.setCloseListener(new MainActivity.PlayCloseCallback() {
            @Override
            public void close() {
                releasePlayer();
                adapter.clearSelection();
            }
        });
    }
    @Override
    public void initView() {
        if (getActivity() instanceof LyBaseActivity){
            ((LyBaseActivity)getActivity()).initAdNative();
        }

        // The native ad setup above runs before the base view setup.
        super.initView();

        // Registration must happen before any tagged post can reach these handlers. onDestroy
        // unregisters.
        BusUtils.register(this);
        presenter = new AllRecorderPresenterImpl(this);
        countText = rootView.findViewById(R.id.num);
        musicButton=rootView.findViewById(R.id.musicBtn);
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicButton.startForward();
                startActivityOf(CaiLingListActivity.class);
            }
        });
    }

    /**
     * Posted after rename, trash, copy and format conversion, and also from other screens. It
     * reloads through the presenter, not by editing rows in place.
     */
    @BusUtils.Bus(tag = "allrecoder_fragment_refresh",threadMode = BusUtils.ThreadMode.MAIN)
    public void Refresh(){
        refreshList();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        BusUtils.unregister(this);
        // A recording still playing stops with the list.
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    @BusUtils.Bus(tag = "folder_allrecorder_refreshtype",threadMode = BusUtils.ThreadMode.MAIN)
    public void RefreshType(int type){
        // The folder screen's player bar posts these tags too: they act only while this list plays.
        if (player == null) return;
        // The type value goes straight to the player as its play mode, the same mode playRecorder
        // reads from MainActivity when playback starts.
        player.setPlayMode(type);
    }

    @BusUtils.Bus(tag = "folder_allrecorder_playorpause",threadMode = BusUtils.ThreadMode.MAIN)
            public void PlayOrPause(boolean playing){
                if (player == null) return;
                if (playing) {
                    player.resume();
                } else {
                    player.pause();

                }
            }

            @BusUtils.Bus(tag = "folder_allrecorder_next_five",threadMode = BusUtils.ThreadMode.MAIN)
            public void NextFive(){
                if (player == null) return;
                // Adds 5000 to the current position. This handler does no clamping, so staying
                // within bounds is left to seekTo.
                player.seekTo(player.getCurrentPosition()+5000);
            }

            @BusUtils.Bus(tag = "folder_allrecorder_back_five",threadMode = BusUtils.ThreadMode.MAIN)
            public void BackFive(){
                if (player == null) return;
                // Subtracts 5000 from the current position. Near the start of a track this can be
                // below zero, and seekTo receives the value as it is.
                player.seekTo(player.getCurrentPosition()-5000);
            }

            @BusUtils.Bus(tag = "folder_allrecorder_back",threadMode = BusUtils.ThreadMode.MAIN)
            public void Back(){
                if (player == null) return;
                player.previous();
            }

            @BusUtils.Bus(tag = "folder_allrecorder_next",threadMode = BusUtils.ThreadMode.MAIN)
            public void Next(){
                if (player == null) return;
                player.next();
            }

            @BusUtils.Bus(tag = "folder_allrecorder_stop_play_time",threadMode = BusUtils.ThreadMode.MAIN)
            public void StopPlayTime(){
                if (player == null) return;
                player.stopTimer();
            }
            @BusUtils.Bus(tag = "folder_allrecorder_seekto",threadMode = BusUtils.ThreadMode.MAIN)
            public void SeekTo(int position){
                if (player == null) return;
                player.seekTo(position);
                // Resuming after the seek makes a paused player play from the new position.
                player.resume();

            }

            @BusUtils.Bus(tag = "folder_allrecorder_editandcut",threadMode = BusUtils.ThreadMode.MAIN)
            public void EditAndCut(){
                if (player == null) return;
                // releasePlayer leaves playPosition untouched, so getSelectedFile still finds the
                // row. clearSelection must stay last because it resets playPosition to -1, after
                // which getSelectedFile has no valid index.
                releasePlayer();
                if (getActivity() instanceof LyBaseActivity){
                    ((LyBaseActivity)getActivity()).openCutWithHelp(adapter.getSelectedFile());
                }

                adapter.clearSelection();
            }

            @BusUtils.Bus(tag = "folder_allrecorder_togehter_and_mix",threadMode = BusUtils.ThreadMode.MAIN)
            public void TogetherAndMix(){
                if (player == null) return;
                releasePlayer();
                if (getActivity() instanceof LyBaseActivity){
                    ((LyBaseActivity)getActivity()).openMixWithHelp(adapter.getSelectedFile());
                }

                adapter.clearSelection();
            }

            @BusUtils.Bus(tag = "folder_allrecorder_share",threadMode = BusUtils.ThreadMode.MAIN)
            public void Share(){
                if (player == null) return;
                releasePlayer();

                // The selected row's file is shared as a content uri with a wildcard type, so the
                // chooser lists any app that accepts a stream.
                Uri uri = UriUtils.file2Uri(adapter.getSelectedFile());
                Log.d("share","uri:"+uri);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // 设置分享文件的MIME类型
                shareIntent.setType("*/*");

                startActivity(Intent.createChooser(shareIntent, "分享到"));
                adapter.clearSelection();
            }

            @BusUtils.Bus(tag = "folder_allrecorder_more",threadMode = BusUtils.ThreadMode.MAIN)
            public void More(){
                if (player == null) return;
                // The dialog opens for the row that was playing. Playback stops first, and the
                // highlight clears once the dialog is shown.
                releasePlayer();


                showMoreDialog(adapter.getSelectedFile());
                adapter.clearSelection();
            }

            @BusUtils.Bus(tag = "folder_allrecorder_timestop",threadMode = BusUtils.ThreadMode.MAIN)
            public void TimeStop(){
                // No null guard here: releasePlayer already skips the stop when there is no
                // player, and clearSelection works on -1.
                releasePlayer();
                adapter.clearSelection();
            }



    @Override
    public void loadData() {
        super.loadData();
        // When pull-to-refresh is enabled, the refresh animation starts after the view is laid
        // out. Otherwise the list reloads straight away through reloadList.
        if (refreshLayout!=null&&refreshLayout.isEnabled()){
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            });
        }else{
            reloadList();
        }

    }

    @Override
    public void reloadList() {
        refreshList();
    }
    public void refreshList() {
        presenter.loadRecorders();
    }
    @Override
    public void refreshData() {
        super.refreshData();
    }

    @Override
    public void loadMore() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.all_recorder_fragment;
    }



    @Override
    public RecyclerView.Adapter createAdapter() {
        // Kept in a field because the player listener, showRecorders and the bus handlers all
        // reach the list through it.
        adapter = new AllRecoderAdapter();
        return adapter;
    }

    /**
     * Finds the row whose file path equals the given path exactly, scrolls to it, and clicks it
     * once it is laid out, which starts playback. The loop does not break, so the last match wins:
     * if rows 2 and 5 match, position is 5. If nothing matches, nothing happens.
     */
    public void scrollToPath(String path){
        int position=-1;
        for (int i=0;i<recorders.size();i++){

            if (recorders.get(i).getFile().getPath().equals(path)){
                position=i;
            }

        }

        if (position==-1) return;



        recyclerView.smoothScrollToPosition(position);
        // Copied into an effectively final local so the anonymous listener can read it.
        int finalPosition = position;
        // One-shot listener: it removes itself after the pass that finds the row. Clicking the row
        // goes through the same handler as a tap, so the row is selected and played.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 布局完成后点击目标条目
                View row = recyclerView.getLayoutManager().findViewByPosition(finalPosition);
                // A row the smooth scroll has not brought in yet is jumped to; the next pass clicks it.
                if (row == null) {
                    recyclerView.scrollToPosition(finalPosition);
                    return;
                }
                // The row click handler that onBindViewHolder attached runs here, so selection and
                // playback follow the same path as a user tap.
                AllRecoderHolder holder = (AllRecoderHolder) recyclerView.getChildViewHolder(row);
                holder.parentLayout.performClick();


                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
    //录音列表
    public class AllRecoderAdapter extends RecyclerView.Adapter<AllRecoderHolder> {
        public List<AllRecorderBean> items = new ArrayList<>();
        public int selectedPosition = -1;
        public int previousPosition = -1; // 上一个选中的位置

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids move with the rows whenever the list changes.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so a holder is only reused for the same row
            // index.
            return position;
        }

        /**
         * A null list clears the rows but leaves the selection indices as they were. A non-null
         * list resets both to -1. Any playing row is selected again afterwards by showRecorders.
         */
        public void updateItems(List<AllRecorderBean> newItems) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
                selectedPosition = -1; // 重置选中位置
                previousPosition = -1; // 重置之前选中的位置
            }

            notifyDataSetChanged();
        }

        public File getSelectedFile(){
            // Precondition: playPosition must be a valid row. At -1 the list lookup throws, which
            // is why the callers check for a player and read this before clearSelection.
            return items.get(playPosition).getFile();
        }
        @NonNull
        @Override
        public AllRecoderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AllRecoderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_all_recorder, parent, false));
        }



        @Override
        public void onBindViewHolder(@NonNull AllRecoderHolder recorderHolder, int position) {
            // The highlight follows selectedPosition, so each notifyItemChanged below redraws a
            // row with its current state.
            recorderHolder.bind(items.get(position), position == selectedPosition);

            //点击监听
            recorderHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap builds the playlist from every row in list order, so a player
                    // index equals an adapter position. Later taps pause and reset the existing
                    // player before switching tracks or stopping.
                    if (player == null) {
                        List<File> list = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            list.add(items.get(i).getFile());
                        }

                        initPlayer();
                        player.setPlaylist(list);

                    } else {
                        player.pause();
                        player.reset();
                    }
                    // Tapping the playing row again deselects it and releases the player. Tapping
                    // another row moves the highlight and plays that index. For example, with row
                    // 2 selected, tapping row 4 sets previousPosition to 2 and selectedPosition to
                    // 4, redraws rows 2 and 4, and calls playAt(4).
                    if (position == selectedPosition) {
                        selectedPosition=-1;
                        playPosition=selectedPosition;
                        notifyItemChanged(position);
                        releasePlayer();
                    } else {
                        // 取消之前选中的 item
                        previousPosition = selectedPosition;
                        // 更新当前选中的 item
                        selectedPosition = position;
                        playPosition = selectedPosition;
                        notifyItemChanged(previousPosition);
                        notifyItemChanged(selectedPosition);
                        playRecorder(position);
                    }
                }
            });
        }

        /**
         * The old row is redrawn using playPosition before that is reset, so its highlight clears.
         */
        public void clearSelection() {
            selectedPosition = -1;
            notifyItemChanged(playPosition);
            playPosition = -1;
        }

        /**
         * Called by the player callbacks and by showRecorders. It moves the highlight to the
         * player's index and keeps playPosition equal to it.
         */
        public void selectPosition(int position) {
            previousPosition = selectedPosition;
            selectedPosition = position;
            playPosition = selectedPosition;

            // 更新UI
            notifyItemChanged(previousPosition);
            notifyItemChanged(selectedPosition);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }


    //录音列表Holder
    public class AllRecoderHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout parentLayout;
        public ImageView selectIcon;
        public TextView nameView;
        public TextView typeView;
        public TextView sizeView;
        public TextView timeView;
        public TextView dayView;
        public FrameLayout lingshenButton;
        public FrameLayout newNameButton;
        public FrameLayout deleteButton;
        public FrameLayout moreButton;
        public SwipeMenuLayout swipeMenu;

        /**
         * Looks up the row's views once. bind then reuses them each time the row is redrawn.
         */
        public AllRecoderHolder(@NonNull View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent);
            selectIcon = itemView.findViewById(R.id.select);
            nameView = itemView.findViewById(R.id.name);
            typeView = itemView.findViewById(R.id.type);
            sizeView = itemView.findViewById(R.id.size);
            timeView = itemView.findViewById(R.id.time);
            dayView = itemView.findViewById(R.id.day);
            lingshenButton = itemView.findViewById(R.id.lingshen);
            newNameButton = itemView.findViewById(R.id.newName);
            deleteButton = itemView.findViewById(R.id.delete);
            moreButton = itemView.findViewById(R.id.more);


            swipeMenu = itemView.findViewById(R.id.swiper);
        }

        public void performParentClick(){
            parentLayout.performClick();
        }

        /**
         * Sets the row background and dot from the selection flag, then fills the labels. The name
         * and type are split from the file name, size carries a unit suffix, and the day is
         * formatted from the file's last-modified time.
         */
        public void bind(AllRecorderBean item, boolean isSelected) {
            if (isSelected) {
                itemView.setBackgroundResource(R.drawable.item_select_bg);
                selectIcon.setImageResource(R.drawable.dot_select);

            } else {
                itemView.setBackgroundResource(R.drawable.item_noselect_bg);
                selectIcon.setImageResource(R.drawable.dot_black);
            }
            // 绑定数据到UI
            nameView.setText(FileUtils.removeExtension(item.getFile().getName()));
            typeView.setText(FileUtils.getExtension(item.getFile().getName()));
            sizeView.setText(item.getSize() + "Mb");
            timeView.setText(TimeUtils.formatMinutesSeconds(item.getDurtion()));
            dayView.setText(TimeUtils.formatTimestamp(String.valueOf(com.blankj.utilcode.util.FileUtils.getFileLastModified(item.getFile().getPath()))));


            // Each row action first stops playback and clears the highlight, then closes the swipe
            // menu before acting on this row's file.
            lingshenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    releasePlayer();
                    adapter.clearSelection();
                    swipeMenu.quickClose();
                    if (getActivity() instanceof LyBaseActivity){
                        ((LyBaseActivity)getActivity()).setAsRingtone(item.getFile());
                    }

                }
            });

            newNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    releasePlayer();
                    adapter.clearSelection();
                    swipeMenu.quickClose();
                    // The dialog is shown before its confirm listener is set. The listener then
                    // reads the typed text each time confirm is pressed.
                    RenameDialog renameDialog = new RenameDialog(getContext(), R.style.BottomDialog, "重命名");
                    renameDialog.show();
                    renameDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(renameDialog.getInputText())) {
                                // The new name keeps the original extension, read back from the
                                // type label that bind filled in.
                                // A name already taken is refused and the dialog stays open.
                                if (!com.blankj.utilcode.util.FileUtils.rename(item.getFile(), renameDialog.getInputText() + "." + typeView.getText().toString())) {
                                    showError("修改失败");
                                    return;
                                }
                                swipeMenu.quickClose();
                                renameDialog.dismiss();

                                // Posting the refresh tag reloads the list from the presenter, so
                                // the row shows the new file name.
                                BusUtils.post("allrecoder_fragment_refresh");
                                showSuccess("修改成功");
                            } else {
                                showError("请输入新录音名");
                            }
                        }
                    });
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    releasePlayer();
                    adapter.clearSelection();

                    // The file is only moved once the dialog is confirmed. Closing the dialog any
                    // other way leaves the file in place.
                    final FinishDialog finishDialog = new FinishDialog(getContext(), R.style.BottomDialog, "确定将该文件放入垃圾桶吗？");
                    finishDialog.show();
                    finishDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String oldPath=item.getFile().getPath();
                            // The trashed file keeps its file name inside the delete directory; a name
                            // already there gets the time in front, so the earlier file is not replaced.
                            String newPath=FileUtils.getDeleteDir(getContext())+item.getFile().getName();
                            if (new File(newPath).exists()) newPath=FileUtils.getDeleteDir(getContext())+System.currentTimeMillis()+"_"+item.getFile().getName();
                            // On success this list and the trash list both refresh, and TrashCache
                            // records the old and new paths so the file can be traced back to
                            // where it came from. On failure the dialog closes with an error, and
                            // no record is kept.
                            Boolean moved=com.blankj.utilcode.util.FileUtils.move(oldPath,newPath);
                            if (moved){
                                swipeMenu.quickClose();
                                finishDialog.dismiss();

                                BusUtils.post("allrecoder_fragment_refresh");
                                BusUtils.post("delete_fragment_refresh");
                                showSuccess("删除成功");

                                DeleteBean bean=new DeleteBean();
                                bean.setOldPath(oldPath);
                                bean.setNewPath(newPath);
                                TrashCache.getInstance().addBean(bean);

                            }else{
                                finishDialog.dismiss();
                                swipeMenu.quickClose();
                                showError("删除失败");
                            }
                        }
                    });
                    // The swipe menu closes right away, while the confirm dialog is still open.
                    swipeMenu.quickClose();
                }
            });

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    releasePlayer();
                    adapter.clearSelection();


                             // The dialog acts on this row's file directly, so it does not depend
                             // on playPosition.
                             showMoreDialog(item.getFile());
                    swipeMenu.quickClose();
                }
            });
        }



    }


    public ChangeDialog changeDialog;
    /**
     * The dialog starts on the file's current extension. Each of the three choices converts to the
     * chosen type, and close does nothing.
     */
    private void showFormatDialog(File file, String type){
        changeDialog = new ChangeDialog();
        changeDialog.setCurrentType(type);

        changeDialog.setListener(new ChangeDialog.ChangeDialogListener() {


            @Override
            public void onOneTypeSelected(String type) {

                convertFormat(file,type);


            }

            @Override
            public void onTwoTypeSelected(String type) {
                convertFormat(file,type);

            }

            @Override
            public void onThirdTypeSelected(String type) {
                convertFormat(file,type);

            }

            @Override
            public void close() {

            }
        });
        // The dialog is shown with the fragment manager that getFragmentManager returns.
        changeDialog.showWith(getFragmentManager());
    }

    @Override
    public void showRecorders(List<AllRecorderBean> recorders) {
        // The total and the mirror list are rebuilt from scratch. For sizes 1.2 and 0.3 the label
        // shows two recordings and 1.50 as the total.
        totalSize=0;
        this.recorders.clear();
        adapter.updateItems(recorders);
        for ( int i=0;i<recorders.size();i++) {
           totalSize+=recorders.get(i).getSize();
        }

        countText.setText("共" + recorders.size() + "个录音，" + String.format("%.2f", totalSize) + "Mb");
        stopRefresh();
        // The mirror is filled only after the adapter, in the same order, which keeps player
        // indexes valid for onStarted.
        this.recorders.addAll(recorders);
        if (player != null) {
            // The player goes on with its file: its playlist and the highlight follow the new
            // rows, and a file no longer listed ends the playback.
            File playing = player.playlist.get(player.getCurrentIndex());
            List<File> files = new ArrayList<>();
            for (AllRecorderBean bean : recorders) files.add(bean.getFile());
            // The lookup uses File equality, which compares paths. Example: the player was on row
            // 3 and a row above it was trashed, so index is 2; the playlist is replaced and both
            // the player and the highlight move to 2.
            int index = files.indexOf(playing);
            if (index == -1) {
                releasePlayer();
                adapter.clearSelection();
                return;
            }
            player.setPlaylist(files);
            player.setCurrentIndex(index);
            adapter.selectPosition(index);
        }
    }



    /**
     * Shows the bar, applies MainActivity's current play mode, and plays the given playlist index,
     * which equals the row position.
     */
    private void playRecorder(int position) {
        if (mainActivity == null) return;
        mainActivity.showPlayer();
        player.setPlayMode(mainActivity.getPlayMode());
        player.playAt(position);
    }

    /**
     * Only edit, mixSplice and close dismiss the dialog themselves. The other actions leave it
     * open.
     */
    private void showMoreDialog(File file) {
        moreDialog = MoreDialog.newInstance();
        moreDialog.setListener(new MoreDialog.MoreActionListener() {
            @Override
            public void edit() {
                moreDialog.dismiss();
                if (getActivity() instanceof LyBaseActivity){
                    ((LyBaseActivity)getActivity()).openCutWithHelp(file);
                }
            }



            @Override
            public void mixSplice() {
                moreDialog.dismiss();
                if (getActivity() instanceof LyBaseActivity){
                    ((LyBaseActivity)getActivity()).openMixWithHelp(file);
                }
            }

            @Override
            public void moveCopy() {
                MoveOrCopyActivity.start(getContext(),file.getPath());
            }

            @Override
            public void convertFormat() {
                // The file's current extension is passed so the format dialog can show it as the
                // current type.
                showFormatDialog(file,com.blankj.utilcode.util.FileUtils.getFileExtension(file));
            }

            @Override
            public void share() {
                Uri uri = UriUtils.file2Uri(file);
                Log.d("share","uri:"+uri);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // 设置分享文件的MIME类型
                shareIntent.setType("*/*");

                startActivity(Intent.createChooser(shareIntent, "分享到"));


            }

            @Override
            public void copy() {
                // The copy goes into the same directory, with a prefix added before the original
                // name. On success a refresh adds it to the list.
                if (com.blankj.utilcode.util.FileUtils.copy(file.getPath(), com.blankj.utilcode.util.FileUtils.getDirName(file)+"复制_"+file.getName())) {
                    BusUtils.post("allrecoder_fragment_refresh");
                    showSuccess("复制成功");

                } else {
                    showError("复制失败");
                }
            }

            @Override
            public void close() {
                moreDialog.dismiss();
            }
        });
        moreDialog.showDialog(getFragmentManager());
    }

    /**
     * Builds the output path in the same directory with a prefix and the new extension, so a.mp3
     * converted to wav becomes the prefix followed by a.wav. The FFmpeg command then runs through
     * RxFFmpeg. The loading view stays up until finish, cancel or error. Only finish posts a
     * refresh.
     */
    private void convertFormat(File file, String type) {
        showLoading();
        String filepath = file.getPath();
        String outputPath = com.blankj.utilcode.util.FileUtils.getDirName(filepath) + "转换_" + com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(filepath) + "." + type; // 使用输入文件路径创建输出文件路径

        Log.i("StartRecorderActivity", outputPath);
        String[] cmd = FfmpegCommands.convertCommand(filepath, outputPath); // 使用转换命令生成 FFmpeg 命令
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmd)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        showSuccess("格式转换成功");
                        BusUtils.post("allrecoder_fragment_refresh");

                        hideLoading();
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        // Progress is only logged here. The loading view shows no percentage.
                        Log.i("MainActivity", String.valueOf(progress));
                    }

                    @Override
                    public void onCancel() {
                        hideLoading();
                        showError("已取消");
                    }

                    @Override
                    public void onError(String message) {
                        hideLoading();
                        showError(message);
                    }
                });
    }





}
