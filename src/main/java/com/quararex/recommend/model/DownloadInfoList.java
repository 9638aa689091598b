/*
 * Holds DownloadInfo entries in one list keyed by strAppKey, with new entries inserted at the
 * front. The count methods tally entries by status. The lookups return the first case-insensitive
 * match on key, URL, local path or package name, return null for a null argument, and skip null
 * slots. Adding and deleting are synchronized on the instance.
 */
package com.quararex.recommend.model;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoList {

	private List<DownloadInfo> listDownloadInfo = null;
	
	public DownloadInfoList() {
		listDownloadInfo = new ArrayList<DownloadInfo>();
	}
	
	public int getSize() {
		return listDownloadInfo.size();
	}
	
	/**
	 * Counts entries in DOWNLOAD_STATUS_FAILED; the two counters below do the same for
	 * waiting-for-WiFi and running.
	 */
	public int getFailedSize()
	{
		int nFailedNum = 0;

		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo info = listDownloadInfo.get(i);
			if(info==null) {
				continue;
			}
			if (info.nStatus==DownloadInfo.DOWNLOAD_STATUS_FAILED) {
				nFailedNum++;
			}
		}

		return nFailedNum;
	}
	
	public int getWiFiDownloadSize()
	{
		int nFailedNum = 0;

		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo info = listDownloadInfo.get(i);
			if(info==null) {
				continue;
			}
			if (info.nStatus==DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI) {
				nFailedNum++;
			}
		}

		return nFailedNum;
	}	
	
	public int getRunningSize()
	{
		int nFailedNum = 0;

		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo info = listDownloadInfo.get(i);
			if(info==null) {
				continue;
			}
			if (info.nStatus==DownloadInfo.DOWNLOAD_STATUS_RUNNING) {
				nFailedNum++;
			}
		}

		return nFailedNum;
	}
	
	public DownloadInfo getAt(int i) {
		return listDownloadInfo.get(i);
	}
		
	public DownloadInfo getDownloadInfo(String strAppKey) {
		if(strAppKey==null) {
			return null;
		}

		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo info = listDownloadInfo.get(i);
			if (info==null) {
				continue;
			}
			if (info.strAppKey.equalsIgnoreCase(strAppKey)) {
				return info;
			}
		}
		return null;
	}
	
	public DownloadInfo getDownloadInfoByUrl(String strUrl) {
		if(strUrl==null) {
			return null;
		}

		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo info = listDownloadInfo.get(i);
			if (info==null) {
				continue;
			}
			if (info.strFileUrl.equalsIgnoreCase(strUrl)) {
				return info;
			}
		}
		return null;
	}	
	
	public DownloadInfo getDownloadInfoByPath(String strPath) {
		if(strPath==null) {
			return null;
		}

		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo info = listDownloadInfo.get(i);
			if (info==null) {
				continue;
			}
			if (info.strLocalPath.equalsIgnoreCase(strPath)) {
				return info;
			}
		}
		return null;
	}

	public DownloadInfo getDownloadInfoByPkgName(String strPkgName) {
		if(strPkgName==null) {
			return null;
		}

		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo info = listDownloadInfo.get(i);
			if (info==null) {
				continue;
			}
			if (info.strPkgName.equalsIgnoreCase(strPkgName)) {
				return info;
			}
		}
		return null;
	}	
	
	public synchronized void addDownloadInfo(DownloadInfo data) {
		if (data == null) {
			return;
		}

		// An existing key keeps its entry unchanged and the new record is dropped.
		DownloadInfo dInfo = getDownloadInfo(data.strAppKey);
		if (dInfo == null) {
			listDownloadInfo.add(0, data);
		}
	}

	public synchronized void deleteDownloadInfo(String strAppKey) {
		if (strAppKey==null)
			return;

		for (int i=0; i<listDownloadInfo.size(); i++) {
			DownloadInfo info = listDownloadInfo.get(i);
			if (info==null) {
				continue;
			}
			if (info.strAppKey.equalsIgnoreCase(strAppKey)) {
				listDownloadInfo.remove(i);
			}
		}
	}

	public ArrayList<DownloadInfo> getListArrayData() {
		// Returns the backing list itself, not a copy.
		return (ArrayList<DownloadInfo>)listDownloadInfo;
	}
}
