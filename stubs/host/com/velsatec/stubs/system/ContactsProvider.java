// Stand-in for the system contacts provider (content://com.android.contacts): raw contacts and data.
package com.velsatec.stubs.system;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Raw contacts and their data rows. Each raw contact is its own aggregate contact (contact id =
 * raw contact id); the display name is the name row's data1, else the first phone number or
 * e-mail. Reads go through views with the contact columns; data/phones is the phone rows.
 */
public class ContactsProvider extends TableProvider {
    private static final String NAME = "'vnd.android.cursor.item/name'";
    private static final String PHONE = "'vnd.android.cursor.item/phone_v2'";
    private static final String EMAIL = "'vnd.android.cursor.item/email_v2'";

    @Override
    protected void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, mimetype_id INTEGER,"
                + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
                + " data_version INTEGER DEFAULT 0");
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(", data15 BLOB)").toString());
        // The real provider ranks nickname and organization rows above phone and e-mail when
        // choosing a display name, but this stub skips them.
        String displayName = "COALESCE((SELECT data1 FROM data d WHERE d.raw_contact_id=r._id AND d.mimetype=" + NAME
                + " ORDER BY d._id LIMIT 1), (SELECT data1 FROM data d WHERE d.raw_contact_id=r._id AND d.mimetype="
                + PHONE + " ORDER BY d._id LIMIT 1), (SELECT data1 FROM data d WHERE d.raw_contact_id=r._id"
                + " AND d.mimetype=" + EMAIL + " ORDER BY d._id LIMIT 1))";
        db.execSQL("CREATE VIEW view_raw_contacts AS SELECT r._id AS _id, r._id AS contact_id, r.account_name AS"
                + " account_name, r.account_type AS account_type, r.deleted AS deleted, r.starred AS starred, "
                + displayName + " AS display_name FROM raw_contacts r");
        db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id, r._id AS name_raw_contact_id, r.starred AS"
                + " starred, " + displayName + " AS display_name, EXISTS (SELECT 1 FROM data d WHERE"
                + " d.raw_contact_id=r._id AND d.mimetype=" + PHONE + ") AS has_phone_number FROM raw_contacts r"
                + " WHERE r.deleted=0");
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, data.raw_contact_id AS contact_id,"
                + " v.display_name AS display_name FROM data JOIN view_raw_contacts v ON v._id=data.raw_contact_id"
                + " WHERE v.deleted=0");
        db.execSQL("CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype=" + PHONE);
    }

    @Override
    protected String queryTable(Uri uri) {
        String path = segment(uri, 0);
        if ("contacts".equals(path)) {
            return "view_contacts";
        } else if ("raw_contacts".equals(path)) {
            return "view_raw_contacts";
        } else if ("data".equals(path)) {
            // Other data subpaths, such as emails, get every data row here, while the real
            // provider filters them by kind.
            return "phones".equals(segment(uri, 1)) ? "view_phones" : "view_data";
        }
        return null;
    }

    @Override
    protected String writeTable(Uri uri) {
        // Writes to contacts get no table here, though the real provider accepts updates such as
        // starred there.
        String path = segment(uri, 0);
        if ("raw_contacts".equals(path)) {
            return "raw_contacts";
        } else if ("data".equals(path)) {
            return "data";
        }
        return null;
    }
}
