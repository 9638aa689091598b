/*
 * Classifies files by extension, builds and trims '/'-separated path strings, and performs basic
 * local file operations for the file viewer. A static table maps lowercase extensions to FileType
 * ordinals. getFileType builds that table on first use, and isImage and getLocalFiles both
 * classify through it. getFileTypeIcon then turns a FileType into a drawable id. The path helpers
 * treat "/home", or the configured local root, as the top. The copy, rename, read and write
 * helpers mostly report I/O failure through a return value, a log line or a printed stack trace
 * rather than by throwing.
 */
package com.quararex.everbox.utils;

import com.quararex.everbox.R;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.consts.FileType;
import com.quararex.everbox.fileviewer.FileEntry;
import com.quararex.everbox.log.ELog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * the base file
 *
 */
public class EFile {

	/**
	 * Maps an extension (lowercase, without the dot) to a FileType ordinal, which getFileType
	 * turns back into the enum through FileType.values(). It stays null until initTypes runs.
	 */
	private static Hashtable<String, Integer> types = null;

	/**
	 * Bit flags in an integer type mask, tested with a bitwise AND by isDir and isDeleted, so one
	 * mask can carry several flags: 0x8002 is both a directory and deleted.
	 */
	public static int DIR = 2;
	public static int FILE = 1;	
	public static int DELETED = 0x00008000;

	/**
	 * init映射关系
	 */
	public static void initTypes() {
		// Builds the table only when it is still null, so later calls keep the existing map.
		if (types == null) {
			types = new Hashtable<String, Integer>();
			// key是扩展名，value是文件的type
			types.put("pdf", new Integer(FileType.TYPE_FILE_PDF.ordinal()));

			// One boxed ordinal is shared by every extension in a family, such as doc and docx.
			Integer docType = new Integer(FileType.TYPE_FILE_DOC.ordinal());
			types.put("doc", docType);
			types.put("docx", docType);

			Integer pptType = new Integer(FileType.TYPE_FILE_PPT.ordinal());
			types.put("ppt", pptType);
			types.put("pptx", pptType);

			Integer xlsType = new Integer(FileType.TYPE_FILE_EXCEL.ordinal());
			types.put("xls", xlsType);
			types.put("xlsx", xlsType);

			types.put("ppt", new Integer(FileType.TYPE_FILE_PPT.ordinal()));
			types.put("xls", new Integer(FileType.TYPE_FILE_EXCEL.ordinal()));

			types.put("txt", new Integer(FileType.TYPE_FILE_TXT.ordinal()));

			types.put("mp3", new Integer(FileType.TYPE_FILE_AUDIO.ordinal()));

			Integer mp4Type = new Integer(FileType.TYPE_FILE_VIDEO.ordinal());
			types.put("mp4", mp4Type);
			types.put("wma", mp4Type);
			types.put("3gp", mp4Type);
			types.put("rm", mp4Type);
			types.put("rmvb", mp4Type);
			types.put("avi", mp4Type);

			Integer picType = new Integer(FileType.TYPE_FILE_PICTURE.ordinal());
			types.put("bmp", picType);
			types.put("jpg", picType);
			types.put("jpeg", picType);
			types.put("png", picType);
			types.put("gif", picType);
			types.put("tif", picType);

			types.put("apk", new Integer(FileType.TYPE_FILE_APK.ordinal()));

			Integer zipType = new Integer(FileType.TYPE_FILE_ZIP.ordinal());
			types.put("zip", zipType);
			types.put("rar", zipType);
			types.put("7z", zipType);
			types.put("tar", zipType);
			types.put("gz", zipType);

			Integer htmlType = new Integer(FileType.TYPE_FILE_HTML.ordinal());
			types.put("html", htmlType);
			types.put("htm", htmlType);
		}
	}

	public static boolean isImage(String fileName){
		if(getFileType(fileName) == FileType.TYPE_FILE_PICTURE){
			return true;
		}
		return false;
	}
	public static FileType getFileType(String fileName) {
		if (types == null) {
			initTypes();
		}
		// The extension is lowercased before lookup, so "Report.PDF" gives "pdf" and
		// TYPE_FILE_PDF. Names without an extension, names like ".bashrc" and unlisted extensions
		// all miss the table and give TYPE_FILE_UNKNOWN.
		String extension = getFileExtension(fileName).toLowerCase();
		Integer res = types.get(extension);
		if(res == null){
			return FileType.TYPE_FILE_UNKNOWN;
		}
		return FileType.values()[res];
	}

	// 根据TYPE获得图标
	public static int getFileTypeIcon(FileType type) {
		int res;

		switch (type) {
		case TYPE_DIR:
			res = R.drawable.item_folder;
			break;
		case TYPE_BACK:
			res = R.drawable.select_file_up_folder;
			break;
		case TYPE_FILE_UNKNOWN:
			res = R.drawable.item_unknown;
			break;
		case TYPE_FILE_PDF:
			res = R.drawable.item_pdf;
			break;
		case TYPE_FILE_DOC:
			res = R.drawable.item_doc;
			break;
		case TYPE_FILE_PPT:
			res = R.drawable.item_ppt;
			break;
		case TYPE_FILE_EXCEL:
			res = R.drawable.item_excel;
			break;
		case TYPE_FILE_TXT:
			res = R.drawable.item_txt;
			break;
		case TYPE_FILE_AUDIO:
			res = R.drawable.item_audio;
			break;
		case TYPE_FILE_VIDEO:
			res = R.drawable.item_video;
			break;
		case TYPE_FILE_ZIP:
			res = R.drawable.item_zip;
			break;
		case TYPE_FILE_PICTURE:
			res = R.drawable.item_pic;
			break;
		case TYPE_FILE_APK:
			res = R.drawable.item_apk;
			break;
		case TYPE_FILE_HTML:
			res = R.drawable.item_html;
			break;
		default:
			res = R.drawable.item_unknown;
			break;
		}
		return res;
	}

	/**
	 * 根据路径创建文件夹
	 * 
	 * @param path
	 */
	public static void mkdir(String path) {

		File f = new File(path);

		// mkdirs also creates missing parent directories. Its boolean result is ignored, so a
		// failure passes silently.
		if (!f.exists()){
			f.mkdirs();
		}
	}

	// 获取扩展名
	public static String getFileExtension(String fileName) {
		// A dot at index 0 is not treated as an extension separator: "archive.tar.gz" gives "gz",
		// while ".profile" and "name." both give "".
		int rpos = fileName.lastIndexOf(".");
		if (rpos > 0) {
			int len = fileName.length();
			return fileName.substring(rpos + 1, len);
		}
		return "";
	}
	
	public static String getParentPath(String path, String rootPath) {
		// The root is its own parent. Otherwise the path is cut at the last '/', so "/home/a/b"
		// gives "/home/a". When the only '/' is at index 0, as in "/a", the result falls back to
		// rootPath.
		if (path.equals(rootPath)) {
			return path;
		}
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 2);
		}
		int rpos = path.lastIndexOf("/");
		if (rpos > 0) {
			return path.substring(0, path.lastIndexOf("/"));
		}
		
		return rootPath;
	}

	/**
	 * 得到上级目录
	 * @param path
	 * @return
	 */
	public static String getParentPath(String path) {
		return getParentPath(path, "/home");
	}

	/**
	 * 得到local上级目录
	 * @param path
	 * @return
	 */
	public static String getLocalParentPath(String path) {
		// Same as getParentPath, but the top is the local root read from Config instead of
		// "/home".
		return getParentPath(path, Config.getLocalFileRootPath());
	}
	
	public static String extractFileName(String path) {
		if (path.equals("/")) {
			return "";
		} else {
			// Expects at least one '/': with none, substring(-1) throws
			// StringIndexOutOfBoundsException. Otherwise "/home/a.txt" gives "a.txt".
			String p = path.substring(path.lastIndexOf("/"));
			if (p.startsWith("/")) {
				p = p.substring(1);
			}
			return p;
		}
	}

	/**
	 * Like extractFileName, except that a string with no '/' is returned unchanged.
	 */
	public static String baseName(String path) {
		int rpos = path.lastIndexOf("/");
		if (rpos > -1) {
			return path.substring(rpos + 1);
		}
		return path;
	}
	
	public static boolean isDir(int type) {
		return (EFile.DIR & type) != 0;
	}

	public static boolean isDeleted(int type) {
		return (EFile.DELETED & type) != 0;
	}
	
	/**
	 * 得到本地文件列表
	 * @param dir
	 * @return
	 */
	public static List<FileEntry> getLocalFiles(String dir) {
		List<FileEntry> list = null;

		// listFiles returns null when dir is missing or is not a directory, and that case yields
		// an empty list. Each entry's id is its index in the listFiles array, whose order the
		// platform does not fix.
		File fdir = new File(dir);
		File[] files = fdir.listFiles();
		list = new ArrayList<FileEntry>();
		if(files != null){
			for(int i = 0; i < files.length; i ++) {
				FileType type; 
				if(files[i].isDirectory()){
					type = FileType.TYPE_DIR;
				}else{
					// Non-directories are classified only by the extension of their full path.
					type = getFileType(files[i].getPath());
				}
				FileEntry item = new FileEntry(i, files[i].getName(), type);
				list.add(item);
			}
		}

		return list;
	}
	
	public static String getParentDir(String path) {
		// Returns the name of the directory that holds the last path element: "/home/a/b" finds
		// slashes at 7 and 5 and returns "a". "/home" and single-level paths give "home".
		if (path.equals("/home")) {
			return "home";
		}
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 2);
		}
		int rpos = path.lastIndexOf("/");
		if (rpos > 0) {
			int ppos = path.lastIndexOf("/", rpos - 1);
			if (ppos > -1) {
				return path.substring(ppos + 1, rpos);
			}
		}
		
		return "home";
	}
	
	public static CharSequence getCurrentDir(String path) {
		// Returns the last path element after dropping one trailing '/': "/home/docs/" gives
		// "docs". "/", "/home" and strings with no '/' give "home".
		if (path.equals("/") || path.equals("/home")) {
			return "home";
		}
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		
		int rpos = path.lastIndexOf("/");
		if (rpos > -1) {
			return path.substring(rpos + 1);
		} else {
			return "home";
		}
	}
	
	/**
	 * 去掉文件名的路径
	 * @param filePath
	 * @return
	 */
	public static String getPath(String filePath) {
		// Keeps everything before the last '/': "/home/a.txt" gives "/home" and "/a" gives "". A
		// string with no '/' comes back unchanged.
		int rpos = filePath.lastIndexOf("/");
		if (rpos > -1) {
			return filePath.substring(0, rpos);
		} else {
			return filePath;
		}
	}
	
	public static String getFileNameNoExt(String baseName) {
		// Unlike getFileExtension, a leading dot counts here, so ".profile" gives "" and
		// "a.tar.gz" gives "a.tar".
		int rpos = baseName.lastIndexOf(".");
		if (rpos > -1) {
			return baseName.substring(0, rpos);
		} else {
			return baseName;
		}
	}
	
	public static void renameFile(String source, String dest) {

		File f = new File(source);
		// renameTo reports failure by returning false rather than throwing. Failure is only logged
		// here, so callers cannot tell whether the rename worked.
		boolean ret = f.renameTo(new File(dest));
		if (!ret) {
			ELog.e("rename file failed! source:" + source + " dest:" + dest);
		}
	}

	/**
	 * Deletes depth-first, because File.delete fails on a directory that still has entries. It
	 * stops at the first child that fails, and anything already deleted stays deleted.
	 */
	public static boolean deleteFile(File file) {
		if(file.isDirectory()){
			String[] children = file.list();
			for(int i = 0; i < children.length; i++){
				boolean success = deleteFile(new File(file, children[i]));
				if(!success){
					return false;
				}
			}
		}
		return file.delete();
	}

	public static byte[] getBytesFromFile(File f) {
		if (f == null) {
			return null;
		}
		// Reads in 1000-byte chunks into a growing buffer. A null file, or any IOException such as
		// a missing file, gives null.
		try {
			FileInputStream stream = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = stream.read(b)) != -1)
				out.write(b, 0, n);
			stream.close();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
		}
		return null;
	}

	public static File getFileFromBytes(byte[] b, String outputFile) {
		BufferedOutputStream stream = null;
		File file = null;
		try {
			file = new File(outputFile);
			File dir = file.getParentFile();
			// Creates missing parent directories before opening the output, so a fresh nested path
			// can be written.
			if(!dir.exists()){
				dir.mkdirs();
			}
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered stream also flushes it. Without the close, bytes still in the
			// buffer would never reach the file. The File is returned even if writing failed.
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
	
	/**
	 * Divides by 1024 once for each unit and rounds half-up to two places: 512 gives "512B", and
	 * 1536 gives 1.5 with a K suffix. Anything of 1024 M or more stays in G.
	 */
	public static String getFileSize(long lSize){
		if(lSize < 1024){
			return String.valueOf(lSize) + "B";
		}else{
			double fSize = (double)lSize * 1.0;
			fSize = fSize / 1024;
			if(fSize < 1024){
				return String.valueOf(MiscUtils.round(fSize, 2, BigDecimal.ROUND_HALF_UP)) + "K";
			}else{
				fSize = fSize /1024;
				if(fSize < 1024){
					return String.valueOf(MiscUtils.round(fSize, 2, BigDecimal.ROUND_HALF_UP)) + "M";
				}else{
					fSize = fSize /1024;
					return MiscUtils.round(fSize, 2, BigDecimal.ROUND_HALF_UP) + "G";
				}
			}
		}
		
	}
	
	public static boolean copy(String src, String dest) {
		File srcFile = new File(src);
		if (!srcFile.exists()) {
			return false;
		}
		// Missing parent directories of dest are created. FileOutputStream truncates an existing
		// dest, which is then overwritten in 1 KB chunks. A missing source or any IOException
		// gives false.
		File f = new File(dest);
		File dir = f.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileInputStream stream;
		try {
			stream = new FileInputStream(srcFile);
			FileOutputStream outStream = new FileOutputStream(f);
			int n;
			byte[] b = new byte[1024];
			while ((n = stream.read(b)) != -1)
				outStream.write(b, 0, n);

			stream.close();
			outStream.close();
			return true;
		} catch (IOException e) {
			ELog.e(e.getMessage());
		}
		return false;
	}
}
