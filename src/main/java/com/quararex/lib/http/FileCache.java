/*
 * Caches HTTP response text on disk as one .txt file per request URL, named by the URL's MD5
 * digest and stored under the directory from LibSettings.getResponsePath. saveToCache writes a
 * response once and leaves an existing file untouched. getFromCache reads the file back and
 * returns null when no file exists or reading fails.
 */
package com.quararex.lib.http;

import android.content.Context;

import com.quararex.lib.util.LibSettings;
import com.quararex.lib.util.MD5Helper;
import com.quararex.lib.util.MiscHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCache
{
	/***
	 * 保存后台应答的信息
	 * 
	 *
	 * @param ctx 当前上下文
	 * @param strUrl  请求的URL
	 * @param strResponse  HTTP请求的应答
	 * @return  true/false  成功/失败
	 */
	public static boolean saveToCache(Context ctx, String strUrl, String strResponse) {
		boolean bRet = false;
		
		String strSavePath = LibSettings.getResponsePath(ctx);
		File fileSave = new File(strSavePath);
		if (!fileSave.exists()) {
			// Only the parent is created here; the mkdir below creates the response directory
			// itself.
			if (!fileSave.getParentFile().exists() && !fileSave.getParentFile().mkdirs()) {
				return bRet;
			}
		}
		fileSave.mkdir();
		
		String strMD5Url = MD5Helper.getStringMD5(strUrl);
		// The digest is appended with no separator, so getResponsePath is expected to end with
		// one.
		strSavePath = strSavePath + strMD5Url + ".txt";
		fileSave = new File(strSavePath);
		
		try {
			// An existing cache file is kept as it is and still reported as success, so a newer
			// response for the same URL does not replace it.
			if (!fileSave.exists()) {
				fileSave.createNewFile();
				
				OutputStream out = new FileOutputStream(strSavePath);
				
				InputStream is = MiscHelper.String2InputStream(strResponse);
				
			    byte buf[] = new byte[1024];
			    int numread = 0;
			    while ((numread = is.read(buf)) > 0) {
			    	out.write(buf, 0, numread);
			    }
			    
			    is.close();
			    out.close();
			}
			
			bRet = true;
		} catch (IOException ex) {
				
		}
		
		return bRet; 
	}
	
	/***
	 * 获取从后台应答的信息
	 * 
	 *
	 * @param ctx 当前上下文
	 * @param strUrl  请求的URL
	 * @return  HTTP请求的应答
	 */
	public static String getFromCache(Context ctx, String strUrl) {
		String strRet = null;
		
		String strSavePath = LibSettings.getResponsePath(ctx);
		String strMD5Url = MD5Helper.getStringMD5(strUrl);
		strSavePath = strSavePath + strMD5Url + ".txt";
		File fileSave = new File(strSavePath);
		
		if (fileSave.exists()) {
			try {
				InputStream is = new FileInputStream(strSavePath);
				
				strRet = MiscHelper.inputStream2String(is);
				
				is.close();
			} catch (IOException ex) {
					
			}
		}
		
		return strRet;
	}
}
