/*
 * Exports device contacts as vCard 2.1 text. init runs the contacts query and keeps its cursor,
 * which is the only state; each createOneEntry call reads the current contact, advances the
 * cursor, runs a second query for that contact's data rows and turns each known row type into a
 * property line. appendLine escapes each property and switches it to UTF-8 quoted-printable when
 * it holds anything other than printable ASCII. Callers loop on createOneEntry until it returns
 * null or isAfterLast is true, then call terminate to close the cursor; before init and after
 * terminate the methods act as if no contacts remain.
 */
package com.velsatec.vcard;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Writes the device contacts as vCard 2.1 text, one contact per createOneEntry call: init opens
 * the contacts (with an optional selection), createOneEntry turns the current contact's data rows
 * into one BEGIN:VCARD..END:VCARD block and moves on, terminate closes. Non-ASCII values are
 * written as UTF-8 quoted-printable.
 */
public class VCardComposer {
    /**
     * vCard lines end in CR LF.
     */
    private static final String CRLF = "\r\n";
    /**
     * Indexed by the Im.PROTOCOL value, in the platform's order of the AIM through Jabber
     * constants (0 to 7).
     */
    private static final String[] IM_NAMES = {"X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-QQ",
            "X-GOOGLE-TALK", "X-ICQ", "X-JABBER"};

    private final Context mContext;
    private Cursor mCursor;

    public VCardComposer(Context context, int vcardType, boolean careHandlerErrors) {
        mContext = context;
    }

    /**
     * A null selection exports every contact. A failing query, whether it throws or returns null,
     * makes init return false. An empty result leaves isAfterLast true, so the first
     * createOneEntry returns null.
     */
    public boolean init(String selection, String[] selectionArgs) {
        try {
            mCursor = mContext.getContentResolver().query(Contacts.CONTENT_URI,
                    new String[] {Contacts._ID, Contacts.DISPLAY_NAME}, selection, selectionArgs, null);
        } catch (RuntimeException e) {
            mCursor = null;
        }
        if (mCursor == null) {
            return false;
        }
        mCursor.moveToFirst();
        return true;
    }

    /**
     * 0 before a successful init and after terminate.
     */
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    public boolean isAfterLast() {
        return mCursor == null || mCursor.isAfterLast();
    }

    /**
     * The vCard of the current contact; moves to the next one. Null when there is none left.
     */
    public String createOneEntry() {
        if (isAfterLast()) {
            return null;
        }
        long contactId = mCursor.getLong(0);
        String displayName = mCursor.getString(1);
        // The cursor advances before the data query, so each call moves on to the next contact
        // even when that query returns null.
        mCursor.moveToNext();

        StringBuilder body = new StringBuilder();
        boolean hasName = false;
        // All columns of every data row of this contact; the helpers below look columns up by
        // name, so absent columns read as null or -1.
        Cursor data = mContext.getContentResolver().query(Data.CONTENT_URI, null,
                Data.CONTACT_ID + "=?", new String[] {String.valueOf(contactId)}, null);
        if (data != null) {
            while (data.moveToNext()) {
                String mimeType = get(data, Data.MIMETYPE);
                // Only the first name row is written; later name rows fail this test, match no
                // other branch and are skipped.
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType) && !hasName) {
                    hasName = true;
                    // Values go in N's order, family;given;middle;prefix;suffix, so family "A" and
                    // given "B" give "N:A;B;;;".
                    appendLine(body, "N", get(data, StructuredName.FAMILY_NAME), get(data, StructuredName.GIVEN_NAME),
                            get(data, StructuredName.MIDDLE_NAME), get(data, StructuredName.PREFIX),
                            get(data, StructuredName.SUFFIX));
                    String fullName = get(data, StructuredName.DISPLAY_NAME);
                    // FN falls back to the contact's display name when the name row has none.
                    appendLine(body, "FN", fullName != null ? fullName : displayName);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    appendLine(body, "TEL;" + phoneType(getInt(data, Phone.TYPE)), get(data, Phone.NUMBER));
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // emailType supplies its own leading ';', giving "EMAIL;INTERNET;HOME" or
                    // plain "EMAIL;INTERNET" for other types.
                    appendLine(body, "EMAIL;INTERNET" + emailType(getInt(data, Email.TYPE)), get(data, Email.ADDRESS));
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    int type = getInt(data, StructuredPostal.TYPE);
                    // Only the work type is written as WORK; home, other, custom and missing types
                    // all become HOME. The values follow ADR's order: PO box, extended address,
                    // street, city, region, postal code, country.
                    appendLine(body, type == StructuredPostal.TYPE_WORK ? "ADR;WORK" : "ADR;HOME",
                            get(data, StructuredPostal.POBOX), get(data, StructuredPostal.NEIGHBORHOOD),
                            get(data, StructuredPostal.STREET), get(data, StructuredPostal.CITY),
                            get(data, StructuredPostal.REGION), get(data, StructuredPostal.POSTCODE),
                            get(data, StructuredPostal.COUNTRY));
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // ORG carries company;department and TITLE is a separate line; either one is
                    // left out when all its values are empty.
                    appendLine(body, "ORG", get(data, Organization.COMPANY), get(data, Organization.DEPARTMENT));
                    appendLine(body, "TITLE", get(data, Organization.TITLE));
                } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    int protocol = getInt(data, Im.PROTOCOL);
                    // Custom (-1), missing or unknown protocols fall back to X-IM.
                    appendLine(body, protocol >= 0 && protocol < IM_NAMES.length ? IM_NAMES[protocol] : "X-IM",
                            get(data, Im.DATA));
                } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    appendLine(body, "NICKNAME", get(data, Nickname.NAME));
                } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    appendLine(body, "NOTE", get(data, Note.NOTE));
                } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    appendLine(body, "URL", get(data, Website.URL));
                } else if (SipAddress.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    appendLine(body, "X-SIP", get(data, SipAddress.SIP_ADDRESS));
                } else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    byte[] photo = data.getBlob(data.getColumnIndex(Photo.PHOTO));
                    if (photo != null && photo.length > 0) {
                        // Bytes 1 to 3 of a PNG file are 'P', 'N', 'G'; any other photo is
                        // labelled JPEG.
                        boolean png = photo.length > 3 && photo[1] == 'P' && photo[2] == 'N' && photo[3] == 'G';
                        // The base64 value stays on one line and is followed by an empty line,
                        // which marks the end of a vCard 2.1 base64 value.
                        body.append("PHOTO;ENCODING=BASE64;TYPE=").append(png ? "PNG" : "JPEG").append(':')
                                .append(Base64.encodeToString(photo, Base64.NO_WRAP)).append(CRLF).append(CRLF);
                    }
                }
            }
            data.close();
        }
        // The header is built after the data rows, so the fallback N and FN can still go ahead of
        // the body lines.
        StringBuilder sb = new StringBuilder("BEGIN:VCARD").append(CRLF).append("VERSION:2.1").append(CRLF);
        if (!hasName) {
            // Without a name row the display name goes in N's family slot, e.g. "N:X;;;;"; a null
            // or empty display name leaves the card with no N or FN at all.
            appendLine(sb, "N", displayName, null, null, null, null);
            appendLine(sb, "FN", displayName);
        }
        return sb.append(body).append("END:VCARD").append(CRLF).toString();
    }

    public void terminate() {
        if (mCursor != null) {
            // The cursor is set to null afterwards, so a second call does nothing and the other
            // methods behave as if no contacts remain.
            mCursor.close();
            mCursor = null;
        }
    }

    private static String get(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // null for a column that the data row does not have.
        return index < 0 ? null : c.getString(index);
    }

    private static int getInt(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // -1 for a missing or null column, which selects VOICE in phoneType, no type in emailType
        // and X-IM for an IM row.
        return index < 0 || c.isNull(index) ? -1 : c.getInt(index);
    }

    /**
     * Main, other, custom and any unlisted type fall back to VOICE.
     */
    private static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_HOME:
                return "HOME";
            case Phone.TYPE_MOBILE:
                return "CELL";
            case Phone.TYPE_WORK:
                return "WORK";
            case Phone.TYPE_FAX_WORK:
                return "WORK;FAX";
            case Phone.TYPE_FAX_HOME:
                return "HOME;FAX";
            case Phone.TYPE_PAGER:
                return "PAGER";
            default:
                return "VOICE";
        }
    }

    private static String emailType(int type) {
        switch (type) {
            case Email.TYPE_HOME:
                return ";HOME";
            case Email.TYPE_WORK:
                return ";WORK";
            case Email.TYPE_MOBILE:
                return ";CELL";
            default:
                return "";
        }
    }

    /**
     * One property line; several values are joined with ';'. Nothing is written when every value
     * is empty.
     */
    private static void appendLine(StringBuilder sb, String name, String... values) {
        // Each non-empty value is escaped backslash first and ';' second, so the backslashes added
        // before ';' are not doubled: "a;b\c" becomes "a\;b\\c".
        StringBuilder value = new StringBuilder();
        boolean empty = true;
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                value.append(';');
            }
            // Null or empty values add nothing, but the ';' separators still keep every slot in
            // place.
            if (values[i] != null && values[i].length() > 0) {
                empty = false;
                value.append(values[i].replace("\\", "\\\\").replace(";", "\\;"));
            }
        }
        if (empty) {
            return;
        }
        String text = value.toString();
        boolean plain = true;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Any character outside 0x20..0x7e, such as 'é' or a tab, makes the whole line
            // quoted-printable.
            if (ch < 0x20 || ch > 0x7e) {
                plain = false;
                break;
            }
        }
        sb.append(name);
        if (plain) {
            sb.append(':').append(text);
        } else {
            // The escaped text is encoded as one piece, so the backslashes added by escaping end
            // up inside the quoted-printable value too.
            sb.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:").append(quotedPrintable(text));
        }
        sb.append(CRLF);
    }

    private static String quotedPrintable(String text) {
        StringBuilder sb = new StringBuilder();
        // Encodes UTF-8 bytes: 0x21..0x7e except '=' stay literal, and every other byte, including
        // space, becomes '=' plus two upper-case hex digits, so "é" (C3 A9) is written "=C3=A9".
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            int ch = b & 0xff;
            if (ch >= 0x21 && ch <= 0x7e && ch != '=') {
                sb.append((char) ch);
            } else {
                sb.append('=').append(Character.toUpperCase(Character.forDigit(ch >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(ch & 0xf, 16)));
            }
        }
        return sb.toString();
    }
}
