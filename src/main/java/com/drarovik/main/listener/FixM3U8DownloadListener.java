/*
 * Turns M3U8 task callbacks into local download records and notifications. Each callback funnels
 * into the synchronized sendM3u8DownloadEvent, which ignores tasks whose ancillaryObject is not a
 * GradeHour, maps the task state to a DownLoadState code, writes progress or state through
 * GradeHourDaoHelper, and posts a sticky DownloadEvent on the default EventBus. Synchronization
 * keeps concurrent callbacks from interleaving database writes with event construction.
 */
package com.drarovik.main.listener;

import com.drarovik.main.db.GradeHour;
import com.drarovik.main.db.GradeHourDaoHelper;
import com.drarovik.main.events.DownloadEvent;
import com.drarovik.main.m3u8.M3U8Task;

import org.greenrobot.eventbus.EventBus;

/**
 * m3u8下载监听器
 */
public class FixM3U8DownloadListener {

	/**
	 * Most recently built event, replaced on every send and shared across callbacks under the
	 * method's lock.
	 */
	private DownloadEvent downloadEvent;

	public FixM3U8DownloadListener() {

	}

	public void onDownloadItem(M3U8Task task, long itemFileSize, int totalTs, int curTs) {
		// Segment counts reach the send method only here, so this is the only path that advances
		// progress while downloading.
		sendM3u8DownloadEvent(task, totalTs, curTs);
	}

	public void onDownloadProgress(M3U8Task task) {

	}

	public void onDownloadSuccess(M3U8Task task) {

		sendM3u8DownloadEvent(task);
	}

	public void onDownloadPause(M3U8Task task) {
		sendM3u8DownloadEvent(task);
	}

	public void onDownloadPending(M3U8Task task) {
		if(task.ancillaryObject == null || !(task.ancillaryObject instanceof GradeHour)){
			return;
		}
		GradeHour gradeHour = (GradeHour) task.ancillaryObject;
		GradeHourDaoHelper.updateGradeHourState(M3U8DownloadToGradeState(task.getState()),gradeHour.getVideo_id());
		sendM3u8DownloadEvent(task);
	}

	public void onDownloadPrepare(M3U8Task task) {
		sendM3u8DownloadEvent(task);
	}

	public void onDownloadError(M3U8Task task, Throwable errorMsg) {
		sendM3u8DownloadEvent(task);
	}

	/*
	把m3u8状态转成本地状态
	 */
	private String M3U8DownloadToGradeState(int s){
		// States not matched below, such as an error state, keep this failed code "-1"; PREPARE
		// and PENDING both become waiting "-2".
		String filterState = DownLoadState.DOWNLOADFAIL;
		switch (s){
			case M3U8Task.PREPARE:
			case M3U8Task.PENDING:
				filterState = DownLoadState.DOWNLOADWAIT;//等待中
				break;
			case M3U8Task.PAUSE:
				filterState = DownLoadState.DOWNLOADPAUSE;//暂停
				break;
			case M3U8Task.SUCCESS:
				filterState = DownLoadState.DOWNLOADSUCCESS;//成功
				break;
			case M3U8Task.DOWNLOADING:
				filterState = DownLoadState.DOWNLOADING;//下载中
				break;
			default:
				break;
		}
		return filterState;
	}


	public void sendM3u8DownloadEvent(M3U8Task task) {
		sendM3u8DownloadEvent(task, null, null);
	}

	/**
	 * 更新数据库中的下载状态并发送下载事件
	 */
	synchronized private void sendM3u8DownloadEvent(M3U8Task task, Integer totalTs, Integer currentTs) {
		if(task.ancillaryObject == null || !(task.ancillaryObject instanceof GradeHour)){
			return;
		}
		GradeHour gradeHour = (GradeHour) task.ancillaryObject;
		switch (task.getState()) {
			case M3U8Task.DOWNLOADING:
				// Without counts, a DOWNLOADING task writes nothing to the database, and the event
				// reuses the GradeHour's stored finish and length.
				if (totalTs != null && currentTs != null) {
					gradeHour.setFinish(currentTs);
					gradeHour.setLenght(totalTs);
					//更新数据库中的下载进度
					GradeHourDaoHelper.update(currentTs, totalTs,gradeHour.getVideo_id(),M3U8DownloadToGradeState(task.getState()));
				}
				break;
			case M3U8Task.SUCCESS:
				// Finish and length are both set to the M3U8 file size, so the event reports
				// progress "1.00" and, for a nonzero size, status true.
				gradeHour.setFinish(task.getM3U8().getFileSize());
				gradeHour.setLenght(task.getM3U8().getFileSize());
				//更新数据库中的下载进度
				GradeHourDaoHelper.update(task.getM3U8().getFileSize(),task.getM3U8().getFileSize(),gradeHour.getVideo_id(),M3U8DownloadToGradeState(task.getState()));
				break;
			// Prepare, pending, pause and error states only update the stored state code.
			default:
				//更新数据库中的下载状态
				GradeHourDaoHelper.updateGradeHourState(gradeHour.getVideo_id(),M3U8DownloadToGradeState(task.getState()));
				break;

		}
		// Each state is a new event object, posted sticky, so late subscribers receive only the
		// latest state.
		downloadEvent = new DownloadEvent();
		downloadEvent.setVideo_url(gradeHour.getVideo_url());
		// Finish over length as a float with two decimals; for example, 3 of 8 segments gives
		// "0.38".
		downloadEvent.setProgress(String.format("%.2f", ((float) gradeHour.getFinish() / gradeHour.getLenght())));
		// This uses whole-number division, so it yields 1 once finish reaches length; partial
		// progress, and a length of 0 before the first segment is saved, report false.
		if (gradeHour.getLenght() != 0 && gradeHour.getFinish()/gradeHour.getLenght() == 1) {
			downloadEvent.setStatus(true);
		} else {
			downloadEvent.setStatus(false);

		}
		downloadEvent.setVideo_id(gradeHour.getVideo_id());
		downloadEvent.state = M3U8DownloadToGradeState(task.getState());
		EventBus.getDefault().postSticky(downloadEvent);
	}
}
