/*
 * Holds one listed file or folder with its id, type, caption, raw size and edit time, and orders
 * entries for sorting with folders first.
 */
package com.quararex.everbox.fileviewer;

import com.quararex.everbox.consts.FileType;
import com.quararex.everbox.utils.DateTimeUtils;
import com.quararex.everbox.utils.EFile;

public class FileEntry implements Comparable<Object>{
	private int id;
	private FileType type;
	private String caption;
	
	private long fileSize = 0;
	private long editTime = 0;
	
	private String strFileSize = null;
	
	public FileEntry(int id, String caption, FileType type) {
		this.caption = caption;
		this.id = id;
		this.type = type;
		fileSize = 0;
		editTime = 0;
	}
	
	public FileEntry(int id, String caption, FileType type, long fileSize, long lastEditTime)
	{
		this.caption = caption;
		this.id = id;
		this.type = type;
		this.fileSize = fileSize;
		this.editTime = lastEditTime;
	}
	
	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return caption;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public void setType(FileType type) {
		this.type = type;
	}
	
	public FileType getType() {
		return type;
	}
	
	/**
	 * The formatted size is computed on the first call and kept, so later calls return that same
	 * string.
	 */
	public String getFileSize() {
		if (strFileSize == null)
			strFileSize = EFile.getFileSize(fileSize);
		return strFileSize;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	public String getEditTime() {
		// The stored time is divided by 10000 before formatting, so 12345670000 is passed on as
		// 1234567.
		return DateTimeUtils.getDateTime(editTime/10000L, "yyyy-MM-dd HH:mm:ss");
	}
	
	public void setEditTime(long editTime) {
		this.editTime = editTime;
	}

	@Override
	public int compareTo(Object another) {
		FileEntry e2 = (FileEntry)another;
		FileType t1 = this.type;
		FileType t2 = e2.getType();
		// Folders sort before any other type, so folder zeta comes before file Alpha. Two files
		// such as A and b, or two folders, fall through to case-insensitive caption order.
		if (t1 != t2) {
			if (t1 == FileType.TYPE_DIR)
				return -1;
			else if (t2 == FileType.TYPE_DIR)
				return 1;
		}
		return this.caption.compareToIgnoreCase(e2.getCaption());	
	}	
	
	public boolean isDir() {
		return type == FileType.TYPE_DIR;
	}
	
}
