package com.example.recorder.app.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.ixtatia.base.ui.base.BaseFragment;

import com.example.recorder.R;
import com.example.recorder.app.base.LyBaseActivity;
import com.example.recorder.app.edit.mix.MixFragment;
import com.example.recorder.app.edit.together.TogetherFragment;
import com.example.recorder.widget.CustomScrollViewPager;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MixActivity extends LyBaseActivity {
    public List<BaseFragment> fragments = new ArrayList<>();
    public CustomScrollViewPager viewPager;
    public MixPagerAdapter pagerAdapter;
    public SlidingTabLayout tabLayout;
    public View close;
    private void initViews() {
        close=findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabLayout= findViewById(R.id.tb_home);
        viewPager = findViewById(R.id.vp_home_list);
        pagerAdapter = new MixPagerAdapter(getSupportFragmentManager());

        // A limit of 3 is more than the two pages, so neither fragment is destroyed when the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);


        // The adapter must already be on the pager, because the tab strip builds its tabs from it.
        // An empty adapter here just yields no tabs until setFragments runs.
        tabLayout.setViewPager(viewPager);
        // If the activity starts without a path, both lists stay empty and the screen shows no
        // pages.
        if(getIntent().hasExtra("path")) {
            fragments.add(MixFragment.newInstance("混音",getIntent().getStringExtra("path")));
            fragments.add(TogetherFragment.newInstance("拼接",getIntent().getStringExtra("path")));
            pagerAdapter.setFragments(fragments);
        }

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mix_activity);
        initViews();
    }
    /**
     * Inner, not static, because setFragments refreshes the activity's tabLayout after changing
     * the data.
     */
    public class MixPagerAdapter extends FragmentPagerAdapter {

        public List<BaseFragment> fragments = new ArrayList<>();

        public void setFragments(List<BaseFragment> fragments) {
            this.fragments.clear();
            this.fragments.addAll(fragments);
            // Both notifications are needed: the pager learns the new count, and the tab strip
            // redraws its titles from the adapter.
            notifyDataSetChanged();
            tabLayout.notifyDataSetChanged();
            tabLayout.setCurrentTab(0, false);
        }

        public MixPagerAdapter(FragmentManager fm) {
            // Non-visible pages are held at started, so only the selected fragment is resumed.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the fragments themselves, so the adapter keeps no separate title
            // list.
            return fragments.get(position).getPageName();
        }
    }

    public static void start(Context context,String path){
        Intent intent=new Intent(context,MixActivity.class);
        intent.putExtra("path",path);
        context.startActivity(intent);
    }
}
