/*
 * Stand-in for the Juphoon calling SDK and its cloud sign-in and call service (not served here):
 * only the members the app calls.
 */
package com.juphoon.cloud;

public interface JCMediaDeviceCallback {
    void outputVolume(String deviceId, int left, int right, int peakLeft, int peakRight);

    void inputVolume(String deviceId, int left, int right, int peakLeft, int peakRight);

    void onNeedKeyFrame();

    void onRenderStart(JCMediaDeviceVideoCanvas canvas);

    void onRenderReceived(JCMediaDeviceVideoCanvas canvas);

    void onVideoError(JCMediaDeviceVideoCanvas canvas);

    void onAudioOutputTypeChange(int type);

    void onCameraUpdate();
}
