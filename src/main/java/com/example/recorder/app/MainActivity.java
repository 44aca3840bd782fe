/*
 * Main screen of the app. A two-page pager (main, mine) is driven by three bottom buttons; the
 * middle button opens the recorder activity instead of switching pages. A `PlayFragment` is added
 * hidden in the play container and is toggled by `showPlayer`/`hidePlayer`; the close button
 * forwards to a `PlayCloseCallback` set through `setCloseListener`. On creation it shows the
 * consent dialog on first open and requests ad permissions. It also fetches VIP status into
 * preferences and app config into `GlobalDataRepository`. The back key exits only on a second
 * press within two seconds.
 */
package com.example.recorder.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ad.AdSdkHelper;
import app.http.BaseObserver;
import app.rx.RxSchedulers;

import cn.ixtatia.base.ui.widget.ControlScrollViewPager;

import com.example.recorder.R;
import com.example.recorder.app.ahome.StartRecorderActiviy;
import com.example.recorder.app.amain.MainFragment;
import com.example.recorder.app.amine.MineFragment;
import com.example.recorder.app.base.BaseMainFragment;
import com.example.recorder.app.base.LyBaseActivity;
import com.example.recorder.app.play.PlayFragment;
import com.example.recorder.bean.AppConfigBean;
import com.example.recorder.bean.BaseResponse;
import com.example.recorder.bean.CheckUserBean;
import com.example.recorder.data.ApiDataSource;
import com.example.recorder.data.GlobalDataRepository;
import com.example.recorder.data.PreferenceLocalDataSource;
import com.example.recorder.widget.dialog.FirstAgreeDialog;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends LyBaseActivity implements View.OnClickListener {

  public ControlScrollViewPager viewPager;
  public FrameLayout playContainer;
  public ImageView closeButton;
  public PlayCloseCallback closeListener;
  /**
   * List order fixes page positions: index 0 is `MainFragment`, index 1 is `MineFragment`,
   * matching the positions passed to `selectTab`.
   */
  public List<BaseMainFragment> fragments = new ArrayList<>();
  public PlayFragment playFragment;
  public MainPagerAdapter pagerAdapter;
  /**
   * Milliseconds of the last back press that showed the toast. Starting at 0 makes the first press
   * always exceed the two-second window.
   */
  public long lastBackPressTime = 0;
  /**
   * Kept so `onDestroy` can cancel the VIP request; the config request is not held here.
   */
  public Disposable userVipDisposable = null;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // Stays true until the user agrees in the dialog, so the dialog appears on every creation
    // until then.
    if (PreferenceLocalDataSource.INSTANCE.getKeyFirstOpen()) {
      showFirstAgreeDialog();
    }
    initViews();

    AdSdkHelper.getAdManager().requestPermissionIfNecessary(this);

    // 检查是否会员
    loadUserVip();
    // The app config (Mine banner, ads on or off) is fetched beside it.
    ApiDataSource.INSTANCE.getSysConfig().compose(RxSchedulers.<BaseResponse<AppConfigBean>>ioToMain())
      .subscribe(new BaseObserver<BaseResponse<AppConfigBean>>() {
        // Errors are only logged, so the repository keeps whatever config it already held.
        @Override public void onBusinessError(String errorCode, String message) { Log.i("config", message); }
        @Override public void onSuccess(BaseResponse<AppConfigBean> response) { GlobalDataRepository.INSTANCE.setAppConfigBean(response.getData()); }
      });
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // Disposing prevents `onSuccess` from writing preferences after the activity is gone.
    if (userVipDisposable != null && !userVipDisposable.isDisposed()) {
      userVipDisposable.dispose();
    }
  }

  // 检查是否会员
  private void loadUserVip() {
    // On success the server's vip value overwrites the stored one; on a business error it is only
    // logged, and the previously stored value stays.
    userVipDisposable = ApiDataSource.INSTANCE.getUserVip()
      .compose(RxSchedulers.<BaseResponse<CheckUserBean>>ioToMain())
      .subscribeWith(new BaseObserver<BaseResponse<CheckUserBean>>() {
        @Override public void onBusinessError(String errorCode, String message) {
          Log.i("checkUser", message);
        }

        @Override public void onSuccess(BaseResponse<CheckUserBean> response) {
          Log.i("checkUser", String.valueOf(response.getData()
            .getVip()));
          PreferenceLocalDataSource.INSTANCE.setKeyUserVip(response.getData()
            .getVip());
        }
      });
  }

  private void initViews() {
    closeButton = findViewById(R.id.close);
    playContainer = findViewById(R.id.play);
    // 创建播放器页面
    // A player restored with the saved state is removed, so the one added below is the only one.
    Fragment restoredPlayer = getSupportFragmentManager().findFragmentById(R.id.play);
    if (restoredPlayer != null) {
      getSupportFragmentManager().beginTransaction().remove(restoredPlayer).commit();
    }
    playFragment = PlayFragment.newInstance();
    closeButton.setVisibility(View.INVISIBLE);
    // Added hidden, so later calls only toggle visibility. `showPlayer` and `hidePlayer` rely on
    // `playFragment` being set here.
    getSupportFragmentManager().beginTransaction()
      .add(R.id.play, playFragment)
      .hide(playFragment)
      .commit();

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Does nothing until a callback is registered through `setCloseListener`.
        if (closeListener != null) {
          closeListener.close();
        }
      }
    });
    viewPager = findViewById(R.id.vp_main);
    findViewById(R.id.iv_main_bg).setOnClickListener(this);
    findViewById(R.id.iv_recoder_bg).setOnClickListener(this);
    findViewById(R.id.iv_mine_bg).setOnClickListener(this);

    // 初始化fragments
    fragments.add(MainFragment.newInstance());
    fragments.add(MineFragment.newInstance());

    pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
    // With two pages, a limit of 2 keeps both fragments alive when switching tabs.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(pagerAdapter);

    // Starts on the first page with its button marked selected.
    selectTab(0, findViewById(R.id.iv_main_bg));
  }

  /**
   * `getItem` returns the prebuilt instances from `fragments` rather than creating new ones.
   * `BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT` lets only the visible page reach resumed.
   */
  public class MainPagerAdapter extends FragmentPagerAdapter {

    @SuppressLint("WrongConstant") public MainPagerAdapter(FragmentManager fm) {
      super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override public int getCount() {
      return fragments.size();
    }
  }

  public void clearTabSelection() {
    findViewById(R.id.iv_main_bg).setSelected(false);
    findViewById(R.id.iv_recoder_bg).setSelected(false);
    findViewById(R.id.iv_mine_bg).setSelected(false);
  }

  public int getPlayMode() {
    if (playFragment != null) {
      return playFragment.getPlayMode();
    }
    // Fallback returned when no player fragment exists.
    return 1;
  }

  public void hidePlayer() {
    closeButton.setVisibility(View.INVISIBLE);
    getSupportFragmentManager().beginTransaction()
      .hide(playFragment)
      .commitAllowingStateLoss();
    // A non-clickable container does not consume touches, so they reach the views beneath while
    // the player is hidden.
    playContainer.setClickable(false);
  }

  public void showPlayer() {
    closeButton.setVisibility(View.VISIBLE);
    getSupportFragmentManager().beginTransaction()
      .show(playFragment)
      .commitAllowingStateLoss();
    playContainer.setClickable(true);
  }

  @Override public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.iv_main_bg) {
      selectTab(0, view);
    } else if (id == R.id.iv_recoder_bg) {
      // The record button opens a separate activity and leaves the tab selection and page
      // unchanged.
      openActivity(StartRecorderActiviy.class);
    } else if (id == R.id.iv_mine_bg) {
      selectTab(1, view);
    }
  }

  public void selectTab(int position, View target) {
    clearTabSelection();
    target.setSelected(true);
    // `false` switches pages without the scroll animation.
    viewPager.setCurrentItem(position, false);
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // A repeat count of 0 ignores auto-repeat from holding the key down.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      // Example: a press at 10000 ms shows the toast. A press at 11500 ms (difference 1500) exits.
      // A press at 12500 ms (difference 2500) instead shows the toast again and restarts the
      // window.
      if (System.currentTimeMillis() - lastBackPressTime > 2000) {
        Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT)
          .show();
        lastBackPressTime = System.currentTimeMillis();
        return true;
      }
      finish();
      // Terminates the whole process, not just this activity.
      System.exit(0);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public static void start(Context context, File file) {
    Intent intent = new Intent(context, MainActivity.class);
    // `File` is `Serializable`, so it travels as a serializable extra under the key "file".
    intent.putExtra("file", file);
    context.startActivity(intent);
  }

  // 同意授权
  private void showFirstAgreeDialog() {
    // Held in a field so the listener can dismiss the same dialog instance.
    firstAgreeDialog = FirstAgreeDialog.newInstance();
    firstAgreeDialog.setListener(new FirstAgreeDialog.FirstAgreeListener() {
      @Override public void onAgree() {
        // Only agreeing clears the first-open flag.
        PreferenceLocalDataSource.INSTANCE.setKeyFirstOpen(false);
        firstAgreeDialog.dismiss();
      }
    });
    firstAgreeDialog.show(getSupportFragmentManager(), "agree");
  }

  public FirstAgreeDialog firstAgreeDialog;

  public void setCloseListener(PlayCloseCallback closeListener) {
    this.closeListener = closeListener;
  }

  /**
   * Implemented by whoever owns the player; the close button invokes it.
   */
  public interface PlayCloseCallback {
    void close();
  }
}
