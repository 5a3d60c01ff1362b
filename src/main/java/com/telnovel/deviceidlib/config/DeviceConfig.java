package com.telnovel.deviceidlib.config;

public final class DeviceConfig {

  /**
   * Debug mode starts on until setDebugMode, for example through DeviceIdSdk.setDebugModel.
   */
  private static boolean debugMode = true;
  private static String version = "deviceid_0.1.1_os_nogaid";

  public static void setDebugMode(boolean debugMode) {
    DeviceConfig.debugMode = debugMode;
  }

  public static boolean isDebugMode() {
    return debugMode;
  }

  public static String getVersion() {
    return version;
  }
}
