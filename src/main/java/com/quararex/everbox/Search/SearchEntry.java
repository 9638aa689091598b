/*
 * Holds the metadata of one search hit (path, name, directory flag, deleted flag, raw size and raw
 * edit time) and turns it into display values. getType returns the directory type for folders and
 * otherwise derives a type from the name. The formatted size is built on the first getFileSize
 * call and reused on later calls.
 */
package com.quararex.everbox.Search;

import com.quararex.everbox.consts.FileType;
import com.quararex.everbox.utils.DateTimeUtils;
import com.quararex.everbox.utils.EFile;

public class SearchEntry {
	// file info
	private boolean deleted;
	private boolean is_dir;
	private String path;
	private String name;

	public void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}

	public void setEditTime(long editTime)
	{
		this.editTime = editTime;
	}

	private long fileSize = 0;
	private long editTime = 0;
	private String strFileSize = null;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public FileType getType() {
		return is_dir ? FileType.TYPE_DIR : EFile.getFileType(getName());
	}

	public int getId() {
		return 1;
	}

	public String getFileSize()
	{
		if (strFileSize == null)
		{
			strFileSize = EFile.getFileSize(fileSize);
		}
		return strFileSize;
	}

	public String getEditTime()
	{
		// The stored edit time is divided by 10000 before it is formatted, so 12345678900000
		// becomes 1234567890.
		return DateTimeUtils.getDateTime(editTime / 10000, "yyyy-MM-dd HH:mm:ss");
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isIs_dir() {
		return is_dir;
	}

	public void setIs_dir(boolean is_dir) {
		this.is_dir = is_dir;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
}
