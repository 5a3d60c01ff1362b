/*
 * Deletes files and folder trees on a background thread, then calls the optional listener from
 * onPostExecute.
 */
package com.velsatec.xcloud.datatransfer.utils;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files and folders (with their content) in the background, then tells the
 * listener on the main thread.
 */
public class DeleteFolderTask extends AsyncTask<File, Void, Void> {
    private onDeleteFolderDoneListener mListener;

    public interface onDeleteFolderDoneListener {
        void onDeleteFolderDone();
    }

    public void setOnDeleteFolderDoneListener(onDeleteFolderDoneListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(File... files) {
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
        return null;
    }

    /**
     * Children go first because File.delete fails on a non-empty folder. listFiles gives null for
     * a plain file, so the recursion stops there. Failed deletes are not reported, and the
     * listener still fires.
     */
    private void deleteFile(File file) {
        // Null entries in the argument list are skipped.
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mListener != null) {
            mListener.onDeleteFolderDone();
        }
    }
}
