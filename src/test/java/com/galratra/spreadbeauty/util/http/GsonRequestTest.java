/*
 * Tests how GsonRequest routes a parsed answer. deliver() builds a request whose success listener
 * and GsonErrorListener record what they hear in `heard`. It then parses a hand-made
 * NetworkResponse and hands the result or the error to the matching deliver method, as Volley's
 * dispatch does. Last, it runs the main looper so any toast is shown before each test checks the
 * recorded calls and the latest toast.
 */
package com.galratra.spreadbeauty.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratra.spreadbeauty.bean.BaseJsonBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The answer envelope's rules: which listener hears an answer, and which text is shown. */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {
    /**
     * Starts empty for every test, since JUnit 4 creates a new instance for each test method.
     */
    private final List<String> heard = new ArrayList<>();

    private void deliver(int status, String json) {
        // A POST to a placeholder URL; the request is only parsed and delivered here, never sent.
        GsonRequest<BaseJsonBean> request = new GsonRequest<>(RuntimeEnvironment.getApplication(), Request.Method.POST,
                "http://localhost/x", BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean bean) {
                        heard.add("success");
                    }
                }, new GsonErrorListener(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // The message is concatenated as is, so an empty message is recorded as
                        // "error:" and a null one as "error:null".
                        heard.add("error:" + error.getMessage());
                    }
                }, null);
        HashMap<String, String> headers = new HashMap<>();
        // The charset in the header tells the parser to decode the body, including the Chinese
        // messages, as UTF-8.
        headers.put("Content-Type", "application/json; charset=UTF-8");
        Response<BaseJsonBean> response = request.parseNetworkResponse(
                new NetworkResponse(status, json.getBytes(StandardCharsets.UTF_8), headers, false));
        // A successful parse goes to deliverResponse and a failed one to deliverError.
        if (response.isSuccess()) {
            request.deliverResponse(response.result);
        } else {
            request.deliverError(response.error);
        }
        // Runs the work posted to the main thread, such as toasts, before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void successReachesOnlyTheSuccessListener() {
        deliver(200, "{\"result\":true,\"error_code\":0,\"message\":\"\",\"data\":{}}");
        assertEquals(List.of("success"), heard);
        // An empty message shows no toast at all.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failureWithAMessageReachesTheErrorListenerAndShowsIt() {
        deliver(200, "{\"result\":false,\"error_code\":5,\"message\":\"验证码错误\"}");
        assertEquals(List.of("error:验证码错误"), heard);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginExpiredCallsBackWithoutAMessage() {
        // Error code 111 reaches the error listener with an empty message and no toast, although
        // the body carried a message.
        deliver(200, "{\"result\":false,\"error_code\":111,\"message\":\"登录已过期\"}");
        assertEquals(List.of("error:"), heard);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aMessageBesideASuccessReachesBothListeners() {
        deliver(200, "{\"result\":true,\"error_code\":0,\"message\":\"已领取\"}");
        // result true with a non-empty message calls the success listener first, then the error
        // listener with that message.
        assertEquals(List.of("success", "error:已领取"), heard);
    }

    @Test
    public void aBadStatusIsAnErrorWithTheDataErrorTip() {
        // A 500 status fails the parse; only the "error:" prefix is checked because the message
        // text comes from the parser.
        deliver(500, "oops");
        assertEquals(1, heard.size());
        assertTrue(heard.get(0).startsWith("error:"));
        assertFalse(heard.contains("success"));
        assertEquals("请求数据异常!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyBodyIsAnErrorWithTheDataErrorTip() {
        deliver(200, "");
        // An empty body gives an error whose message is null.
        assertEquals(List.of("error:null"), heard);
        assertEquals("请求数据异常!", ShadowToast.getTextOfLatestToast());
    }
}
