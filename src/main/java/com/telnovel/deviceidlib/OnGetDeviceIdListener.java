package com.telnovel.deviceidlib;

/**
 * Receives the device id found by DeviceIdSdk.getDeviceId.
 */
public interface OnGetDeviceIdListener {
  void onSuccess(String deviceId);
}
