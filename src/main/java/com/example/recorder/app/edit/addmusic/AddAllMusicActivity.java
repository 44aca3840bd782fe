/*
 * Lets the user tick audio files from a list and returns the ticked ones, decoded, through
 * BusUtils. initViews creates the presenter with this activity as its view and reads the isMix
 * flag. It then wires the add and back buttons, sets up the list, and asks the presenter for
 * items, which come back through showTogetherItems into the adapter. Pressing add decodes each
 * selected bean on a worker thread, filling in its range, duration and waveform. The finished list
 * is posted on the UI thread under a tag chosen by isMix, and the activity finishes.
 */
package com.example.recorder.app.edit.addmusic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.app.base.LyBaseActivity;
import com.example.recorder.bean.TogetherBean;

import app.recorder.presenter.together.TogetherContract;
import app.recorder.presenter.together.TogetherPresenterImpl;
import app.audio2.AudioDecoder2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddAllMusicActivity extends LyBaseActivity implements TogetherContract.TogetherView{
    public RecyclerView recyclerView;
    public AddAllMusicAdapter adapter;
    public LinearLayoutManager layoutManager;
    public TogetherPresenterImpl togetherPresenter;
    public List<TogetherBean>  musicBeans=new ArrayList<>();
    public List<File>  musicFiles=new ArrayList<>();
    public List<File>  selectedFiles=new ArrayList<>();
    public List<TogetherBean>  selectedBeans=new ArrayList<>();
    public TextView add;
    public View back;
    /**
     * Selects the bus tag for the result and stays false when the Intent has no "isMix" extra.
     */
    public  boolean isMix=false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_all_music_activity);
        initViews();
    }
    private void initViews() {
        // Created before any view setup, with this activity as the view, so the loaded items come
        // back to showTogetherItems.
        togetherPresenter=new TogetherPresenterImpl(this);
        if(getIntent().hasExtra("isMix")) {
            isMix=getIntent().getBooleanExtra("isMix", false);
        }
        back= findViewById(R.id.back_btn);
        add=findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptied first so the posted list holds only the beans decoded in this run.
                selectedBeans.clear();
                // The loading indicator covers the whole decode, which can be slow for many or
                // long files, and is hidden only in the UI-thread callback.
                showLoading();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Decode each selected file to fill in its duration and waveform
                        List<TogetherBean> list=adapter.getSelectedItems();
                        // The beans are the same objects held in the adapter's selection, so
                        // setting fields here also changes what the list rows hold.
                        for (int i = 0; i <list.size(); i++) {
                            TogetherBean bean = list.get(i);

                            try {
                                // An IOException skips only this file; for example, if the second
                                // of three selected files fails to open, two beans are posted.
                                AudioDecoder2 decoder = AudioDecoder2.open(bean.getFile().getPath());
                                // The range starts at 0 and ends at the full duration in ms.
                                bean.setLeftDurtion(0);
                                // The selected range is set to the whole track, for example 0 to
                                // 185000 for a 3-minute-5-second file. The long millisecond value
                                // is narrowed to int for the right edge.
                                bean.setRightDurtion((int) decoder.getDurationMillis());
                                bean.setDurtion(decoder.getDurationMillis());
                                bean.setInts(decoder.getWaveform());
                                selectedBeans.add(bean);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Hiding the dialog, posting and finishing touch UI state, so they are
                        // moved back to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // The tag tells subscribers which flow asked for the files:
                                // "mix_music_add" for mixing, "music_add" otherwise.
                                if(isMix)
                                    BusUtils.post("mix_music_add",selectedBeans);
                                else
                                    BusUtils.post("music_add",selectedBeans);
                                finish();
                            }
                        });
                    }
                }).start();

            }
        });
        recyclerView= findViewById(R.id.musicList);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new AddAllMusicAdapter();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Called last so the adapter already exists when the presenter answers through
        // showTogetherItems.
        loadItems();
    }
    public  void loadItems() {
        togetherPresenter.loadItems();
    }

    public static void start(Context context,boolean isMix){
        Intent intent=new Intent(context,AddAllMusicActivity.class);
        intent.putExtra("isMix",isMix);
        context.startActivity(intent);

    }

    @Override
    public void showTogetherItems(List<TogetherBean> list) {
           // Replacing the items also clears any earlier selection inside the adapter.
           adapter.setItems(list);
    }
}
