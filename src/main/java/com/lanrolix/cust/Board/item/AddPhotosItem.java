/*
 * Holds one file attached to a timeline entry: its type, Uri, name, path, MIME type, seq, full
 * path and a display flag. The single constructor sets every value, and getters read them back.
 * The display flag is the only field with a setter, though every field is public and can also be
 * written directly.
 */
package com.lanrolix.cust.Board.item;

import android.net.Uri;

public class AddPhotosItem {

	public String TIMELINE_TYPE;

	public Uri TIMELINE_FILE_URI;

	public String TIMELINE_FILE_NAME;

	public String TIMELINE_FILE_PATH;

	public String TIMELINE_FILE_MIME_TYPE;

	public String TIMELINE_FILE_SEQ;

	public String TIMELINE_FILE_FULL_PATH;

	public boolean TIMELINE_FILE_DISPLAY_YN;

	public AddPhotosItem(String type, Uri uri, String name, String path, String mime, String seq, String fullPath, boolean display){
		this.TIMELINE_TYPE = type;
		this.TIMELINE_FILE_URI = uri;
		this.TIMELINE_FILE_NAME = name;
		this.TIMELINE_FILE_PATH = path;
		this.TIMELINE_FILE_MIME_TYPE = mime;
		this.TIMELINE_FILE_SEQ = seq;
		this.TIMELINE_FILE_FULL_PATH = fullPath;
		this.TIMELINE_FILE_DISPLAY_YN = display;
	}

	public String getTimelineType() {
		return TIMELINE_TYPE;
	}

	public Uri getTimelineFileUri() {
		return TIMELINE_FILE_URI;
	}

	public String getTimelineFileName() {
		return TIMELINE_FILE_NAME;
	}

	public String getTimelineFilePath() {
		return TIMELINE_FILE_PATH;
	}

	public String getTimelineFileMimeType() {
		return TIMELINE_FILE_MIME_TYPE;
	}

	public String getTimelineFileSeq() {
		return TIMELINE_FILE_SEQ;
	}

	public String getTimelineFileFullPath() {
		return TIMELINE_FILE_FULL_PATH;
	}

	public boolean getTimelineFileDisplay() {
		return TIMELINE_FILE_DISPLAY_YN;
	}

	/**
	 * Changes the display flag on this same object, so any code holding a reference to it sees the
	 * new value without the item being rebuilt.
	 */
	public void setTimelineFileDisplay(boolean display) {
		this.TIMELINE_FILE_DISPLAY_YN = display;
	}
}
