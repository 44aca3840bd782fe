/*
 * Runs the app's Retrofit client against a JDK HttpServer on a free loopback port and records each
 * request as method, URI and body. From those records it checks which common form fields
 * ParamInterceptor adds to POSTs, and that JSON bodies and GETs pass through unchanged. setUp
 * points GlobalDataRepository.serviceAddress at the server before ApiService is created. A last
 * test feeds BaseObserver a fixed sequence of responses and an error to check how it routes codes.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import com.blankj.utilcode.util.DeviceUtils;
import com.example.recorder.R;
import com.example.recorder.bean.BaseResponse;
import com.example.recorder.bean.CheckUserBean;
import com.example.recorder.data.GlobalDataRepository;
import com.example.recorder.http.RetrofitHolder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.network.ApiService;
import io.reactivex.Flowable;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** ParamInterceptor's common fields (through the app's Retrofit) and BaseObserver's codes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    private HttpServer server;
    /**
     * Filled on the server's handler thread; each test reads index 0 only after its blocking call
     * has returned.
     */
    private final List<String> requests = new ArrayList<>();
    private ApiService api;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port, which is read back through getAddress to build the
        // service address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            // Paths ending in .mp3 get three raw bytes for the download test; every other path
            // gets a JSON envelope with code 1.
            byte[] answer = exchange.getRequestURI().getPath().endsWith(".mp3") ? new byte[]{1, 2, 3}
                    : "{\"code\":1,\"msg\":\"ok\",\"data\":{\"vip\":\"2024\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Points the app at this server's port before the API interface is created.
        GlobalDataRepository.serviceAddress = "http://localhost:" + server.getAddress().getPort() + "/";
        api = RetrofitHolder.INSTANCE.getRetrofit().create(ApiService.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The form fields that every checked POST body is expected to begin with, in this order.
     */
    private static String common() {
        return "union=xiaomi&platform=Android&app_version=1.0.6&app_id=android-luyinji&device="
                + DeviceUtils.getUniqueDeviceId();
    }

    @Test
    public void formCallsGetTheCommonFieldsFirstThenTheirOwn() {
        api.submitFeedback("好", "13800000000").blockingFirst();
        // The single content character is sent UTF-8 percent-encoded as three bytes, after the
        // common fields and before mobile.
        assertEquals("POST /api/v1/luyin/feedback " + common() + "&content=%E5%A5%BD&mobile=13800000000",
                requests.get(0));
    }

    @Test
    public void fieldlessPostGetsOnlyTheCommonFieldsAndItsAnswerIsRead() {
        BaseResponse<CheckUserBean> response = api.checkUser().blockingFirst();
        // A POST with no fields of its own still gets a form body, made of the common fields
        // alone.
        assertEquals("POST /api/v1/luyin/checkUser " + common(), requests.get(0));
        assertEquals("1", response.getCode());
        assertEquals("2024", response.getData().vip);
    }

    @Test
    public void jsonPostKeepsItsBody() throws IOException {
        // Sent straight through the shared OkHttp client rather than ApiService, so the
        // interceptor sees a JSON body and must leave it as it is.
        Request request = new Request.Builder().url(GlobalDataRepository.serviceAddress + "api/v1/x")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"a\":1}")).build();
        RetrofitHolder.INSTANCE.client.newCall(request).execute().close();
        assertEquals("POST /api/v1/x {\"a\":1}", requests.get(0));
    }

    @Test
    public void getIsForwardedUntouched() throws IOException {
        byte[] bytes = api.downloadFile(GlobalDataRepository.serviceAddress + "ring/a.mp3").execute().body().bytes();
        assertArrayEquals(new byte[]{1, 2, 3}, bytes);
        // The trailing space stands for the empty body: a GET gains no common fields in its query
        // or its body.
        assertEquals("GET /ring/a.mp3 ", requests.get(0));
    }

    private static BaseResponse<String> response(String code) {
        BaseResponse<String> response = new BaseResponse<>();
        response.setCode(code);
        response.setMsg("m" + code);
        return response;
    }

    @Test
    public void baseObserverSortsCodesAndErrors() {
        final List<String> seen = new ArrayList<>();
        BaseObserver<BaseResponse<String>> observer = new BaseObserver<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                seen.add("ok " + response.getCode());
            }

            @Override
            public void onBusinessError(String code, String msg) {
                seen.add("error " + code + " " + msg);
            }
        };
        // Codes 0000 and 1 count as success; 0001 and a null code become business errors carrying
        // their message; the upstream IOException becomes code 0003 with the network_error string.
        Flowable.just(response("0000"), response("1"), response("0001"), response(null))
                .concatWith(Flowable.<BaseResponse<String>>error(new IOException("down")))
                .subscribe(observer);
        String networkError = RuntimeEnvironment.getApplication().getString(R.string.network_error);
        assertEquals(List.of("ok 0000", "ok 1", "error 0001 m0001", "error null mnull", "error 0003 " + networkError), seen);
    }
}
