/*
 * Stand-in for the Juphoon calling SDK and its cloud sign-in and call service (not served here):
 * only the members the app calls.
 */
package com.juphoon.cloud;

public interface JCClientCallback {
    void onLogin(boolean result, int reason);

    void onLogout(int reason);

    void onClientStateChange(int state, int oldState);

    void onOnlineMessageReceive(String userId, String content);

    void onOnlineMessageSendResult(int operationId, boolean result);
}
