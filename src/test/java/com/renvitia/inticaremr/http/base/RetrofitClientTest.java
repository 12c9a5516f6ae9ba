/*
 * Calls HttpUtils.editPassword against a local server that accepts only the short token "fresh".
 * It watches three outcomes: the callback's answer, EventExit events on the default bus, and the
 * short tokens the server received. Tokens are seeded in CacheManager before each call. The
 * dispatcher answers 400 when no short token is sent, 401 for a wrong one, and success for
 * "fresh". gettoken returns whatever body the test supplies, so each test decides how a refresh
 * turns out.
 */
package com.renvitia.inticaremr.http.base;

import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.eventbus.EventExit;
import com.renvitia.inticaremr.lib.manager.CacheManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * RetrofitClient's session rules: a 401 trades the long token for a new short token and retries
 * once; a refused refresh, a missing long token or a 400 ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

    /**
     * answers and exits together form the wait condition in editPassword.
     */
    private final List<EventExit> exits = new ArrayList<>();
    private final List<String> shortTokensSeen = new ArrayList<>();
    private final List<Object> answers = new ArrayList<>();

    @Subscribe
    public void onExit(EventExit exit) {
        exits.add(exit);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /** A server whose short token is "fresh"; gettoken answers with the given body. */
    private void serve(String gettokenBody) throws Exception {
        LocalServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/api/customer/gettoken")) {
                    return new MockResponse().setBody(gettokenBody);
                }
                // Every request except gettoken records its shortToken header, so the list shows
                // each attempt of the real call. An absent header is recorded as null.
                String shortToken = request.getHeader("shortToken");
                shortTokensSeen.add(shortToken);
                if (request.getPath().equals("/app/customer/editpassword") && "fresh".equals(shortToken)) {
                    return new MockResponse().setBody("{\"code\":0}");
                }
                // A missing or empty token gets 400, and any other token that isn't "fresh" gets
                // 401. These two statuses drive the two session rules.
                return new MockResponse().setResponseCode(shortToken == null || shortToken.isEmpty() ? 400 : 401);
            }
        });
    }

    private void editPassword() throws Exception {
        HttpUtils.getInstance().editPassword(new HttpCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                answers.add(result);
            }
        }, "123456", "654321");
        // Returns once the call has either succeeded or posted an end of session.
        LocalServer.await(() -> answers.size() + exits.size() > 0);
    }

    @Test
    public void expiredShortTokenIsRefreshedAndTheCallRetried() throws Exception {
        serve("{\"code\":0,\"data\":{\"shortToken\":\"fresh\"}}");
        // The stale short token draws the first 401, and the long token pays for the refresh.
        CacheManager.addCache(new String[]{"LONG_TOKEN", "SHORT_TOKEN"}, new Object[]{"long", "stale"});
        editPassword();
        assertEquals(1, answers.size());
        // There are exactly two attempts: the original with "stale" and one retry with "fresh".
        // gettoken is absent from the list because the dispatcher returns before recording it.
        assertEquals(List.of("stale", "fresh"), shortTokensSeen);
        // The new token is written back to the cache, so later calls use it.
        assertEquals("fresh", CacheManager.getString("SHORT_TOKEN", ""));
        assertTrue(exits.isEmpty());
    }

    @Test
    public void refusedRefreshEndsTheSession() throws Exception {
        serve("{\"code\":17,\"msg\":\"longToken expired\"}");
        CacheManager.addCache(new String[]{"LONG_TOKEN", "SHORT_TOKEN"}, new Object[]{"long", "stale"});
        editPassword();
        assertTrue(answers.isEmpty());
        assertTrue(exits.get(0).isExit());
        // Only the first attempt reaches the server, because a nonzero refresh code stops any
        // retry.
        assertEquals(List.of("stale"), shortTokensSeen);
    }

    // A refresh that is itself answered 401 ends the session instead of refreshing again.
    @Test
    public void refreshAnsweredWithUnauthorizedEndsTheSessionInsteadOfRefreshingAgain() throws Exception {
        // Every path answers 401, gettoken included, so the refresh itself is refused.
        LocalServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(401);
            }
        });
        CacheManager.addCache(new String[]{"LONG_TOKEN", "SHORT_TOKEN"}, new Object[]{"long", "stale"});
        editPassword();
        assertTrue(answers.isEmpty());
        assertTrue(exits.get(0).isExit());
    }

    @Test
    public void noLongTokenEndsTheSessionWithoutRefresh() throws Exception {
        serve("{\"code\":0,\"data\":{\"shortToken\":\"fresh\"}}");
        // An empty long token leaves nothing to refresh with, so the 401 leads straight to an exit
        // and no retry is seen.
        CacheManager.addCache(new String[]{"LONG_TOKEN", "SHORT_TOKEN"}, new Object[]{"", "stale"});
        editPassword();
        assertTrue(exits.get(0).isExit());
        assertEquals(List.of("stale"), shortTokensSeen);
    }

    @Test
    public void badRequestClearsBothTokens() throws Exception {
        serve("{\"code\":0,\"data\":{\"shortToken\":\"fresh\"}}");
        // An empty short token makes the server answer 400, which ends the session.
        CacheManager.addCache(new String[]{"LONG_TOKEN", "SHORT_TOKEN"}, new Object[]{"long", ""});
        editPassword();
        assertTrue(exits.get(0).isExit());
        // Both tokens read back as empty. Because the default is "", this also passes if the keys
        // were removed rather than blanked.
        assertEquals("", CacheManager.getString("LONG_TOKEN", ""));
        assertEquals("", CacheManager.getString("SHORT_TOKEN", ""));
    }
}
