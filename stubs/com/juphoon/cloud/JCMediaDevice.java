/*
 * Stand-in for the Juphoon calling SDK and its cloud sign-in and call service (not served here):
 * only the members the app calls.
 */
package com.juphoon.cloud;

/** The audio and video devices of a client; the stand-in has none to drive. */
public class JCMediaDevice {
    private JCMediaDevice() {
    }

    public static JCMediaDevice create(JCClient client, JCMediaDeviceCallback callback) {
        return new JCMediaDevice();
    }

    /** Nothing is held, so nothing is released. */
    public static void destroy() {
    }
}
