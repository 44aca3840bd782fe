/*
 * Builds the personal settings screen. initView loads a banner image and reads the stored recorder
 * format into a label. onClick then sends each tapped row to a web page, another activity, a share
 * chooser or the format dialog. In both initView and onClick, the app config from
 * GlobalDataRepository and its showAd flag decide which banner image shows and what tapping it
 * does. The format dialog saves the chosen format to PreferenceLocalDataSource and updates the
 * same label initView filled.
 */
package com.example.recorder.app.amine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.recorder.R;
import com.example.recorder.app.about.AboutActivity;
import com.example.recorder.app.advice.AdaviceActivity;
import com.example.recorder.app.base.BaseMainFragment;
import com.example.recorder.app.movead.MoveAdActivity;
import com.example.recorder.app.web.AdWebActivity;
import com.example.recorder.data.GlobalDataRepository;
import com.example.recorder.data.PreferenceLocalDataSource;
import com.example.recorder.widget.dialog.TypeDialog;

import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;

import app.audio2.UrlUtils;

public class MineFragment extends BaseMainFragment implements View.OnClickListener {

    public ImageView bannerView;
    public TextView typeView;
    /**
     * Holds the dialog most recently built by showTypeDialog; the listener callbacks dismiss it
     * through this field.
     */
    public TypeDialog typeDialog;

    public static MineFragment newInstance() {
        return new MineFragment();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void loadData() {


    }

    @Override
    public void refreshData() {

    }

    @Override
    public void initView() {
        bannerView = rootView.findViewById(R.id.banner);
        bannerView.setOnClickListener(this);
        // Three banner cases: config present with showAd false loads the remote image from config;
        // config present with showAd true loads a bundled remove-ads image; no config loads a
        // bundled default image. The banner case in onClick follows the same three-way split.
        if (GlobalDataRepository.INSTANCE.getAppConfig() != null) {
            if (!GlobalDataRepository.INSTANCE.showAd()) {
                Glide.with(getActivity()).load(GlobalDataRepository.INSTANCE.getAppConfig().getBanner().getImage()).into(bannerView);
            } else {
                Glide.with(getActivity()).load(R.drawable.del_ad_icon).into(bannerView);
            }

        } else {
            Glide.with(getActivity()).load(R.drawable.mine_binner).into(bannerView);
        }
        rootView.findViewById(R.id.v_geshi_bg).setOnClickListener(this);
        rootView.findViewById(R.id.v_help_bg).setOnClickListener(this);
        rootView.findViewById(R.id.v_about_bg).setOnClickListener(this);
        rootView.findViewById(R.id.v_share_bg).setOnClickListener(this);
        rootView.findViewById(R.id.v_advice_bg).setOnClickListener(this);
        typeView = rootView.findViewById(R.id.type);
        // Maps the stored lowercase format key to an uppercase label. A key outside these four
        // leaves the label as the layout set it.
        if (PreferenceLocalDataSource.INSTANCE.getKeyRecorderType().equals("aac")) {
            typeView.setText("AAC");
        } else if (PreferenceLocalDataSource.INSTANCE.getKeyRecorderType().equals("m4a")) {
            typeView.setText("M4A");
        } else if (PreferenceLocalDataSource.INSTANCE.getKeyRecorderType().equals("mp3")) {
            typeView.setText("MP3");
        } else if (PreferenceLocalDataSource.INSTANCE.getKeyRecorderType().equals("wav")) {
            typeView.setText("WAV");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner:
                if (GlobalDataRepository.INSTANCE.getAppConfig() != null) {
                    if (!GlobalDataRepository.INSTANCE.showAd()) {
                        AdWebActivity.start(getActivity(), GlobalDataRepository.INSTANCE.getAppConfig().getBanner().getH5());
                    } else {

                        // Any stored VIP value other than "0" stops here with a message, so
                        // MoveAdActivity opens only for "0".
                        if (!PreferenceLocalDataSource.INSTANCE.getKeyUserVip().equals("0")) {
                            showMessage("您已经是VIP用户");
                            return;
                        }

                        openActivity(MoveAdActivity.class);
                    }
                } else {
                    // Without config, the banner falls back to the help page, but only when a
                    // network connection is reported; otherwise a toast is shown instead.
                    if (NetworkUtils.isConnected()) {
                        AdWebActivity.start(getActivity(), UrlUtils.toFullUrl("/luyin/help"));
                    } else {
                        showToast("请检查网络");
                    }
                }

                break;
            case R.id.v_geshi_bg:
                showTypeDialog();
                break;
            case R.id.v_help_bg:
                // Unlike the banner, the help row opens its page with no network check. It uses
                // the config banner's H5 address when config exists.
                if (GlobalDataRepository.INSTANCE.getAppConfig() != null) {
                    AdWebActivity.start(getActivity(), GlobalDataRepository.INSTANCE.getAppConfig().getBanner().getH5());
                } else {
                    AdWebActivity.start(getActivity(), UrlUtils.toFullUrl("/luyin/help"));
                }
                break;
            case R.id.v_about_bg:
                openActivity(AboutActivity.class);
                break;
            case R.id.v_share_bg:
                // Shares the app's index address as plain text through the system chooser, where
                // the user picks the target app.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, UrlUtils.toFullUrl("/luyin/index"));
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "分享到"));
                break;
            case R.id.v_advice_bg:
                openActivity(AdaviceActivity.class);
                break;

            default:
                break;
        }
    }


    /**
     * Each call builds a new dialog and replaces typeDialog. Each format callback saves the key,
     * dismisses, then sets the label, so the label matches the stored value. close only dismisses
     * and leaves the setting unchanged.
     */
    private void showTypeDialog() {
        typeDialog = new TypeDialog();
        typeDialog.setListener(new TypeDialog.TypeListener() {
            @Override
            public void selectAac() {
                PreferenceLocalDataSource.INSTANCE.setKeyRecorderType("aac");
                typeDialog.dismiss();
                typeView.setText("AAC");
            }

            @Override
            public void selectM4a() {
                PreferenceLocalDataSource.INSTANCE.setKeyRecorderType("m4a");
                typeDialog.dismiss();
                typeView.setText("M4A");
            }

            @Override
            public void selectMp3() {
                PreferenceLocalDataSource.INSTANCE.setKeyRecorderType("mp3");
                typeDialog.dismiss();
                typeView.setText("MP3");
            }

            @Override
            public void close() {
                typeDialog.dismiss();
            }

            @Override
            public void selectWav() {
                PreferenceLocalDataSource.INSTANCE.setKeyRecorderType("wav");
                typeDialog.dismiss();
                typeView.setText("WAV");
            }
        });
        typeDialog.showDialog(getFragmentManager());
    }
}
