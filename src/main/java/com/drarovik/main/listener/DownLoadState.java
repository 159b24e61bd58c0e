/*
 * Defines the text codes stored and sent for each download state: waiting -2, failed -1,
 * downloading 0, success 1, started 2, paused -3.
 */
package com.drarovik.main.listener;

public class DownLoadState {
	/**
	 * 等待状态
	 */
	public static final String DOWNLOADWAIT = "-2";
	/**
	 * 下载中状态
	 */
	public static final String DOWNLOADING = "0";
	/**
	 * 下载成功状态
	 */
	public static final String DOWNLOADSUCCESS = "1";
	/**
	 * 开始下载状态
	 */
	public static final String DOWNLOADSTART = "2";
	/**
	 *下载失败状态
	 */
	public static final String DOWNLOADFAIL = "-1";
	
	/**
	 * 暂停状态
	 */
	public static final String DOWNLOADPAUSE = "-3";
	

}
