/*
 * Sends real RestRequests through App.getQueue() and checks what the listeners receive. The first
 * test signs in with a wrong password and expects error 401003. It then signs in with the right
 * password, which must store a token and keep the password out of the log, and finally fetches the
 * profile with that token. The second test checks the text shown for a 500 answer with an empty
 * body.
 */
package com.miberex.token.volley;


import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.miberex.token.App;
import com.miberex.token.AppTestBase;
import com.miberex.token.util.Prefs;
import com.miberex.token.volley.request.AuthRequest;
import com.miberex.token.volley.response.BaseResponse;
import com.miberex.token.volley.response.LoginResponse;
import com.miberex.token.volley.response.UserResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Sends RestRequests through App.getQueue() (Volley over OkHttpStack) to the API server stand-in.
 */
public class RestRequestServerTest extends AppTestBase {

    @Test
    public void signInThenProfile() {
        AuthRequest wrong = new AuthRequest();
        wrong.setEmail("driver@example.com");
        wrong.setPassword("nope");
        // A one-element array gives the lambdas a slot they can write; await() polls until the
        // slot is non-null.
        Object[] error = new Object[1];
        App.getQueue().add(new RestRequest<>(API.POST_EMAIL_SIGN_IN, wrong,
                response -> error[0] = response, e -> error[0] = RestRequest.parseError(e), LoginResponse.class));
        await(error);
        assertEquals(401003, ((BaseResponse) error[0]).getCode());

        AuthRequest request = new AuthRequest();
        request.setEmail("driver@example.com");
        request.setPassword("Secret123");
        Object[] login = new Object[1];
        App.getQueue().add(new RestRequest<>(API.POST_EMAIL_SIGN_IN, request,
                response -> login[0] = response, e -> login[0] = e, LoginResponse.class));
        await(login);
        assertEquals("1", ((LoginResponse) login[0]).getUserBrief().getId());
        // The sign-in must leave a token in Prefs; the GET below depends on it.
        assertNotNull(Prefs.getInstance().getToken());
        // Logging is off: no body, so no password, reaches the log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("Secret123")));

        // The token from the answer's header now goes out as Authorization.
        Object[] me = new Object[1];
        // The constructor takes no body argument, since a GET sends none.
        App.getQueue().add(new RestRequest<>(API.GET_PROFILE,
                response -> me[0] = response, e -> me[0] = e, UserResponse.class));
        await(me);
        // Balance arrives as text, keeping its three decimals as "12.500".
        assertEquals("12.500", ((UserResponse) me[0]).getProfile().getBalance());
        assertEquals("Sam", ((UserResponse) me[0]).getProfile().getFirstName());
    }

    @Test
    public void errorWithNoBodyGivesATextToShow() {
        // A 500 with an empty body gives parseError nothing to read, and getErrorText must still
        // return a fixed message.
        BaseResponse response = RestRequest.parseError(new ServerError(new NetworkResponse(500, new byte[0], false, 0, Collections.emptyList())));
        assertEquals("Unknown Error", ServerErrors.getErrorText(response));
    }

    private static void await(Object[] slot) {
        waitFor("an answer", () -> slot[0] != null);
    }
}
