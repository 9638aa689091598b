/*
 * Maps remote image paths to files under the image cache directory, asks the file system to
 * download thumbnails that are missing there, and prunes one cached directory against a fresh
 * remote listing. clean first deletes local entries with no remote name match and then removes
 * cached images whose database signature differs from the listing.
 */
package com.quararex.everbox.imageviewer;

import com.quararex.everbox.config.Config;
import com.quararex.everbox.db.fscache.FSCacheDBAdapter;
import com.quararex.everbox.db.fscache.FSCacheFileEntry;
import com.quararex.everbox.fs.FileSystem;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.EFile;

import java.io.File;
import java.util.List;

public class ImageCache {
	private FileSystem fs;

	public ImageCache(FileSystem fs) {
		this.fs = fs;
	}

	public void putImage(String fullPath) {
		if (getImage(fullPath) == null) {
			fs.downloadThumbnail(fullPath);
		}
	}

	/**
	 * The remote path is appended to the cache root as is, with no separator inserted.
	 */
	public String getImage(String filePath) {
		String localFileName = Config.getImageCachePath() + filePath;
		File file = new File(localFileName);
		if (file.exists()) {
			return localFileName;
		}
		return null;
	}

	/**
	 * Deletes the cached copy of each listed image whose signature pair in the database differs
	 * from the listing's; entries the database does not know are kept.
	 */
	private static void removeOldImage(long cid, FSCacheDBAdapter dba,
			String localDir, List<FSCacheFileEntry> fullEntries) {

		int size = fullEntries.size();
		for (int i = 0; i < size; i++) {
			FSCacheFileEntry pe = fullEntries.get(i);
			String fileName = pe.getName();
			FSCacheFileEntry dbe = dba.getEntry(cid, fileName);
			if (dbe != null && EFile.isImage(fileName)) {
				if (dbe.getSigHi() != pe.getSigHi()
						|| dbe.getSigLo() != pe.getSigLo()) {
					String fullPath = localDir + "/" + pe.getName();
					File f = new File(fullPath);
					f.delete();
				}
			}
		}
	}

	public static void clean(long cid, FSCacheDBAdapter mDbHelper,
			String targetPath, List<FSCacheFileEntry> fullEntries) {
		// If the directory is missing, list returns null and nothing is deleted. Names match
		// exactly and case-sensitively; unmatched regular files with the ead extension are kept,
		// the rest, directories included, go to EFile.deleteFile.
		String localDir = Config.getImageCachePath() + targetPath;
		File d = new File(localDir);
		String[] files = d.list();
		if (files != null) {
			int fullSize = fullEntries.size();
			int szFiles = files.length;
			for (int i = 0; i < szFiles; i++) {
				String localfile = files[i];
				boolean needDelete = true;
				for (int j = 0; j < fullSize; j++) {
					FSCacheFileEntry entry = fullEntries.get(j);
					String remoteName = entry.getName();
					if (localfile.equals(remoteName)) {
						needDelete = false;
						break;
					}
				}

				if (!needDelete) {
					continue;
				}

				String fullPath = localDir + "/" + localfile;
				File f = new File(fullPath);

				String ext = EFile.getFileExtension(localfile);

				// do not clean *.ead file
				if (f.isFile() && ext.equals("ead")) {
					continue;
				}

				ELog.i("delete file " + fullPath);
				EFile.deleteFile(f);
			}

			removeOldImage(cid, mDbHelper, localDir, fullEntries);
		}
	}
}
