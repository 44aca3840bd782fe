/*
 * Calls ApiDataSource methods against the shared BackendServer, subscribing the way the screens
 * do. Each test checks both what the app stores from the answer and what the server recorded of
 * the request. call() bridges the asynchronous Flowable to the test: BaseObserver's success or
 * business-error callback sets a flag, and Waits polls that flag. Business errors pile up in
 * errors for the tests that expect them. tearDown clears the VIP preference and the global config
 * so tests do not see each other's state.
 */
package com.example.recorder.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.example.recorder.AudioFiles;
import com.example.recorder.R;
import com.example.recorder.Waits;
import com.example.recorder.bean.AppConfigBean;
import com.example.recorder.bean.BaseListResponse;
import com.example.recorder.bean.BaseResponse;
import com.example.recorder.bean.CheckUserBean;
import com.example.recorder.bean.IndexBean;
import com.example.recorder.bean.LocalAudio;
import com.example.recorder.bean.OrderBean;
import com.example.recorder.bean.XunfeiMusicBean;
import com.example.recorder.data.source.DbDataSource;
import com.example.recorder.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.audio2.FileUtils;
import app.audio2.UrlUtils;
import app.http.BaseObserver;
import app.rx.RxSchedulers;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

/** The app's backend calls through ApiDataSource against the stand-in server (BackendServer). */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {
    private BackendServer server;
    /**
     * Each business error as "code message", in arrival order. JUnit builds a fresh test instance
     * per test, so the list starts empty each time.
     */
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Surefire points recorder.api (read by LYApplication's initData) at this server.
        server = BackendServer.shared();
    }

    @After
    public void tearDown() {
        SPUtils.getInstance().remove(PreferenceLocalDataSource.keyUserVip);
        GlobalDataRepository.INSTANCE.setAppConfigBean(null);
    }

    /** Subscribes as the screens do (ioToMain + BaseObserver) and waits for the answer. */
    private <T extends BaseResponse> void call(Flowable<T> request, final Consumer<T> onSuccess) throws Exception {
        // One-element array so the anonymous observer can change a value captured from this
        // method.
        final boolean[] done = {false};
        request.compose(RxSchedulers.<T>ioToMain()).subscribeWith(new BaseObserver<T>() {
            @Override
            public void onSuccess(T response) {
                onSuccess.accept(response);
                done[0] = true;
            }

            @Override
            public void onBusinessError(String code, String msg) {
                errors.add(code + " " + msg);
                done[0] = true;
            }
        });
        // Fails the test when neither callback has run before Waits gives up.
        assertTrue(Waits.until(500, 20, () -> done[0]));
    }

    private JSONObject last(String kind) {
        JSONArray records = server.records(kind);
        // Newest record of that kind; it throws an index error when the server stored none.
        return records.getJSONObject(records.size() - 1);
    }

    /**
     * One page of a category's music list, collected through call(). The page is empty if the
     * request ended in a business error.
     */
    private List<XunfeiMusicBean> page(String classId, int page) throws Exception {
        List<XunfeiMusicBean> items = new ArrayList<>();
        call(ApiDataSource.INSTANCE.getMusicList(classId, page),
                (BaseListResponse<XunfeiMusicBean> r) -> items.addAll(r.getData()));
        return items;
    }

    @Test
    public void vipCheckStoresTheUsersVipFlag() throws Exception {
        // Seeded with "1", so the assert below proves the response overwrote it with the server's
        // "0".
        SPUtils.getInstance().put(PreferenceLocalDataSource.keyUserVip, "1");
        // As MainActivity.loadUserVip.
        call(ApiDataSource.INSTANCE.getUserVip(), (BaseResponse<CheckUserBean> response) ->
                PreferenceLocalDataSource.INSTANCE.setKeyUserVip(response.getData().getVip()));
        assertEquals("0", PreferenceLocalDataSource.INSTANCE.getKeyUserVip());
        // The server's last user record carries this device's unique id, so the request sent it.
        assertEquals(DeviceUtils.getUniqueDeviceId(), last("users").getString("device"));
    }

    @Test
    public void configReadIntoGlobalDataTurnsAdsOn() throws Exception {
        GlobalDataRepository.INSTANCE.setAppConfigBean(null);
        call(ApiDataSource.INSTANCE.getSysConfig(), (BaseResponse<AppConfigBean> response) ->
                GlobalDataRepository.INSTANCE.setAppConfigBean(response.getData()));
        AppConfigBean config = GlobalDataRepository.INSTANCE.getAppConfig();
        // The config's user has vip "0", and showAd reports true for this config.
        assertTrue(GlobalDataRepository.INSTANCE.showAd());
        assertEquals("0", config.getCheckUserBean().getVip());
        // Banner image URLs are built on the server's own address.
        assertTrue(config.getBanner().getImage().startsWith(server.url()));
    }

    @Test
    public void feedbackIsStoredByTheServer() throws Exception {
        List<String> seen = new ArrayList<>();
        // As AdaviceActivity's submit.
        call(ApiDataSource.INSTANCE.getAdvice("录音很清楚", "13800000000"), r -> seen.add("提交成功"));
        assertEquals(List.of("提交成功"), seen);
        assertEquals("录音很清楚", last("feedback").getString("content"));
        assertEquals("13800000000", last("feedback").getString("mobile"));
    }

    @Test
    public void feedbackWithTheServerDownEndsInNetworkError() throws Exception {
        // With the server stopped, the request fails at the network level. BaseObserver reports
        // this as business error 0003 with the network_error text, and the success path never
        // runs.
        server.stop();
        int stored = server.records("feedback").size();
        call(ApiDataSource.INSTANCE.getAdvice("录音很清楚", "13800000000"), r -> errors.add("success"));
        String networkError = RuntimeEnvironment.getApplication().getString(R.string.network_error);
        assertEquals(List.of("0003 " + networkError), errors);
        // No feedback record was added while the server was down.
        assertEquals(stored, server.records("feedback").size());
    }

    @Test
    public void ringListPagesThroughTheCategoriesOfTheIndex() throws Exception {
        List<IndexBean> index = new ArrayList<>();
        call(ApiDataSource.INSTANCE.getAppIndex(), (BaseListResponse<IndexBean> r) -> index.addAll(r.getData()));
        assertEquals("热门", index.get(0).getTitle());
        List<XunfeiMusicBean> first = page(index.get(0).getId(), 1);
        List<XunfeiMusicBean> second = page(index.get(0).getId(), 2);
        // A page under 20 ends paging.
        assertEquals(20, first.size());
        // The first category holds 23 items: 20 on page 1 and 3 on page 2.
        assertEquals(3, second.size());
        assertEquals("暮鼓", second.get(2).getTitle());
        // The second category holds fewer items than one page.
        assertEquals(4, page(index.get(1).getId(), 1).size());
    }

    @Test
    public void downloadMusicWritesTheTrackAndSavesALocalAudioRow() throws Exception {
        XunfeiMusicBean bean = page("fun", 1).get(0);
        // The file is named after the second it is written (Robolectric does not decode).
        AudioFiles.expectDownloads(3_000_000L);
        String dir = FileUtils.getRecorderDir(RuntimeEnvironment.getApplication());

        // Runs on the io scheduler and blocks for the first LocalAudio, so the file and its
        // database row exist when it returns.
        LocalAudio audio = ApiDataSource.INSTANCE.downloadMusic(bean).subscribeOn(Schedulers.io()).blockingFirst();

        File file = new File(audio.getPath());
        // Canonical paths make symlinked temp directories compare equal.
        assertEquals(new File(dir).getCanonicalFile(), file.getParentFile().getCanonicalFile());
        try (InputStream served = new URL(bean.getAudiourl()).openStream()) {
            // The written file matches, byte for byte, the track the server serves at the bean's
            // audio URL.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        List<LocalAudio> rows = DbDataSource.INSTANCE.database.localAudioDao().queryAll()
                .subscribeOn(Schedulers.io()).blockingFirst();
        // The first row of the local audio table is this download.
        assertEquals(audio.getPath(), rows.get(0).getPath());
        assertEquals("快接电话", rows.get(0).getName());
        assertEquals(3000, rows.get(0).getDuration());
    }

    @Test
    public void orderReturnsTheOrderInfoOfTheCreatedOrder() throws Exception {
        List<String> info = new ArrayList<>();
        call(ApiDataSource.INSTANCE.getOrder(), (BaseResponse<OrderBean> r) -> info.add(r.getData().getOrderInfo()));
        JSONObject order = last("orders");
        assertEquals("alipay", order.getString("pay_type"));
        assertEquals("unpaid", order.getString("status"));
        // The order info the app receives names the server-created order through its out_trade_no
        // field.
        assertTrue(info.get(0).contains("out_trade_no=" + order.getString("order_no")));
    }

    @Test
    public void mediaHostSettingLoadsTheServersPages() throws Exception {
        // toFullUrl resolves the path against the configured host, so the request reaches the
        // server's privacy page.
        try (InputStream page = new URL(UrlUtils.toFullUrl("/luyin/privacy")).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<title>隐私政策</title>"));
        }
    }
}
