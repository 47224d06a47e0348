/*
 * Stand-in for the Juphoon calling SDK and its cloud sign-in and call service (not served here):
 * only the members the app calls.
 */
package com.juphoon.cloud;

public interface JCCallCallback {
    void onCallItemAdd(JCCallItem item);

    void onCallItemRemove(JCCallItem item, int reason, String description);

    void onCallItemUpdate(JCCallItem item, JCCallItem.ChangeParam changeParam);

    void onMissedCallItem(JCCallItem item);

    void onDtmfReceived(JCCallItem item, int value);

    void onMessageReceive(String type, String content, JCCallItem item);
}
