package com.transsion.athena.entry;

/**
 * One tracked event: its tid, name and data (the text of a JSON object). The flag tells how it is
 * kept: -1 dropped, 0 uploaded as a record, 1 merged into the stored event.
 */
public class Track {
    private final int tid;
    private final String eventName;
    private final String jsonData;
    private int flag = -1;

    public Track(int tid, String eventName, String jsonData) {
        this.tid = tid;
        this.eventName = eventName;
        this.jsonData = jsonData;
    }

    public int getTid() {
        return tid;
    }

    public String getEventName() {
        return eventName;
    }

    public String getJsonData() {
        return jsonData;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
