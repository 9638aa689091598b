package com.quararex.everbox.progress;

/**
 * A change of one transfer, posted on ProgressManager's change subject. data carries what the
 * type needs besides the entry (the old local path for EVENT_PROGRESS_UPDATE_LOCAL_PATH).
 */
public class ProgressEvent {

	public enum EventType {
		EVENT_PROGRESS_UPDATE_LOCAL_PATH,
		EVENT_PROGRESS_UPDATE_REMOTE_PATH,
		EVENT_PROGRESS_UPDATE_MAX,
		EVENT_PROGRESS_UPDATE_PROGRESS,
		EVENT_PROGRESS_UPDATE_STATUS,
		EVENT_PROGRESS_FINISH,
	}

	private ProgressEntry entry;
	private EventType type;
	private Object data;

	public ProgressEvent(ProgressEntry entry, EventType type) {
		this.entry = entry;
		this.type = type;
	}

	public ProgressEntry getProgressEntry() {
		return entry;
	}

	public EventType getType() {
		return type;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
