/*
 * Runs the app's main screen: a three-page pager driven by bottom buttons, an add dialog for
 * recording, creating a folder or importing audio, and an ad slot at the bottom. The selected tab
 * lives in currentTab and lastTab. Pressing add saves the previous tab in lastTab, and the dialog
 * callbacks and the import result restore it from there. BusUtils links the screen to others: it
 * posts refresh tags after a folder is created or a file is imported, and it receives the
 * fragment_change and delete_ad tags. Ads load through either TTNativeExpressAd or
 * UnifiedBannerView, and each load result flips a stored ad-type preference, so the next call to
 * loadExpressAd takes the other path.
 */
package com.example.recorder.app.amain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.ixtatia.base.ui.base.BaseFragment;

import com.blankj.utilcode.util.BusUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.example.recorder.R;
import com.example.recorder.app.LYApplication;
import com.example.recorder.app.ahome.StartRecorderActiviy;
import com.example.recorder.app.allrecoder.AllRecoderFragment;
import com.example.recorder.app.base.BaseMainFragment;
import com.example.recorder.app.delete.DeleteFragment;
import com.example.recorder.app.folder.FolderFragment;
import com.example.recorder.app.folder.detail.FolderDetailActivity;
import com.example.recorder.app.search.SearchActivity;
import com.example.recorder.data.GlobalDataRepository;
import com.example.recorder.data.PreferenceLocalDataSource;
import com.example.recorder.widget.CustomScrollViewPager;
import com.example.recorder.widget.dialog.AddDialog;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import app.ad.AdSdkHelper;
import app.audio2.AdPreloader;
import app.dialog.RenameDialog;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 主界面碎片
 */
public class MainFragment extends BaseMainFragment implements View.OnClickListener, UnifiedBannerADListener {

    public static final String TAG = "MainFragment";

    /**
     * Request code passed to startActivityForResult for the audio picker; onActivityResult handles
     * a result only when its request code matches this value.
     */
    public static int audioRequestCode = 1;


    public FrameLayout adContainer;

    public ImageView allSelect;
    public ImageView folderSelect;
    public ImageView recycleSelect;
    public ImageView addSelect;
    public CustomScrollViewPager viewPager;

    /**
     * Index of the highlighted tab, 0 to 3; the value 3 marks the add button, which has no pager
     * page.
     */
    public int currentTab;
    /**
     * Tab that was active before the add button was pressed; the dialog and import flows use it to
     * restore the selection.
     */
    public int lastTab;

    public AllRecoderFragment allRecorderFragment;
    public FolderFragment folderFragment;
    public DeleteFragment deleteFragment;

    /**
     * Order here is the pager's page order, so page i matches tab index i for 0 to 2.
     */
    public List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Indicator images indexed like the tabs; index 3 is the add button's indicator.
     */
    public List<ImageView> selectViews = new ArrayList<>();

    public TTAdNative adNative;

    /**
     * Latest loaded express ad, kept so deleteAd can destroy it.
     */
    public TTNativeExpressAd expressAd;

    /**
     * Set on the first active-download callback so the progress toast is not repeated on every
     * callback.
     */
    public boolean isDownLoading = false;
    public AddDialog addDialog;

    public static MainFragment newInstance(){
        return new MainFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment;
    }

    @Override
    public void initView() {
        // Created before loadExpressAd runs at the end of this method, which needs it for the
        // express-ad request.
        adNative = AdSdkHelper.getAdManager().createAdNative(LYApplication.getInstance());
        allSelect = rootView.findViewById(R.id.all_select);
        folderSelect = rootView.findViewById(R.id.wenjianjia_select);
        recycleSelect = rootView.findViewById(R.id.huishouzhan_select);
        addSelect = rootView.findViewById(R.id.add_select);
        viewPager = rootView.findViewById(R.id.container);
        adContainer = rootView.findViewById(R.id.ad_container);

        // The add order fixes each indicator's index, which selectTab relies on.
        selectViews.add(allSelect);
        selectViews.add(folderSelect);
        selectViews.add(recycleSelect);
        selectViews.add(addSelect);

        allRecorderFragment = AllRecoderFragment.newInstance();
        folderFragment = FolderFragment.newInstance();
        deleteFragment = DeleteFragment.newInstance();

        fragments.add(allRecorderFragment);
        fragments.add(folderFragment);
        fragments.add(deleteFragment);

        // The adapter reads the fragments list, so that list must be filled before this call.
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager()));

        viewPager.setCurrentItem(0);
        // A limit of 3 keeps all three pages attached, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);


        rootView.findViewById(R.id.search).setOnClickListener(this);
        rootView.findViewById(R.id.all_btn).setOnClickListener(this);
        rootView.findViewById(R.id.wenjianjia_btn).setOnClickListener(this);
        rootView.findViewById(R.id.huishouzhan_btn).setOnClickListener(this);
        rootView.findViewById(R.id.add_btn).setOnClickListener(this);

        // Registers the @BusUtils.Bus methods below; onDestroy unregisters them.
        BusUtils.register(this);

        loadExpressAd();
    }

    @Override
    public void loadData() {
        // First load always starts on tab 0, which matches currentTab's default of 0.
        selectTab(0);
    }

    @Override
    public void refreshData() {

    }

    /**
     * Shows only the indicator at index and hides the rest with INVISIBLE, which keeps their
     * layout space. Index 3 changes the indicators only, because the pager has just three pages.
     */
    private void selectTab(int index){
        for (int i = 0; i < selectViews.size(); i++) {
            if(i == index){
                selectViews.get(i).setVisibility(View.VISIBLE);
            }else{
                selectViews.get(i).setVisibility(View.INVISIBLE);
            }
        }
        if(index != 3){
            setViewPagerItem(index);
        }
    }

    /**
     * Only indices 0, 1 and 2 move the pager; any other value leaves it where it is.
     */
    private void setViewPagerItem(int index){
        if (index == 0){
            viewPager.setCurrentItem(0);
        }else if (index == 1){
            viewPager.setCurrentItem(1);
        }else if (index == 2){
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * Builds a new dialog on each call and stores it in addDialog, so close() can dismiss it
     * through getAddDialog.
     */
    private void showAddDialog(){
        addDialog = AddDialog.newInstance();
        addDialog.setListener(new AddDialog.AddDialogListener() {
            @Override
            public void onRecorderClick() {
                // Puts the indicator back on the earlier tab before leaving for the recording
                // screen.
                selectTab(lastTab);
                openActivity(StartRecorderActiviy.class);
            }

            @Override
            public void onFolderClick() {
                final RenameDialog dialog = new RenameDialog(getContext(), R.style.BottomDialog, "新建文件夹");
                dialog.show();
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restores the indicator first. The early returns below skip dismiss, so
                        // the dialog stays open for corrected input.
                        selectTab(lastTab);
                        String text = dialog.getInputText();
                        if (TextUtils.isEmpty(text)) {
                            MainFragment.this.showErrorToast("请输入文件名");
                            return;
                        }

                        // The name is appended straight onto the folder directory string with no
                        // separator added, so that string is expected to end with one.
                        Boolean exists = FileUtils.isFileExists(app.audio2.FileUtils.getFolderDir(getActivity()) + text);
                        if (exists) {
                            MainFragment.this.showErrorToast("文件夹已存在");
                            return;
                        }
                        // createOrExistsDir returns true when the directory was made or already
                        // exists; the existence check above turns an existing name into an error
                        // instead.
                        Boolean result = FileUtils.createOrExistsDir(app.audio2.FileUtils.getFolderDir(getActivity()) + text + "/");

                        if (result) {
                            MainFragment.this.showToast("创建成功");
                            // Switches to the folder page and posts a refresh so the list shows
                            // the new folder.
                            selectTab(1);
                            BusUtils.post("folder_fragment_refresh");
                        } else {
                            MainFragment.this.showErrorToast("创建失败");
                        }

                        dialog.dismiss();
                    }
                });

                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        selectTab(lastTab);
                    }
                });
            }

            @Override
            public void onImportClick() {
                selectTab(lastTab);
                // Opens a picker limited to audio MIME types; the chosen file comes back in
                // onActivityResult under audioRequestCode.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*"); //选择音频
                //调用系统文件管理器打开本地音频文件
                startActivityForResult(intent, audioRequestCode); //这个int型参数是区分这个activity的标志
            }

            @Override
            public void close() {
                // Unlike onDialogDismiss, this path dismisses the dialog itself before it restores
                // the tab state.
                getAddDialog(MainFragment.this).dismiss();
                selectTab(lastTab);
                setCurrentTab(MainFragment.this, getLastTab(MainFragment.this));
            }

            @Override
            public void onDialogDismiss() {
                selectTab(lastTab);
                setCurrentTab(MainFragment.this, getLastTab(MainFragment.this));
            }
        });
        addDialog.showWith(getFragmentManager());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // On RESULT_OK with the picker's request code, the chosen Uri is turned into a File and
        // copied into the recorder directory under its own name, followed by a refresh post. Any
        // other result code only restores the tab.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == MainFragment.audioRequestCode) {
                Uri uri = data.getData();
                File file = UriUtils.uri2File(uri);
                String name = file.getName();

                String path = file.getPath();

                Log.i("MainFragment", path);
                // currentTab was 3 while the picker was open, so both the indicator and currentTab
                // go back to lastTab.
                selectTab(getLastTab(this));
                currentTab = getLastTab(this);

                // FileUtils.copy returns false when the copy fails; the destination is the
                // recorder directory plus the source file name.
                Boolean result =  FileUtils.copy(path, app.audio2.FileUtils.getRecorderDir(getActivity())  + name);

                if(result) {
                    MainFragment.this.showToast("导入成功");
                    BusUtils.post("allrecoder_fragment_refresh");
                } else {
                    MainFragment.this.showToast("导入失败");
                }
            }
        } else {
            selectTab(getLastTab(this));
            currentTab = getLastTab(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_btn:
                // lastTab must be saved before currentTab becomes 3; reversing these lines would
                // store 3 as the tab to restore.
                selectTab(3);
                lastTab = currentTab;
                currentTab = 3;
                showAddDialog();
                break;
            case R.id.all_btn:
                selectTab(0);
                currentTab = 0;
                break;
            case R.id.huishouzhan_btn:
                selectTab(2);
                currentTab = 2;
                break;
            // Search opens a new screen and leaves the tab state unchanged.
            case R.id.search:
                openActivity(SearchActivity.class);
                break;
            case R.id.wenjianjia_btn:
                selectTab(1);
                currentTab = 1;
                break;
        }

    }

    /**
     * Gets a file on the main thread and opens the matching place for it. A directory containing
     * "Recorder" is tested first, so a path holding both words goes to tab 0 and scrolls the list
     * to the file.
     */
    @BusUtils.Bus(tag = "fragment_change", threadMode = BusUtils.ThreadMode.MAIN)
    public void joinChange(File file){

        String path = FileUtils.getDirName(file);
        if (path.indexOf("Recorder") != -1){
            selectTab(0);
            if(allRecorderFragment != null){
                allRecorderFragment.scrollToPath(file.getPath());
            }
        }else if (path.indexOf("Folder") != -1){
            selectTab(1);
            // Copies every character except the last. For a file /a/Folder/x/b.mp3, getDirName
            // gives /a/Folder/x/, and the loop yields /a/Folder/x, which is passed on to play.
            char[] chars = path.toCharArray();
            String folder = "";
            for(int i = 0; i < chars.length - 1; i++){
                folder = folder + String.valueOf(chars[i]);
            }
            FolderDetailActivity.startAndPlay(getActivity(), folder, true);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so the bus stops calling into a destroyed
        // fragment.
        BusUtils.unregister(this);

    }

    @BusUtils.Bus(tag = "delete_ad", threadMode = BusUtils.ThreadMode.MAIN)
    public void deleteAd(){
        // Any stored value other than "0" hides the ad container and destroys the current express
        // ad if one exists.
        String vipTime = PreferenceLocalDataSource.INSTANCE.getKeyUserVip();
        if( !vipTime.equals("0")){
            adContainer.setVisibility(View.GONE);
            if(expressAd != null){
                expressAd.destroy();
            }
        }
    }

    /**
     * Gates run in order: the stored user value must equal "0", then GlobalDataRepository must
     * allow ads, then the stored ad type picks the path. Any type other than "csj_type" goes to
     * the banner path.
     */
    public void loadExpressAd(){

        String vipTime = PreferenceLocalDataSource.INSTANCE.getKeyUserVip();
        if(!vipTime.equals("0")){
            return;
        }

        boolean showAd = GlobalDataRepository.INSTANCE.showAd();
        if(!showAd){
            return;
        }

        String adType = PreferenceLocalDataSource.INSTANCE.getKeyAdType();

        if (!adType.equals("csj_type")){
            reloadBannerAd();
            return;
        }

        // Requests one ad with an accepted view size of 600 by 150.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_CSJ_CODE_ID") //广告id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(600, 150) //期望模板广告view的size
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
               LogUtils.e(new Object[]{"load error : " + code + ", " + message});
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // The type flips before the empty check, so a successful callback with no ads
                // still sends the next call to the other path. onError does not flip it.
                String currentType = PreferenceLocalDataSource.INSTANCE.getKeyAdType();
                if(currentType.equals("csj_type")) {
                    PreferenceLocalDataSource.INSTANCE.setKeyAdType("gdt_type");
                }else {
                    PreferenceLocalDataSource.INSTANCE.setKeyAdType("csj_type");
                }

                if (ads == null || ads.size() == 0){
                    return;
                }
                // Only the first ad is used, even if the list holds more.
                expressAd = ads.get(0);
                showExpressAd(MainFragment.this, expressAd);

                // render is called after bindExpressAd, so the render listener is already set when
                // rendering finishes.
                expressAd.render(); //调用render开始渲染广告

            }
        });
    }

    /**
     * Static bridge that the anonymous listener uses to reach bindExpressAd on this instance.
     */
    public static void showExpressAd(MainFragment mainFragment, TTNativeExpressAd expressAd) {
        mainFragment.bindExpressAd(expressAd);
    }

    /**
     * Sets the render, dislike and download callbacks on the ad; on a successful render the
     * rendered view replaces the container's contents.
     */
    private void bindExpressAd(TTNativeExpressAd ad){
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }
            @Override
            public void onAdShow(View view, int type) {
            }
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高
                LogUtils.e(new Object[]{"width :" + width + ";height : " + height});
                // Looks up the container again from the root view, then clears it so only one ad
                // view shows at a time.
                adContainer = getRootView(MainFragment.this).findViewById(R.id.ad_container);
                //渲染成功后将拿到的view放入到需要显示的FrameLayout中
                adContainer.removeAllViews();
                adContainer.addView(view);
            }
            @Override
            public void onRenderFail(View view, String msg, int code) {
            }
        });
        //dislike设置
        ad.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                // This local variable shadows the adContainer field and leaves the field
                // unchanged.
                FrameLayout adContainer = getContainerView(MainFragment.this).findViewById(R.id.ad_container);
                adContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        });
        // Download callbacks are attached only when the ad's interaction type equals 4.
        if (ad.getInteractionType() != 4){
            return;
        }

        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The toast shows only when the flag is not yet set.
                if (!isAdDownloading(MainFragment.this)) {
                    setAdDownloading(MainFragment.this, true);
                    ToastUtils.showShort("下载中，点击暂停");
                }

            }
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
               ToastUtils.showShort("下载暂停，点击继续");
            }
            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                ToastUtils.showShort("下载失败，点击重新下载");

            }
            @Override
            public void onInstalled(String fileName, String appName) {

            }
            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                ToastUtils.showShort("点击安装");

            }
        });
    }


    /**
     * Static accessors that the anonymous listeners and the adapter use to read or write this
     * instance's fields; the setters return the value just stored. getRootView and
     * getContainerView both return rootView.
     */
    public static AddDialog getAddDialog(MainFragment mainFragment) {
        return mainFragment.addDialog;
    }

    public static int getLastTab(MainFragment mainFragment) {
        return mainFragment.lastTab;
    }

    public static int setCurrentTab(MainFragment mainFragment, int lastTab) {
        mainFragment.currentTab = lastTab;
        return mainFragment.currentTab;
    }

    public static FrameLayout getAdContainer(MainFragment mainFragment) {
        return mainFragment.adContainer;
    }

    public static int getAudioRequestCode() {
        return MainFragment.audioRequestCode;
    }

    public static List getFragments(MainFragment mainFragment) {
        return mainFragment.fragments;
    }

    public static View getRootView(MainFragment mainFragment) {
        return mainFragment.rootView;
    }

    public static TTNativeExpressAd getExpressAd(MainFragment mainFragment) {
        return mainFragment.expressAd;
    }

    public static boolean isAdDownloading(MainFragment mainFragment) {
        return mainFragment.isDownLoading;
    }

    public static boolean setAdDownloading(MainFragment mainFragment, boolean downLoading) {
        mainFragment.isDownLoading = downLoading;
        return mainFragment.isDownLoading;
    }

    /**
     * Static wrapper that calls selectTab on the given instance.
     */
    public static void switchTab(MainFragment mainFragment, int index) {
        mainFragment.selectTab(index);
    }

    public static FrameLayout setAdContainer(MainFragment mainFragment, FrameLayout frameLayout) {
        mainFragment.adContainer = frameLayout;
        return mainFragment.adContainer;
    }

    public static TTNativeExpressAd setExpressAd(MainFragment mainFragment, TTNativeExpressAd expressAd) {
        mainFragment.expressAd = expressAd;
        return mainFragment.expressAd;
    }

    public static void launchActivity(MainFragment mainFragment, Class activity) {
        mainFragment.openActivity(activity);
    }

    public static View getContainerView(MainFragment mainFragment) {
        return mainFragment.rootView;
    }

    /**
     * Inner class that takes its page count and pages straight from the fragments list. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return getFragments(MainFragment.this).size();
        }

        @Override
        public Fragment getItem(int position) {
            // The cast holds because every element is a BaseFragment.
            return (Fragment) getFragments(MainFragment.this).get(position);
        }
    }

    /**
     * Creates or reuses the banner view and asks it for an ad; the results come back to this
     * fragment's UnifiedBannerADListener methods.
     */
    public void reloadBannerAd() {
        getBannerView().loadAD();
    }

    /**
     * Position id the current bannerView was built with; getBannerView compares it to decide
     * whether to reuse the view.
     */
    public String bannerPosId;
    public UnifiedBannerView bannerView;

    /**
     * Clears the container, destroys the banner and sets it to null, so the next getBannerView
     * call builds a new one.
     */
    private void removeBannerAd() {
        adContainer.removeAllViews();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Runs the AdPreloader preload before the banner load request.
     */
    private void loadBannerAd() {
        AdPreloader.preload(getActivity());

        //加载广告
        getBannerView().loadAD();
    }

    /**
     * Reuses bannerView when its position id matches. Otherwise it removes and destroys the old
     * view, then builds a new one and adds it to the container. This needs adContainer, which
     * initView sets. bannerPosId is compared only when bannerView is non-null, so its starting
     * null is never read.
     */
    private UnifiedBannerView getBannerView() {
        String posId = getBannerPosId();
        if (bannerView != null && bannerPosId.equals(posId)) {
            return bannerView;
        }

        if (bannerView != null) {
            adContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerPosId = posId;

        //创建独立广告位
        bannerView = new UnifiedBannerView(getActivity(), "YOUR_GDT_APP_ID", bannerPosId, this);

        adContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    private String getBannerPosId() {
        return TextUtils.isEmpty("") ? "YOUR_GDT_POS_ID" : "";
    }

    //自适应横幅
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        // Makes the width the screen width minus 10dp and the height width / 6.4, rounded. For
        // example, a 1080 px screen at density 3 gives 1080 - 30 = 1050 wide and round(164.06) =
        // 164 high.
        Point outPoint = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(outPoint);

        Log.i("MainFragmentX", outPoint.x + "");

        int normalWidth = outPoint.x - ConvertUtils.dp2px(10.0F);
        float aspectRatio = 6.4f;
        int normalHeight = Math.round(normalWidth / aspectRatio);
        return new FrameLayout.LayoutParams(normalWidth, normalHeight);
    }

    /**
     * Flips the stored ad type on a received banner, as the express path does, so the next load
     * takes the other path.
     */
    @Override
    public void onADReceive() {
        String currentType = PreferenceLocalDataSource.INSTANCE.getKeyAdType();
        if(currentType.equals("csj_type")) {
            PreferenceLocalDataSource.INSTANCE.setKeyAdType("gdt_type");
        }else {
            PreferenceLocalDataSource.INSTANCE.setKeyAdType("csj_type");
        }

        Log.i(TAG,"onADReceive");
    }

    /**
     * These banner callbacks only log the event.
     */
    @Override
    public void onADExposure() {
        Log.i(TAG,"onADExposure");
    }

    @Override
    public void onADClosed() {
        Log.i(TAG,"onADClosed");
    }

    @Override
    public void onADClicked() {
        Log.i(TAG,"onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG,"onADLeftApplication");
    }

    /**
     * A failed banner load also flips the stored ad type, so the next loadExpressAd tries the
     * express-ad path.
     */
    @Override
    public void onNoAD(AdError adError) {
        String msg = String.format(Locale.getDefault(),"onNoAD, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg());
        if(PreferenceLocalDataSource.INSTANCE.getKeyAdType().equals("csj_type")) {
            PreferenceLocalDataSource.INSTANCE.setKeyAdType("gdt_type");
        }else {
            PreferenceLocalDataSource.INSTANCE.setKeyAdType("csj_type");
        }
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(TAG,"onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG,"onADCloseOverlay");
    }
}
