/*
 * Stand-in for the Juphoon calling SDK and its cloud sign-in and call service (not served here):
 * only the members the app calls.
 */
package com.juphoon.cloud;

/** One call. Its state is set by the stand-in, and by whoever plays the far end. */
public class JCCallItem {
    public static final int STATE_PENDING = 0;
    public static final int STATE_TALKING = 3;
    public static final int STATE_OK = 4;
    public static final int STATE_CANCEL = 5;
    public static final int STATE_REFUSED = 6;
    public static final int STATE_NO_ANSWER = 7;

    private final String userId;
    private int state = STATE_PENDING;

    JCCallItem(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public static class ChangeParam {
    }
}
