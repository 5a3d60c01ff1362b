/*
 * Restores contacts from a JSON backup file into a separate SQLite contacts database.
 * getAsListObject reads the whole file and has Gson turn it into RlkContact objects, giving null
 * on any failure. fileToDb then opens the backup database for writing and, inside one transaction,
 * adds one raw_contacts row per contact, followed by data rows for its phones, emails, addresses,
 * organizations, IM handles, photos, websites, nicknames, notes and name, each tagged with a
 * mimetype id from Utils. The raw row's display_name is set from the name last, and the source
 * file is deleted only once the transaction has committed.
 */
package com.velsatec.xcloud.presenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatec.provider.DatabaseContext;
import com.velsatec.provider.XContactsDatabaseHelper;
import com.velsatec.vcard.VCardEntry;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.RlkContact;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Instances only carry a listener; the import and parsing methods are static and need no instance.
 */
public class XContactsFileToDb {
    private FileToDbListener mFileToDbListener;

    /**
     * Replaces any listener set before; a null argument is stored as is.
     */
    public void setFileToDbListener(FileToDbListener listener){
        mFileToDbListener = listener;
    }

    /**
     * Nothing is written when parsing gives null, which happens for a null or unreadable file, a
     * parse error, an out-of-memory error, or content that Gson reads as null, such as an empty
     * file. An empty JSON array gives an empty list instead, so the database is opened, an empty
     * transaction commits and the file is deleted.
     */
    public static void fileToDb(Context context, File file){
        MyLogger.logI("XCloud","fileToDb");
        List<RlkContact> list = getAsListObject(file);
        // The log says empty, but only a null list stops here; a list of size zero goes on to the
        // database steps.
        if (list == null) {
            MyLogger.logI("XCloud","fileToDb list is empty");
            return;
        } else {
            MyLogger.logI("XCloud","list size:" + list.size());
        }
        // One ContentValues is reused for every row and cleared before each, so columns from an
        // earlier kind cannot leak into the next row; for example, data10 from a postal row would
        // otherwise end up on the organization row that follows.
        ContentValues values = new ContentValues();
        // Row ids are assigned by SQLite, so the imported contacts follow any rows already in the
        // table; each contact's data rows use the id of its raw row.
        int rawContactId;
        // The helper is built on a DatabaseContext given the backup database path from Utils, so
        // the rows go to that database file.
        DatabaseContext contextApp = new DatabaseContext(context, Utils.getContactsBackupDbPath(context));
        XContactsDatabaseHelper mDbHelper = new XContactsDatabaseHelper(contextApp);
        SQLiteDatabase db = null;
        if (mDbHelper != null) {
            db = mDbHelper.getWritableDatabase();
        }
        // 将联系人插入本地数据库
        db.beginTransaction();
        // Only RuntimeExceptions that escape the per-row catches land in the handler below, for
        // example a null mVCardEntry.
        try {
            for (RlkContact contact : list) {
                values.clear();
                // raw_contacts
                // The raw row is empty for now. It is inserted before any data rows so their
                // raw_contact_id points at an existing row. display_name is filled in later from the
                // name data.
                rawContactId = (int) db.insert("raw_contacts", "display_name", values);
                // A null entry throws on the first getter call below; the outer handler then rolls
                // back every contact in the file, not just this one.
                VCardEntry entry = contact.mVCardEntry;
                // phone
                List<VCardEntry.PhoneData> phoneList = entry.getPhoneList();
                // A null list counts as zero items, so that kind of data is skipped for this
                // contact.
                int phoneCount = 0;
                if (phoneList != null) phoneCount = phoneList.size();
                if (phoneCount > 0) {
                    for (VCardEntry.PhoneData phone : phoneList) {
                        values.clear();
                        String phoneNumber = phone.getNumber();
                        int phoneType = phone.getType();
                        // The mimetype id is looked up again for every row through Utils, which
                        // maps the mimetype string to the id stored in the data row.
                        values.put("mimetype_id", Utils.getMimetypeId("vnd.android.cursor.item/phone_v2"));
                        values.put("raw_contact_id", rawContactId);
                        values.put("data1", phoneNumber);
                        values.put("data2", phoneType);
                        // Each data insert has its own try, so an exception on one row is logged
                        // and the loop moves on; the contact may then be stored with some rows
                        // missing while the transaction still commits.
                        try {
                            db.insert("data", null, values);
                        } catch (SQLiteReadOnlyDatabaseException e) {
                            MyLogger.logE("XCloud",e.toString());
                        } catch (Exception e) {
                            MyLogger.logE("XCloud",e.toString());
                        }
                    }
                }

                // email
                List<VCardEntry.EmailData> emailList = entry.getEmailList();
                int emailCount = 0;
                if (emailList != null) emailCount = emailList.size();
                if (emailCount > 0) {
                    for (VCardEntry.EmailData email : emailList) {
                        values.clear();
                        String sEmail = email.getAddress();
                        int emailType = email.getType();
                        values.put("mimetype_id", Utils.getMimetypeId("vnd.android.cursor.item/email_v2"));
                        values.put("raw_contact_id", rawContactId);
                        values.put("data1", sEmail);
                        values.put("data2", emailType);
                        try {
                            db.insert("data", null, values);
                        } catch (SQLiteReadOnlyDatabaseException e) {
                            MyLogger.logE("XCloud",e.toString());
                        } catch (Exception e) {
                            MyLogger.logE("XCloud",e.toString());
                        }
                    }
                }

                // postal
                List<VCardEntry.PostalData> postalList = entry.getPostalList();
                int postalCount = 0;
                if (postalList != null) postalCount = postalList.size();
                if (postalCount > 0) {
                    for (VCardEntry.PostalData postal : postalList) {
                        values.clear();
                        values.put("raw_contact_id", rawContactId);
                        values.put("mimetype_id", Utils.getMimetypeId("vnd.android.cursor.item/postal-address_v2"));
                        // data3 is left unset; street, post office box, extended address,
                        // locality, region, postal code and country fill data4 to data10 in that
                        // order.
                        values.put("data1", postal.getLabel());
                        values.put("data2", postal.getType());
                        values.put("data4", postal.getStreet());
                        values.put("data5", postal.getPobox());
                        values.put("data6", postal.getExtendedAddress());
                        values.put("data7", postal.getLocalty());
                        values.put("data8", postal.getRegion());
                        values.put("data9", postal.getPostalCode());
                        values.put("data10", postal.getCountry());
                        try {
                            db.insert("data", null, values);
                        } catch (SQLiteReadOnlyDatabaseException e) {
                            MyLogger.logE("XCloud",e.toString());
                        } catch (Exception e) {
                            MyLogger.logE("XCloud",e.toString());
                        }
                    }
                }

                // org
                List<VCardEntry.OrganizationData> orgList = entry.getOrganizationList();
                int orgCount = 0;
                if (orgList != null) orgCount = orgList.size();
                if (orgCount > 0) {
                    for (VCardEntry.OrganizationData org : orgList) {
                        values.clear();
                        values.put("raw_contact_id", rawContactId);
                        values.put("mimetype_id", Utils.getMimetypeId("vnd.android.cursor.item/organization"));
                        // Only organization and department are stored, in data1 and data4; data2
                        // and data3 stay NULL.
                        values.put("data1", org.getOrganizationName());
                        values.put("data4", org.getDepartmentName());
                        try {
                            db.insert("data", null, values);
                        } catch (SQLiteReadOnlyDatabaseException e) {
                            MyLogger.logE("XCloud",e.toString());
                        } catch (Exception e) {
                            MyLogger.logE("XCloud",e.toString());
                        }
                    }
                }

                // im
                List<VCardEntry.ImData> imList = entry.getImList();
                int imCount = 0;
                if (imList != null) imCount = imList.size();
                if (imCount > 0) {
                    for (VCardEntry.ImData im : imList) {
                        values.clear();
                        values.put("raw_contact_id", rawContactId);
                        values.put("mimetype_id", Utils.getMimetypeId("vnd.android.cursor.item/im"));
                        values.put("data1", im.getAddress());
                        values.put("data2", im.getType());
                        // The IM protocol goes to data5, while data3 and data4 stay unset.
                        values.put("data5", im.getProtocol());
                        try {
                            db.insert("data", null, values);
                        } catch (SQLiteReadOnlyDatabaseException e) {
                            MyLogger.logE("XCloud",e.toString());
                        } catch (Exception e) {
                            MyLogger.logE("XCloud",e.toString());
                        }
                    }
                }

                // photo
                List<VCardEntry.PhotoData> photoList = entry.getPhotoList();
                int photoCount = 0;
                if (photoList != null) photoCount = photoList.size();
                if (photoCount > 0) {
                    for (VCardEntry.PhotoData photo : photoList) {
                        values.clear();
                        values.put("raw_contact_id", rawContactId);
                        values.put("mimetype_id", Utils.getMimetypeId("vnd.android.cursor.item/photo"));// mimetypes
                        // The photo bytes are stored as a blob in data15, the only data column
                        // filled for this kind.
                        values.put("data15", photo.getBytes());
                        try {
                            db.insert("data", null, values);
                        } catch (SQLiteReadOnlyDatabaseException e) {
                            MyLogger.logE("XCloud",e.toString());
                        } catch (Exception e) {
                            MyLogger.logE("XCloud",e.toString());
                        }
                    }
                }

                // website
                List<VCardEntry.WebsiteData> websiteList = entry.getWebsiteList();
                int websiteCount = 0;
                if (websiteList != null) websiteCount = websiteList.size();
                if (websiteCount > 0) {
                    for (VCardEntry.WebsiteData website : websiteList) {
                        values.clear();
                        values.put("raw_contact_id", rawContactId);
                        values.put("mimetype_id", Utils.getMimetypeId("vnd.android.cursor.item/website"));
                        values.put("data1", website.getWebsite());
                        values.put("data2", 7);// website type is always 7
                        try {
                            db.insert("data", null, values);
                        } catch (SQLiteReadOnlyDatabaseException e) {
                            MyLogger.logE("XCloud",e.toString());
                        } catch (Exception e) {
                            MyLogger.logE("XCloud",e.toString());
                        }
                    }
                }

                // nickname
                List<VCardEntry.NicknameData> nick_nameList = entry.getNickNameList();
                int nick_nameCount = 0;
                if (nick_nameList != null) nick_nameCount = nick_nameList.size();
                if (nick_nameCount > 0) {
                    for (VCardEntry.NicknameData nickname : nick_nameList) {
                        values.clear();
                        values.put("raw_contact_id", rawContactId);
                        values.put("mimetype_id", Utils.getMimetypeId("vnd.android.cursor.item/nickname"));
                        // Every nickname gets the same fixed type written below, whatever the
                        // source entry held.
                        values.put("data1", nickname.getNickname());
                        values.put("data2", 1);// nickname type is always 1
                        try {
                            db.insert("data", null, values);
                        } catch (SQLiteReadOnlyDatabaseException e) {
                            MyLogger.logE("XCloud",e.toString());
                        } catch (Exception e) {
                            MyLogger.logE("XCloud",e.toString());
                        }
                    }
                }

                // note
                List<VCardEntry.NoteData> noteList = entry.getNotes();
                int noteCount = 0;
                if (noteList != null) noteCount = noteList.size();
                if (noteCount > 0) {
                    for (VCardEntry.NoteData note : noteList) {
                        values.clear();
                        values.put("raw_contact_id", rawContactId);
                        values.put("mimetype_id", Utils.getMimetypeId("vnd.android.cursor.item/note"));
                        // Notes fill only data1; there is no type column for this kind.
                        values.put("data1", note.getNote());
                        try {
                            db.insert("data", null, values);
                        } catch (SQLiteReadOnlyDatabaseException e) {
                            MyLogger.logE("XCloud",e.toString());
                        } catch (Exception e) {
                            MyLogger.logE("XCloud",e.toString());
                        }
                    }
                }

                // name
                VCardEntry.NameData name = entry.getNameData();
                // The name is a single object, not a list, so each contact has at most one name
                // row. It is handled after all other kinds, and without a name the raw row keeps
                // its NULL display_name.
                if (name != null) {
                    values.clear();
                    values.put("raw_contact_id", rawContactId);
                    values.put("mimetype_id", Utils.getMimetypeId("vnd.android.cursor.item/name"));
                    // displayName is read from the field directly, while the other name parts come
                    // from getters.
                    values.put("data1", name.displayName);
                    values.put("data2", name.getGiven());
                    values.put("data3", name.getFamily());
                    values.put("data4", name.getPrefix());
                    values.put("data5", name.getMiddle());
                    values.put("data6", name.getSuffix());
                    try {
                        db.insert("data", null, values);
                    } catch (SQLiteReadOnlyDatabaseException e) {
                        MyLogger.logE("XCloud",e.toString());
                    } catch (Exception e) {
                        MyLogger.logE("XCloud",e.toString());
                    }
                    // 更新 raw_contacts 中的 display_name字段
                    ContentValues mContentValues = new ContentValues();
                    // The update below copies the same displayName to the raw row. It runs even if
                    // the name insert above threw, since each step has its own catch.
                    mContentValues.put("display_name", name.displayName);
                    try {
                        // The id is bound as text; for rawContactId 42 the WHERE clause becomes
                        // _id=? with the argument "42", matching only the raw row inserted above
                        // for this contact.
                        db.update("raw_contacts"
                                , mContentValues
                                , "_id=?"
                                , new String[]{Integer.toString(rawContactId)});
                    } catch (SQLiteReadOnlyDatabaseException e) {
                        MyLogger.logE("XCloud",e.toString());
                    } catch (Exception e) {
                        MyLogger.logE("XCloud",e.toString());
                    }
                }
            }
        } catch (RuntimeException e) {
            // Ending without setTransactionSuccessful rolls back every row written for this file,
            // the helper is closed and the exception goes to the caller, so the source file is not
            // deleted.
            db.endTransaction();
            mDbHelper.close();
            throw e;
        }
        try {
            // endTransaction commits only because setTransactionSuccessful was called first. A
            // disk I/O error here is logged and the file is kept.
            db.setTransactionSuccessful();
            // Committing here writes all contacts as one unit; readers of the backup database
            // never see a file only half imported.
            db.endTransaction();
        }catch (SQLiteDiskIOException e){
            // The helper is closed and the method returns before the delete below, leaving the
            // source file on disk.
            MyLogger.logE("XCloud",e.toString());
            mDbHelper.close();
            return;
        }
        // The helper is closed before the file is deleted, so the database is released even if the
        // delete fails.
        mDbHelper.close();

        // The file goes only after a commit; a later call with the same file would otherwise add
        // every contact again under new row ids.
        if (file.exists()) file.delete();
    }

    /**
     * Returns null when file is null, when opening, reading or parsing throws an Exception, or
     * when Gson runs out of memory; otherwise it returns what Gson built from the whole file.
     */
    public static List<RlkContact> getAsListObject(File file) {
        List<RlkContact> list = null;
        if(file != null){
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(file);
                /**
                 * it gets the available bytes to read,
                 * and allocates the whole in_buffer in one shot.
                 */
                byte[] in_buffer = new byte[fis.available()];
                fis.read(in_buffer);
                // filebuffer转String
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type List<RlkContact> at
                // runtime, so Gson builds RlkContact elements rather than generic maps.
                Type listType = new TypeToken<List<RlkContact>>() {
                }.getType();
                // The bytes are decoded with the platform default charset before being handed to
                // Gson.
                String str = new String(in_buffer);
                try {
                    // OutOfMemoryError is an Error, not an Exception, so the outer catch would not
                    // stop it; this catch turns it into a null result.
                    list = gson.fromJson(str, listType);// java.lang.OutOfMemoryError
                } catch (OutOfMemoryError oom) {
                    MyLogger.logI("XCloud","fileutils getAsListObject oom");
                    list = null;
                }
            } catch (Exception e) {
                // Any exception leaves list at null, which fileToDb treats as nothing to import.
                e.printStackTrace();
            } finally {
                // Closing in finally releases the file stream on every path, including after a
                // parse failure; a close error is only printed.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }


    /**
     * The callback takes a path string; setFileToDbListener stores one such listener on each
     * instance.
     */
    public interface FileToDbListener{
        void onTransferFinished(String path);
    }
}
