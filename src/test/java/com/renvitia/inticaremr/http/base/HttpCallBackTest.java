/*
 * Sends the verification-code request to a local MockWebServer whose single answer each test
 * chooses, then observes how HttpCallBack routes it. A result goes either to onSuccess or to an
 * EventError posted on the default EventBus, sometimes with a toast as well. The test object
 * subscribes itself for the length of each test. sendCodeAnswered blocks until one of the two
 * lists fills, so the asserts run after the callback has finished.
 */
package com.renvitia.inticaremr.http.base;

import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.eventbus.EventError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** HttpCallBack's routing of an answer: success, a refusal, an HTTP error, no answer. */
@RunWith(RobolectricTestRunner.class)
public class HttpCallBackTest {

    private final List<EventError> errors = new ArrayList<>();
    private final List<HttpResult> successes = new ArrayList<>();

    @Subscribe
    public void onError(EventError error) {
        errors.add(error);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private void sendCodeAnswered(MockResponse response) throws Exception {
        // Every request gets the same response, whatever its path.
        LocalServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return response;
            }
        });
        HttpUtils.getInstance().sendValidCode(new HttpCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                successes.add(result);
            }
        }, "13800000000", "4");
        // Waits until the call ends in either form, so the asserts don't race the callback.
        LocalServer.await(() -> successes.size() + errors.size() > 0);
    }

    /**
     * Reads a field declared on the event's own class only, not on its superclasses.
     */
    private static Object field(Object event, String name) throws Exception {
        Field f = event.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(event);
    }

    @Test
    public void codeZeroReachesOnSuccess() throws Exception {
        // Code 0 marks success, and msg arrives through the parsed HttpResult.
        sendCodeAnswered(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\"}"));
        assertEquals(1, successes.size());
        assertEquals("ok", successes.get(0).getMsg());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void nonZeroCodeIsPostedAndToasted() throws Exception {
        sendCodeAnswered(new MockResponse().setBody("{\"code\":12,\"msg\":\"手机号已注册\"}"));
        assertTrue(successes.isEmpty());
        // A nonzero code carries the server's code and msg into the EventError, and the same msg
        // is shown as a toast.
        assertEquals(12, field(errors.get(0), "code"));
        assertEquals("手机号已注册", field(errors.get(0), "msg"));
        assertEquals("手机号已注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpErrorIsPostedWithItsStatus() throws Exception {
        // A 500 with no body still reaches the error path, with the HTTP status as its code and no
        // msg.
        sendCodeAnswered(new MockResponse().setResponseCode(500));
        assertTrue(successes.isEmpty());
        assertEquals(500, field(errors.get(0), "code"));
        assertNull(field(errors.get(0), "msg"));
    }

    @Test
    public void noAnswerIsPostedAsMinusOne() throws Exception {
        // Dropping the connection at once leaves no HTTP status, so the code becomes -1 and a
        // fixed network message is toasted.
        sendCodeAnswered(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        assertEquals(-1, field(errors.get(0), "code"));
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
