package com.telnovel.deviceidlib.storage.model;

/**
 * One deviceinfo row: adds the _id column as recordId and the deviceid column.
 */
public final class DeviceSqInfo extends DeviceInfo2 {

  private String recordId;
  private String deviceId;

  public final String getDeviceId() {
    return deviceId;
  }

  public final void setRecordId(String recordId) {
    this.recordId = recordId;
  }


  public final void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  @Override
  public final String toString() {
    return "DeviceSqInfo{"
            + "id='" + recordId + '\''
            + ", deviceid='" + deviceId + '\''
            + '}';
  }
}
