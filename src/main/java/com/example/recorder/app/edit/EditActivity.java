/*
 * Shows an editing page and a cutting page for one audio file whose path arrives in the launching
 * Intent. start() stores the path under "path", and onCreate inflates the layout before initViews
 * looks up its views. initViews wires the close button, binds the pager to the tab strip, and
 * builds both fragments only when the extra is present. The inner adapter copies the fragment list
 * it is given, then refreshes the pager and the tabs. Each tab title is taken from its fragment's
 * getPageName.
 */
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
import com.example.recorder.app.edit.cut.CutFragment;
import com.example.recorder.app.edit.medit.NewMusicEditFragment;
import com.example.recorder.widget.CustomScrollViewPager;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class EditActivity extends LyBaseActivity {
    public List<BaseFragment> fragments = new ArrayList<>();
    public CustomScrollViewPager viewPager;
    public EditPagerAdapter pagerAdapter;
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
        pagerAdapter = new EditPagerAdapter(getSupportFragmentManager());

        // With only two pages, a limit of 3 keeps both fragments alive, so switching tabs does not
        // recreate either one.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);


        // The tab strip reads its titles from the pager's adapter, so the adapter is set first.
        // The tabs are rebuilt later by setFragments.
        tabLayout.setViewPager(viewPager);
        // Without a "path" extra the adapter stays empty and no tabs or pages appear; only the
        // close button works.
        if(getIntent().hasExtra("path")) {
            fragments.add(NewMusicEditFragment.newInstance("编辑",getIntent().getStringExtra("path")));
            fragments.add(CutFragment.newInstance("裁剪",getIntent().getStringExtra("path")));
            // Both fragments get the same path, so the edit and cut pages act on the same file.
            pagerAdapter.setFragments(fragments);
        }

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);
        initViews();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Declared as an inner class rather than a static one because setFragments needs the outer
     * activity's tabLayout.
     */
    public class EditPagerAdapter extends FragmentPagerAdapter {

        public List<BaseFragment> fragments = new ArrayList<>();

        public void setFragments(List<BaseFragment> fragments) {
            // The adapter keeps its own list, so later changes to the activity's list have no
            // effect until setFragments is called again.
            this.fragments.clear();
            this.fragments.addAll(fragments);
            notifyDataSetChanged();
            tabLayout.notifyDataSetChanged();
            // Jumps to the first tab with no scroll animation once the tabs are rebuilt.
            tabLayout.setCurrentTab(0, false);
        }

        public EditPagerAdapter(FragmentManager fm) {
            // Only the page on screen reaches the resumed state; the other kept page stops at
            // started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for that position is attached
            // yet, and it returns the instance that was already built.
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getPageName();
        }
    }

    public static void start(Context context,String path){
        Intent intent=new Intent(context,EditActivity.class);
        intent.putExtra("path",path);
        context.startActivity(intent);
    }
}
