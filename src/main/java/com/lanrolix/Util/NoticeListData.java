/*
 * Plain holder for one notice row whose getters and setters pair one-to-one with the fields and do
 * no checks or conversion. The strings stay null and noticeNew stays false until their setters
 * run.
 */
package com.lanrolix.Util;

/**
 * One notice row of noticeTbl as the notice list shows it: id, title, body, date, and whether it
 * is still unread.
 */
public class NoticeListData {

	String noticeIdx;
	String noticeTitle;
	String noticeDetail;
	String noticeDate;
	/**
	 * Defaults to false, so a row counts as read unless setNoticeNew(true) is called.
	 */
	boolean noticeNew;

	public String getNoticeIdx() {
		return noticeIdx;
	}
	public void setNoticeIdx(String noticeIdx) {
		this.noticeIdx = noticeIdx;
	}
	public String getNoticeTitle() {
		return noticeTitle;
	}
	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}
	public String getNoticeDetail() {
		return noticeDetail;
	}
	public void setNoticeDetail(String noticeDetail) {
		this.noticeDetail = noticeDetail;
	}
	public String getNoticeDate() {
		return noticeDate;
	}
	public void setNoticeDate(String noticeDate) {
		this.noticeDate = noticeDate;
	}
	public boolean isNoticeNew() {
		return noticeNew;
	}
	public void setNoticeNew(boolean noticeNew) {
		this.noticeNew = noticeNew;
	}
}
