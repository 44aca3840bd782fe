/*
 * Drives the feedback activity under Robolectric against a shared backend server object. Each test
 * picks a category, fills the content and phone fields, taps submit and reads the resulting toast.
 * A valid form must add a record to the server's feedback list, and a stopped server must give the
 * busy message. Each incomplete or malformed form must be refused with its own message, with the
 * stored count unchanged and the activity still open.
 */
package com.example.recorder.app.advice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.recorder.R;
import com.example.recorder.Waits;
import com.example.recorder.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The feedback form as MineFragment opens it, submitting to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest {
    /**
     * Obtained through shared(), so records written by other tests may already be present.
     */
    private BackendServer server;
    private AdaviceActivity form;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.shared();
        form = Robolectric.buildActivity(AdaviceActivity.class).setup().get();
    }

    /**
     * A category of 0 skips the click and leaves no category chosen, which triggers the
     * missing-category message. Any other value is a view id clicked before the text fields are
     * set.
     */
    private void submit(int category, String content, String phone) {
        if (category != 0) {
            form.findViewById(category).performClick();
        }
        ((EditText) form.findViewById(R.id.wentineirong)).setText(content);
        ((EditText) form.findViewById(R.id.phone)).setText(phone);
        form.findViewById(R.id.tijiao).performClick();
    }

    private void waitForToast(String text) throws InterruptedException {
        // The reply toast comes after the request returns, so the text is polled for. The
        // assertion afterwards reports the actual latest toast if the wait ran out.
        Waits.until(500, 20, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submittedFeedbackIsStoredByTheServer() throws Exception {
        submit(R.id.gnjy, "希望支持云端备份", "13800000000");
        waitForToast("提交成功");
        JSONArray stored = server.records("feedback");
        // The newest entry is read from the end of the list, so earlier records on the shared
        // server do not affect the check.
        JSONObject last = stored.getJSONObject(stored.size() - 1);
        assertEquals("希望支持云端备份", last.getString("content"));
        assertEquals("13800000000", last.getString("mobile"));
    }

    @Test
    public void withTheServerDownTheFormSaysBusy() throws Exception {
        server.stop();
        submit(R.id.skwt, "录音时闪退", "13800000000");
        waitForToast("系统繁忙");
    }

    @Test
    public void incompleteFormsAreRefusedBeforeAnyRequest() throws Exception {
        // The count is read first, because the shared server may already hold feedback from other
        // tests.
        int stored = server.records("feedback").size();
        submit(0, "录音时闪退", "13800000000");
        assertEquals("请选择问题", ShadowToast.getTextOfLatestToast());
        submit(R.id.dzsj, "", "13800000000");
        assertEquals("请填写详细问题", ShadowToast.getTextOfLatestToast());
        submit(R.id.dzsj, "录音丢了", "");
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        // Ten digits, one fewer than the valid number used elsewhere, so the phone format check
        // must reject it.
        submit(R.id.dzsj, "录音丢了", "1380000000");
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        // The pause and looper drain give any request that did go out time to reach the server
        // before the counts are compared.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(stored, server.records("feedback").size());
        assertTrue(!form.isFinishing());
    }
}
