/*
 * Shows song lists as tabs over a ViewPager. initView creates a MusicListPresenterImpl with this
 * fragment as its view and asks it for the lists. The presenter answers through showMusicLists
 * with one MusicListFragment and one title per tab, which fill ContentPagerAdapter, and the
 * TabLayout follows the pager. onDestroy detaches the presenter.
 */
package com.example.recorder.app.cailin.music;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.ixtatia.base.ui.base.BaseFragment;

import com.example.recorder.R;
import com.example.recorder.app.cailin.musiclist.MusicListFragment;
import com.google.android.material.tabs.TabLayout;

import com.blankj.utilcode.util.SizeUtils;
import app.recorder.presenter.musiclist.MusicListContract;
import app.recorder.presenter.musiclist.MusicListPresenterImpl;
import app.recorder.core.widget.TabLayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends BaseFragment implements MusicListContract.MusicListView {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ContentPagerAdapter pagerAdapter;
    public MusicListContract.MusicListPresenter presenter = null;

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music;
    }

    @Override
    public void initView() {
        presenter = new MusicListPresenterImpl(this);

        tabLayout = rootView.findViewById(R.id.tb_music_sort);
        viewPager = rootView.findViewById(R.id.vp_music_lists);
        pagerAdapter = new ContentPagerAdapter(getChildFragmentManager());
        // Up to two pages on each side of the current one stay alive, so nearby lists are not
        // rebuilt when the user swipes.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        // The tabs come from the adapter's page titles and are rebuilt when the adapter's data
        // changes.
        tabLayout.setupWithViewPager(viewPager);
        presenter.loadMusicLists();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onDestroy() {
        if (null != presenter) {
            presenter.detach();
            presenter = null;
        }
        super.onDestroy();
    }


    @Override
    public void showMusicLists(List<MusicListFragment> musicListFragments, List<String> stringList) {
        pagerAdapter.setData(musicListFragments,stringList);
        // Padding is applied after setData, because the tabs exist only once the pager has pages.
        TabLayoutHelper.setTabPadding(tabLayout, SizeUtils.dp2px(12.0F), SizeUtils.dp2px(12.0F));
    }

    public class ContentPagerAdapter extends FragmentPagerAdapter {

        public List<MusicListFragment> fragments = new ArrayList<>();
        public List<String> titles = new ArrayList<>();

        public ContentPagerAdapter(@NonNull FragmentManager fm) {
            // Only the visible page is resumed; the other pages the pager created stay at a lower
            // lifecycle state.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * titles is read by the same position as fragments, so it needs at least as many entries;
         * both lists are copied into the adapter's own lists.
         */
        public void setData(List<MusicListFragment> fragments,List<String> titles) {
            this.fragments.clear();
            this.titles.clear();
            this.fragments.addAll(fragments);
            this.titles.addAll(titles);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }
}
