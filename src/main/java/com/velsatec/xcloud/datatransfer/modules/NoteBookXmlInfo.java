/*
 * Immutable holder of one note's title, body, created and modified times and group, all as
 * strings; values are set only by the constructor and read through the getters.
 */
package com.velsatec.xcloud.datatransfer.modules;

/**
 * One note as NoteBookXmlComposer writes it: every field as text.
 */
public class NoteBookXmlInfo {
    private String mTitle;
    private String mNote;
    private String mCreated;
    private String mModified;
    private String mNoteGroup;

    /**
     * Arguments are stored as given, nulls included; formatting the times is up to the caller.
     */
    public NoteBookXmlInfo(String title, String note, String created, String modified, String noteGroup) {
        mTitle = title;
        mNote = note;
        mCreated = created;
        mModified = modified;
        mNoteGroup = noteGroup;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getNote() {
        return mNote;
    }

    public String getCreated() {
        return mCreated;
    }

    public String getModified() {
        return mModified;
    }

    public String getNoteGroup() {
        return mNoteGroup;
    }
}
