package com.drarovik.main.events;

import com.alibaba.fastjson.JSONObject;

/**
 * Progress of one lesson's download, as the page receives it.
 */
public class DownloadEvent {

	private String video_url;
	private String progress;
	private boolean status;
	private Long video_id;
	/**
	 * This is public with no setter. Unless assigned directly it is null, and null is what goes
	 * into the result.
	 */
	public String state;

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setVideo_id(Long video_id) {
		this.video_id = video_id;
	}

	/**
	 * The five fields under their own names.
	 */
	public JSONObject toResult() {
		// The keys must match what the page reads. status goes in as a boolean and video_id as a
		// number or null.
		JSONObject result = new JSONObject();
		result.put("video_url", video_url);
		result.put("progress", progress);
		result.put("status", status);
		result.put("video_id", video_id);
		result.put("state", state);
		return result;
	}
}
