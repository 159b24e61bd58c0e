/*
 * Carries a pause flag and renders it as a JSON object whose is_pause field is "1" when paused and
 * "0" otherwise.
 */
package com.drarovik.main.events;

import com.alibaba.fastjson.JSONObject;

public class DownloadPauseEvent {
	
	public Boolean isPause;
	
	public DownloadPauseEvent(Boolean isPause){
		this.isPause = isPause;
	}
	
	public JSONObject toResult(){
		JSONObject result = new JSONObject();
		if(isPause){
			result.put("is_pause", "1");
		}else{
			result.put("is_pause", "0");
		}
		
		return result;
	}
}
