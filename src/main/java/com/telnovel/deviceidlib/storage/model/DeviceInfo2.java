package com.telnovel.deviceidlib.storage.model;

/**
 * Base holder for device identifiers. The fields can only be set, and they are seen only through
 * toString.
 */
public class DeviceInfo2 {
  private String serialNumber;
  private String macAddress;
  private String androidId;
  private String gaid;

  public final void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public final void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public final void setAndroidId(String androidId) {
    this.androidId = androidId;
  }

  public final void setGaid(String gaid) {
    this.gaid = gaid;
  }

  @Override
  public String toString() {
    // Fields that were never set print as the text null.
    return "DeviceInfo{" +
        ", sn='" + serialNumber + '\'' +
        ", mac='" + macAddress + '\'' +
        ", android_id='" + androidId + '\'' +
        ", gaid='" + gaid + '\'' +
        '}';
  }
}
