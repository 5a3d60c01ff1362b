/*
 * A composite log object: saveToDB and traversalInfo pass the same track, and the same builder
 * when traversing, to each child in insertion order. Subclasses wrap their own steps around these
 * calls and fill the list through addLogObject.
 */
package com.transsion.athena.data.logobj;

import android.content.Context;

import com.transsion.athena.data.LogBuilder;
import com.transsion.athena.entry.Track;

import java.util.ArrayList;
import java.util.List;

public class LogGroup extends LogObject {
    protected List<LogObject> logObjects;

    public LogGroup(Context context) {
        super(context);
        logObjects = new ArrayList<LogObject>(getInitialCapacity());
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialized.
     */
    protected int getInitialCapacity() {
        return 2;
    }

    public void addLogObject(LogObject logObject) {
        logObjects.add(logObject);
    }

    public void removeLogObject(LogObject logObject) {
        logObjects.remove(logObject);
    }

    /**
     * Removes by position and shifts later children down; the other overload removes the first
     * equal child.
     */
    public void removeLogObject(int index) {
        logObjects.remove(index);
    }

    public void saveToDB(Track track){
        for (int i = 0; i < logObjects.size(); i++) {
            logObjects.get(i).saveToDB(track);
        }
    }
    
    public void traversalInfo(LogBuilder logBuilder, Track track) {
        for (int i = 0; i < logObjects.size(); i++) {
            logObjects.get(i).traversalInfo(logBuilder, track);
        }
    }
}
