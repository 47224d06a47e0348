/*
 * Stand-in for the Juphoon calling SDK and its cloud sign-in and call service (not served here):
 * only the members the app calls.
 */
package com.juphoon.cloud;

import android.content.Context;

/**
 * The signed-in client. A new client is idle; login and logout go through the states at once and
 * report them to the callback, which the stand-in keeps so that a test can play the service's answers.
 */
public class JCClient {
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOGINING = 2;
    public static final int STATE_LOGINED = 3;
    public static final int STATE_LOGOUTING = 4;

    private static JCClient instance;

    public final JCClientCallback callback;
    private int state = STATE_IDLE;
    private String userId;

    private JCClient(JCClientCallback callback) {
        this.callback = callback;
    }

    public static JCClient create(Context context, String appKey, JCClientCallback callback, Object createParam) {
        instance = new JCClient(callback);
        return instance;
    }

    /** Ends the client made last: its sign-in is dropped at once, with no callback. */
    public static void destroy() {
        if (instance != null) {
            instance.state = STATE_IDLE;
            instance.userId = null;
            instance = null;
        }
    }

    public int getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    public boolean login(String userId, String password, Object loginParam) {
        if (state != STATE_IDLE || userId == null || password == null) {
            return false;
        }
        this.userId = userId;
        setState(STATE_LOGINING);
        setState(STATE_LOGINED);
        callback.onLogin(true, 0);
        return true;
    }

    public boolean logout() {
        if (state != STATE_LOGINED) {
            return false;
        }
        setState(STATE_LOGOUTING);
        userId = null;
        setState(STATE_IDLE);
        callback.onLogout(0);
        return true;
    }

    private void setState(int newState) {
        int oldState = state;
        state = newState;
        callback.onClientStateChange(newState, oldState);
    }
}
