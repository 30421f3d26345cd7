/*
 * Exercises the account API against a local cloud server on port 18080. One test walks a session
 * from registration through a failed login and a good login, a token refresh and logout. The other
 * checks that an invalid token whose refresh fails is reported to listeners once. Each call hands
 * in a Reply, whose future is completed by whichever responder method the API calls. Listener
 * counts are read through settled, because listeners fire after the responder. Both tests share
 * the Account singleton, so each removes its listener and clears the account in finally.
 */
package com.ws.api;

import com.dalvetec.utils.ErrorMessages;
import com.ws.a.message.AccountListener;
import com.ws.a.message.MessageSender;
import com.ws.net.message.ClientRequest;
import com.ws.net.message.LoginResponse;
import com.ws.net.message.NewUserRequest;
import com.ws.net.message.ResponseStatus;
import com.ws.up.frame.network.NetworkJobsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.BindException;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Register, log in, refresh the token and log out against the loopback account server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountSessionTest {
    /** The loopback cloud on 127.0.0.1:18080, the address surefire gives ApiUrls; other tests of this JVM may have started it. */
    @BeforeClass
    public static void startServer() throws Exception {
        try {
            new CloudServer().start(18080);
        } catch (BindException running) {
            // already serving
        }
    }

    /** The code that the one responder call of a request carries. */
    static class Reply extends MessageSender {
        /**
         * A CompletableFuture keeps only its first completion, so if more than one responder
         * method were called, await returns the first code.
         */
        final CompletableFuture<Integer> code = new CompletableFuture<>();

        @Override public void replyCommand(int c, ResponseStatus s) { code.complete(c); }
        @Override public void sendCommand(int c, ResponseStatus s) { code.complete(c); }
        @Override public void sendCommandToGroup(int c, LoginResponse r, ResponseStatus s) { code.complete(c); }
        @Override public void replyCommandToGroup(int c, LoginResponse r, ResponseStatus s) { code.complete(c); }

        int await() throws Exception {
            // Waits at most 10 seconds; if no reply comes in time, a TimeoutException fails the
            // test.
            return code.get(10, TimeUnit.SECONDS);
        }
    }

    /** Listeners are called after the responder, on the same reply thread. */
    private static int settled(AtomicInteger count, int expected) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about two seconds, and stops early once the count
        // reaches expected. It returns the count as it then stands, so the caller can compare it
        // to the exact number wanted. For example, settled(logins, 1) returns 1 as soon as the
        // login event lands.
        for (int i = 0; i < 200 && count.get() < expected; i++) Thread.sleep(10);
        return count.get();
    }

    /** Signs a new login up with the password secret1 and the cloud's verify code for it; returns the login. */
    private static String register(AccountApi api) throws Exception {
        // A random UUID gives a new login on each call, so tests and reruns do not collide on the
        // server.
        String login = UUID.randomUUID() + "@example.com";
        NewUserRequest user = new NewUserRequest();
        user.newUserInfo.password = "secret1";
        // The verify code goes in env.result and is taken from NetworkJobsTest.verifyCode for this
        // same login.
        user.env.result = NetworkJobsTest.verifyCode(login);
        Reply registered = new Reply();
        api.updateLoginId(login, user, registered);
        // Registration must succeed here, so a failed sign-up stops the test before any login
        // step.
        assertEquals(ErrorMessages.ServiceErrors.SUCCESS, registered.await());
        return login;
    }

    private static ClientRequest login(String password) {
        ClientRequest req = new ClientRequest();
        req.password = password;
        return req;
    }

    @Test
    public void sessionLivesFromLoginThroughRefreshToLogout() throws Exception {
        Account account = Account.getInstance();
        AccountApi api = account.getRefresher();
        AtomicInteger logins = new AtomicInteger(), refreshes = new AtomicInteger(), logouts = new AtomicInteger();
        AccountListener events = new AccountListener() {
            @Override public void onLogin() { logins.incrementAndGet(); }
            @Override public void onTokenRefreshed() { refreshes.incrementAndGet(); }
            @Override public void onLogout() { logouts.incrementAndGet(); }
        };
        api.listeners.add(events);
        try {
            String login = register(api);

            Reply wrong = new Reply();
            // The wrong password comes first. It must fail, leave the account logged out and fire
            // no login event, so the later login count of 1 belongs to the good login.
            api.updateSession(login, login("nope"), wrong);
            assertNotEquals(ErrorMessages.ServiceErrors.SUCCESS, wrong.await());
            assertFalse(account.isLoggedIn());
            assertEquals(0, logins.get());

            Reply in = new Reply();
            api.updateSession(login, login("secret1"), in);
            assertEquals(ErrorMessages.ServiceErrors.SUCCESS, in.await());
            assertTrue(account.isLoggedIn());
            assertFalse(account.getUserId().isEmpty());
            assertEquals(1, settled(logins, 1));
            // The token from before the refresh is kept so the test can show that the refresh
            // replaced it.
            String firstToken = account.getAccessToken();

            Reply refreshed = new Reply();
            // After the refresh the session must still be logged in, and exactly one refresh event
            // must arrive.
            api.refreshToken(true, refreshed);
            assertEquals(ErrorMessages.ServiceErrors.SUCCESS, refreshed.await());
            assertNotEquals(firstToken, account.getAccessToken());
            assertEquals(1, settled(refreshes, 1));
            assertTrue(account.isLoggedIn());

            Reply out = new Reply();
            api.logout(out);
            assertEquals(ErrorMessages.ServiceErrors.SUCCESS, out.await());
            assertFalse(account.isLoggedIn());
            assertEquals(1, settled(logouts, 1));
        } finally {
            api.listeners.remove(events);
            // clear resets the shared Account, even after a failed assertion, so the next test
            // does not inherit this session.
            account.clear();
        }
    }

    @Test
    public void anInvalidTokenWhoseRefreshFailsIsReportedOnce() throws Exception {
        Account account = Account.getInstance();
        AccountApi api = account.getRefresher();
        AtomicInteger invalid = new AtomicInteger();
        AccountListener events = new AccountListener() {
            @Override public void onTokenInvalid() { invalid.incrementAndGet(); }
        };
        api.listeners.add(events);
        try {
            String login = register(api);
            Reply in = new Reply();
            api.updateSession(login, login("secret1"), in);
            assertEquals(ErrorMessages.ServiceErrors.SUCCESS, in.await());

            account.tokenInfo.tokens.refreshToken = "spent";   // the cloud refuses the refresh
            // The auth error is raised directly with TOKEN_INVALID and null for the other two
            // arguments.
            api.onAuthError(ErrorMessages.ServiceErrors.TOKEN_INVALID, null, null);
            // Asking settled for 2 makes it wait the full two seconds unless a second report
            // comes, so a repeat within that time would show up as 2.
            assertEquals(1, settled(invalid, 2));   // told once, not again
            assertFalse(account.isLoggedIn());
        } finally {
            api.listeners.remove(events);
            account.clear();
        }
    }
}
