/*
 * Builds an XML string with a NoteBook root holding one record element per note, whose non-null
 * fields become attributes. Call startCompose first, since it creates the serializer, then
 * addOneMmsRecord for each note, then endCompose, then getXmlInfo. Each step returns false instead
 * of throwing when the serializer raises.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class NoteBookXmlComposer  {
	private XmlSerializer mSerializer = null;
	private StringWriter mStringWriter = null;

	public boolean startCompose() {
		boolean result = false;
		mSerializer = Xml.newSerializer();
		mStringWriter = new StringWriter();
		try {
			mSerializer.setOutput(mStringWriter);
			// A null encoding leaves the encoding out of the XML declaration.
			mSerializer.startDocument(null, false);
			mSerializer.startTag("", "NoteBook");
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	public boolean endCompose() {
		boolean result = false;
		try {
			mSerializer.endTag("", "NoteBook");
			mSerializer.endDocument();
			result = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

	public boolean addOneMmsRecord(NoteBookXmlInfo NotebookOneInfo) {
		boolean result = false;
		try {
			mSerializer.startTag("", "record");
			// Null fields are left out, so a reader sees a missing attribute rather than an empty
			// one.
			if (NotebookOneInfo.getTitle() != null)
				mSerializer.attribute("", "title", NotebookOneInfo.getTitle());
			if (NotebookOneInfo.getNote() != null)
				mSerializer.attribute("", "note", NotebookOneInfo.getNote());
			if (NotebookOneInfo.getCreated() != null)
				mSerializer.attribute("", "created", NotebookOneInfo.getCreated());
			if (NotebookOneInfo.getModified() != null)
				mSerializer.attribute("", "modified", NotebookOneInfo.getModified());
			if (NotebookOneInfo.getNoteGroup() != null)
				mSerializer.attribute("", "notegroup", NotebookOneInfo.getNoteGroup());
			mSerializer.endTag("", "record");
			result = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getXmlInfo() {
		// Returns null before startCompose, and the XML is unfinished until endCompose closes the
		// root.
		return mStringWriter != null ? mStringWriter.toString() : null;
	}

}
