/*
 * Sends NetworkRequestManager's Volley requests against the test server and reads back whatever
 * reaches the listeners through call. Login replies, an expired token refreshed before a request,
 * a refresh that outlives its cancelled request, and paged work-order lists are covered. The queue
 * is initialised before each test. LoginCache holds the LoginModel the requests authenticate with,
 * so tests that need a signed-in user save one first.
 */
package com.syrevel.valroto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.syrevel.valroto.AppTestCase;
import com.syrevel.valroto.models.Assignee;
import com.syrevel.valroto.models.FilterModel;
import com.syrevel.valroto.models.LoginModel;
import com.syrevel.valroto.models.UserModel;
import com.syrevel.valroto.network.parsing.LoginXmlParser;
import com.syrevel.valroto.utils.LoginCache;
import com.syrevel.valroto.workorders.WorkOrderBucket;
import com.valroto.dudesdk.models.BaseModelList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

public class NetworkRequestManagerTest extends AppTestCase {
    /**
     * A singleton, so the same manager and its queue are used across tests.
     */
    private final NetworkRequestManager manager = NetworkRequestManager.getInstance();
    private LoginCache cache;

    @Before
    public void initQueue() {
        // The queue has to exist before any request is sent.
        NetworkRequestManager.initQueue(RuntimeEnvironment.getApplication());
        cache = LoginCache.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginReplyGivesTokensOrALoginError() {
        LoginModel model = (LoginModel) login("tech", "tech123");
        // The server issues tokens with these prefixes.
        assertTrue(model.accessToken.startsWith("at-"));
        assertTrue(model.refreshToken.startsWith("rt-"));
        assertFalse(model.isExpired());
        // A freshly issued token is neither expired nor due for a refresh.
        assertFalse(model.shouldRefreshToken());

        // A wrong password reaches the success listener as a LoginError rather than a VolleyError;
        // any other reply type would fail this cast.
        LoginXmlParser.LoginError error = (LoginXmlParser.LoginError) login("tech", "wrong");
        assertTrue(error.isCredentialError());
        assertFalse(error.isUserNotFoundError());
        assertEquals("The login name or password is incorrect.", error.getDisplayMessage());
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheRequest() {
        LoginModel model = (LoginModel) login("tech", "tech123");
        // Issue time is 3601 seconds ago and the lifetime 3600 seconds, so the token expired one
        // second ago: now minus 3,601,000 ms plus 3,600,000 ms is now minus 1,000 ms.
        cache.saveLoginModel(new LoginModel("Success", "Success", model.accessToken, model.refreshToken, 3600,
                System.currentTimeMillis() - 3601 * 1000));
        // The server is also told the tokens are stale, and the assertNotEquals below checks that
        // the cached access token really changed.
        server.expireTokens("tech");

        // The explicit type witness lets the lambda's listener match sendUserInfoRequest's
        // parameter type.
        UserModel user = (UserModel) this.<UserModel>call((l, e) -> manager.sendUserInfoRequest(this, l, e));

        assertEquals("tech", user.getUserId());
        assertNotEquals(model.accessToken, cache.getLoginModel().accessToken);
        assertFalse(cache.getLoginModel().isExpired());
    }

    @Test
    public void aScreenClosingDuringTheRefreshLeavesTheNewTokenForLaterRequests() throws Exception {
        LoginModel model = (LoginModel) login("tech", "tech123");
        cache.saveLoginModel(new LoginModel("Success", "Success", model.accessToken, model.refreshToken, 3600,
                System.currentTimeMillis() - 3601 * 1000));
        server.expireTokens("tech");
        // The latch holds the token-service POST on the server until countDown, keeping the
        // refresh in flight.
        CountDownLatch refresh = server.hold("POST", new URL(server.tokenServiceUrl()).getPath());
        // A plain object used as a request tag, as a closing screen's tag would be.
        Object closingScreen = new Object();

        manager.sendUserInfoRequest(closingScreen, user -> { }, error -> { });
        // Cancelled while its refresh is still held on the server.
        manager.cancelAllForTag(closingScreen);
        refresh.countDown();
        // The refreshed token still reaches the cache even though the request that caused it was
        // cancelled.
        waitFor(() -> !cache.getLoginModel().isExpired());

        // A later request under another tag succeeds on the new token.
        assertEquals("tech", ((UserModel) this.<UserModel>call((l, e) -> manager.sendUserInfoRequest(this, l, e))).getUserId());
    }

    @Test
    public void workOrderListComesInPages() {
        cache.saveLoginModel((LoginModel) login("tech", "tech123"));
        // The Open filter of tech matches 1002, 1003, 1013, 1017, 1018 and 1019.
        FilterModel open = new FilterModel(1, "Open", new Assignee(0, "tech", "", "", ""),
                WorkOrderBucket.getStatusModelsForBucket(WorkOrderBucket.OPEN));

        // Page size 4 starting at index 1 returns 4 of the 6 matches and reports 4 as its end
        // index.
        BaseModelList first = page(open, 1);
        assertEquals(4, first.size());
        assertEquals(6, first.getMetaData().totalRecords);
        assertEquals(4, first.getMetaData().actualEndIndex);

        // The next start index is the previous end plus one, 5, which returns the remaining 2 rows
        // and reports end index 6.
        BaseModelList second = page(open, first.getMetaData().actualEndIndex + 1);
        assertEquals(2, second.size());
        assertEquals(6, second.getMetaData().actualEndIndex);
        // The second page does not repeat a row of the first.
        assertFalse(first.contains(second.get(0)));
    }

    private Object login(String loginName, String password) {
        // Returns Object because the reply may be a LoginModel or a LoginError.
        return this.<LoginModel>call((l, e) -> manager.sendLoginRequest(this, loginName, password, l, e));
    }

    private BaseModelList page(FilterModel filter, int startIndex) {
        // Requests pages of 4 rows.
        return (BaseModelList) this.<BaseModelList>call((l, e) -> manager.getWorkOrdersForFilter(this, filter, 4, startIndex, l, e));
    }

    /**
     * Sends a request and returns what reaches its listeners: the reply or the VolleyError.
     */
    private <T> Object call(BiConsumer<Response.Listener<T>, Response.ErrorListener> request) {
        AtomicReference<Object> reply = new AtomicReference<>();
        // Both listeners write to the same reference, so the test waits for whichever fires; a
        // null reply would never end the wait.
        request.accept(reply::set, reply::set);
        waitFor(() -> reply.get() != null);
        return reply.get();
    }
}
