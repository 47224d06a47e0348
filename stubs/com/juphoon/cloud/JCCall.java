/*
 * Stand-in for the Juphoon calling SDK and its cloud sign-in and call service (not served here):
 * only the members the app calls.
 */
package com.juphoon.cloud;

/**
 * Calls of a signed-in client. call() makes a ringing item and reports it; term() ends the active
 * item (ended after talking, else cancelled) and reports its removal. The far end (answer, decline,
 * no answer, hang up) decides nothing here: it is played through the kept callback and item.
 */
public class JCCall {
    private static JCCall instance;

    public final JCCallCallback callback;
    private final JCClient client;
    private JCCallItem activeCallItem;

    private JCCall(JCClient client, JCCallCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    public static JCCall create(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        instance = new JCCall(client, callback);
        return instance;
    }

    /** Drops the calls object made last, and its active call, with no callback. */
    public static void destroy() {
        if (instance != null) {
            instance.activeCallItem = null;
            instance = null;
        }
    }

    public JCCallItem getActiveCallItem() {
        return activeCallItem;
    }

    public boolean call(String userId, boolean video, String extraParam) {
        if (userId == null || client.getState() != JCClient.STATE_LOGINED) {
            return false;
        }
        activeCallItem = new JCCallItem(userId);
        callback.onCallItemAdd(activeCallItem);
        return true;
    }

    public boolean term(JCCallItem item, int reason, String description) {
        if (item == null || item != activeCallItem) {
            return false;
        }
        activeCallItem = null;
        item.setState(item.getState() == JCCallItem.STATE_TALKING ? JCCallItem.STATE_OK : JCCallItem.STATE_CANCEL);
        callback.onCallItemRemove(item, reason, description == null ? "" : description);
        return true;
    }
}
