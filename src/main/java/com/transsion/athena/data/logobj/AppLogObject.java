/*
 * Stores tracked events through AppData as files per tid and event name, and later feeds them to a
 * LogBuilder. saveToDB splits each string value on "&". Plain values go into a new fixed JSON
 * stamped with "ts", while "value&add" and "value&append" update the stored shifting JSON by
 * summing or appending. traversalInfo either emits one direct track, or walks the stored event
 * files for the builder's tid, emitting and deleting each.
 */
package com.transsion.athena.data.logobj;

import android.content.Context;

import com.transsion.athena.constant.Constants;
import com.transsion.athena.data.LogBuilder;
import com.transsion.athena.entry.Track;
import com.transsion.athena.entry.data.AppData;
import com.transsion.athena.upload.DataUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLogObject extends LogObject {


    public AppLogObject(Context context) {
        super(context);
    }

    public void saveToDB(Track track) {
        // Flag 0 marks a direct-upload track, so nothing is stored for it.
        if (track.getFlag() == 0){
            return;
        }
        try {
            String eventName = track.getEventName();
            JSONObject eventJson = new JSONObject(track.getJsonData());
            int tid = track.getTid();
            track.getFlag();
            Iterator<String> iterator = eventJson.keys();
            AppData appData = new AppData(tid, eventName);
            JSONObject newFixedJson = new JSONObject();
            newFixedJson.put("ts",System.currentTimeMillis());
            // Starts from the shifting data already stored for this tid and event, so repeated
            // saves accumulate.
            JSONObject oldShiftJson = new JSONObject(appData.getShiftyData());
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object object = (Object) eventJson.get(key);
                String[] objArr = new String[1];
                // Only string values are split; numbers, booleans and nested objects keep the
                // one-slot array and go to the fixed data.
                if(object.getClass().getName().contains("String")){
                    objArr = ((String)object).split("&");
                }
                // For example "5&add" splits into ["5","add"], while "a&b&c" gives three parts and
                // throws an IllegalArgumentException that this method does not catch. split drops
                // trailing empty parts, so "5&" becomes ["5"] and is stored as a fixed value.
                if (objArr.length > 2) {
                    throw new IllegalArgumentException("value &  > 2");
                } else if (objArr.length == 1) {
                    try {
                        newFixedJson.put(key, object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (objArr.length == 2) {

                    // Suffixes other than add or append leave the shifting data unchanged.
                    if (oldShiftJson.has(key)) {
                        if (Constants.TYPE_ADD.equals(objArr[1])) {
                            // For example, a stored "3" plus "5&add" becomes 8. A non-numeric new
                            // value throws NumberFormatException, which is not caught here.
                            long oldValue = oldShiftJson.getLong(key);
                            long newValue = Long.parseLong(objArr[0]);
                            oldShiftJson.put(key, oldValue + newValue);
                        } else if (Constants.TYPE_APPEND.equals(objArr[1])) {
                            String newValue = objArr[0];
                            // If the key was first stored by an add, it holds no array, and
                            // getJSONArray throws a JSONException. That exception is caught below,
                            // so none of this track's data is saved.
                            JSONArray appendJSONArray = oldShiftJson.getJSONArray(key);
                            appendJSONArray.put(newValue);
                            oldShiftJson.put(key, appendJSONArray);
                        }

                    } else {
                        if (Constants.TYPE_ADD.equals(objArr[1])) {
                            // A first add stores the text as given; later adds read it back
                            // through getLong.
                            oldShiftJson.put(key,objArr[0]);
                        } else if (Constants.TYPE_APPEND.equals(objArr[1])) {
                            JSONArray appendJSONArray = new JSONArray();
                            appendJSONArray.put(objArr[0]);
                            oldShiftJson.put(key,appendJSONArray);
                        }
                    }

                }

            }
            // Fixed data is replaced on every save, while shifting data keeps the merged history.
            appData.setFixedData(newFixedJson.toString());
            appData.setShiftyData(oldShiftJson.toString());
            appData.updateEventPoint();
        } catch (JSONException e) {
            e.printStackTrace();
        }
     
        

    }

    public void traversalInfo(LogBuilder logBuilder, Track track) {
        // A null track or any non-zero flag means a pass over stored files; flag 0 emits only this
        // track.
        if (track == null || track.getFlag() != 0) {
            List<File> fileList = DataUtils.listFileSortByModifyTime(AppData.getFilePath());
            if (fileList.size() == 0) return;
            String tidStr = logBuilder.getTid() + "";
            for (File file : fileList) {
                if (!file.isFile()) continue;
                String fileName = file.getName();
                // Only files for this tid that end in "event" and are under 300 KB are used;
                // larger ones stay on disk.
                if (fileName.startsWith(tidStr + "_") && fileName.endsWith("event") && file.length() < 300 * 1024) {
                    // The event name is the text between the first "_" and the first "."; for
                    // example "1234_click.event" gives "click".
                    String eventName = fileName.substring(fileName.indexOf("_") + 1, fileName.indexOf("."));
                    // If the buffer was just flushed, makeJson runs the builder's remembered job
                    // instead of this AppData.
                    logBuilder.makeJson(new AppData(logBuilder.getTid(), eventName), false);
                    File eventFile = new File(AppData.getEventFileName(logBuilder.getTid(), eventName));
                    // Both files are deleted right after being handed to the builder, so the event
                    // is not emitted again.
                    eventFile.delete();
                    File shiftFile = new File(AppData.getShiftFileName(logBuilder.getTid(), eventName));
                    shiftFile.delete();
                }
            }
        } else{
            AppData appData = new AppData(track.getTid(), track.getEventName());
            // A direct track is emitted with its raw JSON as fixed data and empty shifting data,
            // and nothing is written to storage.
            appData.setFixedData(track.getJsonData());
            appData.setShiftyData("");
            logBuilder.makeJson(appData, false);
        }
    }
}
