/*
 * Pairs a file seq with its full path. The constructor sets both and getters read them back,
 * though both fields are also public.
 */
package com.lanrolix.cust.Board.item;

public class PhotosItem {

	public String TIMELINE_FILE_SEQ;
	
	public String TIMELINE_FILE_FULL_PATH;
	
	public PhotosItem(String seq, String fullPath){
		this.TIMELINE_FILE_SEQ = seq;
		this.TIMELINE_FILE_FULL_PATH = fullPath;
	}
	
	public String getTimelineFileSeq(){
		return TIMELINE_FILE_SEQ;
	}
	
	public String getTimelineFileFullPath(){
		return TIMELINE_FILE_FULL_PATH;
	}
	
}
