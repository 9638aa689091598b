/*
 * Reads and writes small text files in a vendor/sdw/woa folder on external storage. getSdFile
 * builds the path only when storage is mounted, creating folder and empty file as needed, and
 * readFile and writeFile do the I/O; mergeAndSave chains them to update one key in SDWWOA.dat
 * through DeviceInfo3.mergeValue. Read failures are rethrown, while the save methods log them and
 * report through a boolean or not at all.
 */
package com.quararex.sdw.woa;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class SDCardUtil {

	private static String TAG = "SDCardUtil";

	private static String readFile(File file) throws IOException {
		String result = null;
		BufferedReader in = null;
		try {
			if (StringUtil.isEmpty(file))
				return null;
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			StringBuffer xFileBuf = new StringBuffer();
			// Lines are joined with no separator: a file holding "a" and "b" on two lines reads as
			// "ab".
			while (in != null) {
				String line = in.readLine();
				if (line == null)
					break;
				xFileBuf.append(line);
			}
			result = xFileBuf.toString();
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
					throw e;
				}
			}
		}
		return result;

	}
	
	public static String readFromSdCard(String fileName) throws IOException{
		try{
			return readFile(getSdFile(fileName));
		}catch(Exception e){
			LogUtil.printStackTrace(e);
			throw e;
		}
	}

	private static void writeFile(String xText, File file) throws IOException {

		// Empty or null text writes nothing, so the previous file content stays.
		if (StringUtil.isEmpty(file) || StringUtil.isEmptyOrNull(xText))
			return;
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new PrintWriter(file));
			out.write(xText);
			out.flush();
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
			throw e;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				}
			}
		}
	}

	private static boolean isSdCardMounted() {
		String status = Environment.getExternalStorageState();

		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		return status.equals("mounted");
	}

	public static boolean mergeAndSave(String key,String value) {
		boolean ok = true;
		try {
			File file = getSdFile("SDWWOA.dat");

			String xText = readFile(file);

			// The merged text is written back to the same file; any exception along the way makes
			// the method return false.
			xText = DeviceInfo3.mergeValue(xText, key,value);

			writeFile(xText, getSdFile("SDWWOA.dat"));
	
			LogUtil.info(TAG, xText);
		} catch (Exception e) {
			ok = false;
			LogUtil.error(TAG, "SDCard not found!!!" + e.getMessage());
		}
		return ok;
	}

	private static File getSdFile(String fileName){
		File file = null;
		try{
			// Returns null when storage is not mounted; any I/O error is logged and rethrown as
			// WoaException2.
			if (!isSdCardMounted())
				file = null;
			else {
				String dir = getSdCardRoot() + "/vendor/sdw/woa/";
				File path = new File(dir);
				if (!path.exists()) {
					path.mkdirs();
				}
	
				if (path != null) {
					file = new File(dir + fileName);
				} else
					file = null;
	
				if (!file.exists()) {
					file.createNewFile();
				}
			}
		}catch(Exception e){
			LogUtil.printStackTrace(e);
			throw new WoaException2(e.getMessage());
		}
		return file;
	}
	
	private static String getSdCardRoot() {
		if (!isSdCardMounted()) {
			return null;
		}
		String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		StatFs sf = new StatFs(sdpath);
		// Under 100 free blocks the root counts as unavailable and null is returned.
		if (sf.getAvailableBlocks() < 100)
			sdpath = null;
		return sdpath;
	}

	public static void saveToSdCard(String xText,String fileName) {
		if (isSdCardMounted()) {
			try {
				writeFile(xText, getSdFile(fileName));
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			}
		}
	}
}
