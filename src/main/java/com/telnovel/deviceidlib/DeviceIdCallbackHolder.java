package com.telnovel.deviceidlib;

/**
 * Keeps the listener that was passed to DeviceIdSdk.getDeviceId.
 */
final class DeviceIdCallbackHolder {


  private OnGetDeviceIdListener listener;


  DeviceIdCallbackHolder(OnGetDeviceIdListener listener) {
    this.listener = listener;
  }
}
