/*
 * Restores SMS messages from a VMSG text file into the XCloud SMS content provider.
 * getSmsRestoreEntry reads the file line by line using an isBody flag: outside a body it fills the
 * header fields of the current entry, a Subject line opens the body, following lines are joined,
 * and a line starting with END:VBODY closes the message. fileToDb maps each entry to column values
 * with parsePdu, inserts them one by one and then deletes the file.
 */
package com.velsatec.xcloud.presenter;

import android.content.ContentValues;
import android.content.Context;

import com.velsatec.provider.SmsDatabaseHelper;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.model.SmsRestoreEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import libcore.io.IoUtils;

public class SmsFileToDb {
	private static final String SUBJECT = "Subject";
	private static final String BEGIN_VMSG = "BEGIN:VMSG";
	private static final String FROMTEL = "FROMTEL:";
	private static final String XBOX = "X-BOX:";
	private static final String XREAD = "X-READ:";
	private static final String XSEEN = "X-SEEN:";
	private static final String XSIMID = "X-SIMID:";
	private static final String XLOCKED = "X-LOCKED:";
	private static final String DATE = "Date:";
	private static final String END_VBODY = "END:VBODY";

	/**
	 * The body starts after the first colon of the Subject line, and later body lines are joined
	 * with CRLF between them.
	 */
	private static final String VMESSAGE_END_OF_COLON = ":";
	private static final String VMESSAGE_END_OF_LINE = "\r\n";

	/**
	 * restore sms from a vmg file into the xcloud sms provider, one message
	 * at a time; then delete that file.
	 * 
	 * @param context
	 * @param res
	 *            the vmg file that contains the messages.
	 */
	public static void fileToDb(final Context context, final File res) {
		MyLogger.logI("XCloud", "fileToDb file:" + res.getAbsolutePath());
		ArrayList<SmsRestoreEntry> messageList = getSmsRestoreEntry(context, res);
		MyLogger.logI("XCloud", "messageList:" + messageList.size());
		ContentValues values;
		for (SmsRestoreEntry message : messageList) {
			if (message != null) {
				values = parsePdu(message);
				if (values == null) {
					MyLogger.logD("XCloud", "parsePdu():values=null");
					continue;
				}
				context.getContentResolver().insert(
						SmsDatabaseHelper.XCLOUD_SMS_URI, values);
			}
		}
		// The file is deleted even when some lines could not be parsed, since those lines are
		// skipped during reading.
		if (res.exists()) {
			res.delete();
		}
	}

	/**
	 * get values from one vmg file.
	 * @param context
	 * @param res vmg file
	 * @return list of sms restore object.
	 */
	public static ArrayList<SmsRestoreEntry> getSmsRestoreEntry(Context context, File res) {
		ArrayList<SmsRestoreEntry> messageList = new ArrayList<SmsRestoreEntry>();

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(res)));
			StringBuffer stringBuffer = new StringBuffer();
			String tmpLine = "";
			boolean isBody = false;
			// The entry is replaced only at BEGIN:VMSG; header lines set fields on whichever entry
			// is current.
			SmsRestoreEntry message = null;
			while ((tmpLine = reader.readLine()) != null) {
				try {
					// Header tags, BEGIN:VMSG included, are recognized only while isBody is false,
					// so a body line such as one starting with Date: stays body text.
					if (tmpLine.startsWith(BEGIN_VMSG) && !isBody) {
						message = new SmsRestoreEntry();
						MyLogger.logD("XCloud", "startsWith(BEGIN_VMSG)");
					}
					if (tmpLine.startsWith(FROMTEL) && !isBody) {
						message.setSmsAddress(tmpLine.substring(FROMTEL.length()));
						MyLogger.logD("XCloud", "startsWith(FROMTEL)");
					}
					if (tmpLine.startsWith(XBOX) && !isBody) {
						message.setBoxType(tmpLine.substring(XBOX.length()));
						MyLogger.logD("XCloud", "startsWith(XBOX)");
					}
					if (tmpLine.startsWith(XREAD) && !isBody) {
						message.setReadByte(tmpLine.substring(XREAD.length()));
						MyLogger.logD("XCloud", "startsWith(XREAD)");
					}
					if (tmpLine.startsWith(XSEEN) && !isBody) {
						message.setSeen(tmpLine.substring(XSEEN.length()));
						MyLogger.logD("XCloud", "startsWith(XSEEN)");
					}
					if (tmpLine.startsWith(XSIMID) && !isBody) {
						message.setSimCardid(Integer.parseInt(tmpLine
								.substring(XSIMID.length())));
						MyLogger.logD("XCloud", "startsWith(XSIMID)");
					}
					if (tmpLine.startsWith(XLOCKED) && !isBody) {
						message.setLocked(tmpLine.substring(XLOCKED.length()));
						MyLogger.logD("XCloud", "startsWith(XLOCKED)");
					}
					if (tmpLine.startsWith(DATE) && !isBody) {
						message.setTimeStamp(Long.parseLong(tmpLine.substring(DATE
								.length())));
						MyLogger.logD("XCloud", "startsWith(DATE)");
					}
					// Text after the first colon of the Subject line becomes the body's first
					// line; continue skips the body-append step for this line.
					if (tmpLine.startsWith(SUBJECT) && !isBody) {
						tmpLine = tmpLine.substring(tmpLine.indexOf(VMESSAGE_END_OF_COLON) + 1);
						int indexEnd = tmpLine.indexOf(END_VBODY); 
						// An END:VBODY that is not at the start of the line is kept as text, but
						// the character just before each occurrence is removed. For example, in
						// xyEND:VBODY indexEnd is 2, so the character at index 1 is deleted,
						// giving xEND:VBODY, and the next search starts past that occurrence and
						// finds none.
						if(indexEnd > 0){
							StringBuffer temp = new StringBuffer(tmpLine);
							int indexofend = indexEnd;
							while(indexofend > 0){
								temp.deleteCharAt(indexofend-1);
								indexofend = temp.indexOf(END_VBODY,indexofend + END_VBODY.length());
								if(indexofend > 0){
									continue;
								}else{
									break;
								}
							}
							tmpLine = temp.toString();
						}
						stringBuffer.append(tmpLine);
						isBody = true;
						MyLogger.logD("XCloud", "startsWith(SUBJECT)");
						continue;
					}
					// Only a line starting with END:VBODY ends the message, even inside a body;
					// the buffer is then cleared for the next message.
					if (tmpLine.startsWith(END_VBODY)) {
						message.setBody(stringBuffer.toString());
						messageList.add(message);
						stringBuffer.setLength(0);
						isBody = false;
						MyLogger.logD("XCloud", "startsWith(END_VBODY)");
						continue;
					}
					if (isBody) {
						int indexEnd = tmpLine.indexOf(END_VBODY); 
								if(indexEnd > 0){
								StringBuffer temp = new StringBuffer(tmpLine);
								int indexofend = indexEnd;
								while(indexofend > 0){
									temp.deleteCharAt(indexofend-1); 
									indexofend = temp.indexOf(END_VBODY,indexofend + END_VBODY.length());
									if(indexofend > 0){
										continue;
									}else{
										break;
									}
								}
									tmpLine = temp.toString();
								}	
						// CRLF goes before each continuation line, so the body never ends with a
						// line break.
						stringBuffer.append(VMESSAGE_END_OF_LINE);
						stringBuffer.append(tmpLine);
						MyLogger.logD("XCloud", "appendbody=true,tmpbody="
								+ stringBuffer.toString());
					}
				} catch (RuntimeException e) {
					// Any runtime error, such as a header line with no current entry or a
					// non-numeric X-SIMID or Date, drops the partly built body and returns to
					// header mode; the current entry is kept.
					MyLogger.logE("XCloud", "skip bad line");
					stringBuffer.setLength(0);
					isBody = false;
				}
			}
		} catch (Exception e) {
			// A read failure stops parsing; messages completed before it are still returned,
			// sorted by their own natural order.
			MyLogger.logE("XCloud", "init failed");
		} finally {
			IoUtils.closeQuietly(reader);
		}
		if (messageList != null && messageList.size() > 0) {
			Collections.sort(messageList);
		}
		return messageList;
	}

	/**
	 * Return the ContentValues of this sms message.
	 * 
	 * @param sms
	 *            sms restore object.
	 * @return ContentValues
	 */
	private static ContentValues parsePdu(SmsRestoreEntry sms) {
		ContentValues values = new ContentValues();

		values.put("address", sms.getSmsAddress());
		values.put("body", sms.getBody());
		// read is 0 only for UNREAD and 1 for any other value; locked becomes the string 1 only
		// for LOCKED; type is 1 for INBOX and 2 for any other box.
		values.put("read", Integer.valueOf(sms.getReadByte().equals("UNREAD") ? 0 : 1));	
		values.put("seen", sms.getSeen());
		values.put("locked", sms.getLocked().equals("LOCKED") ? "1": "0");
		values.put("date", Long.valueOf(sms.getTimeStamp()));
		values.put("type", Integer.valueOf(sms.getBoxType().equals("INBOX") ? 1 : 2));
		MyLogger.logI("XCloud",
				"sms address:" + values.getAsString("address"));

		return values;
	}
}
