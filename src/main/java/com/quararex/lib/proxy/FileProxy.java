/*
 * Maps a URL to a local cache file and fills that file on first use. The file sits in a
 * subdirectory named by the first character of the URL's MD5 string, and its name is the full
 * digest plus the URL's extension. getCachedFile downloads through URL.getContent when the file is
 * absent. getInputStream opens the cached file and returns null when the file could not be
 * obtained.
 */
package com.quararex.lib.proxy;

import com.quararex.lib.util.MD5Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/***
 * 代理文件类
 * 
 *
 */
public class FileProxy {
    private String mUrl;
    /**
     * The only constructor always replaces this default, and names are appended to cacheDir
     * directly, so it must end with a separator.
     */
    private String mCacheDir = "/sdcard/snlib/";
    
    public FileProxy(String url, String cacheDir) {
        mUrl = url;
        mCacheDir = cacheDir;
    }
    /***
	  * 根据URL获取本地文件路径.
	  * 根据URL的MD5生成缓存目录下的文件路径
	 */
    private String getCachedFilePath()
    {
    	final String hash = MD5Helper.getStringMD5(mUrl);
    	String hashDir = hash.substring(0, 1);
    	hashDir = mCacheDir + hashDir;
    	File file = new File(hashDir);
    	if (!file.exists())
    		file.mkdirs();
    	// The extension, dot included, comes from the last '.' after the last '/'; otherwise it
    	// is empty.
    	int dotIndex = mUrl.lastIndexOf('.');
    	String fileExt = dotIndex > mUrl.lastIndexOf('/') ? mUrl.substring(dotIndex) : "";
        return hashDir + "/" + hash + fileExt;
    }

    /***
     * 缓存文件
     * @return 文件对象
     */
    public File getCachedFile()
    {
    	File file = new File(getCachedFilePath());
    	if (!file.exists()) {
    		InputStream is = null;
    		if (is == null) {
    			try {
    				// Any failure, including content that is not an InputStream, is caught and
    				// leaves is null, so a File that does not exist is returned.
    				URL url = new URL(mUrl);
    				is = (InputStream)url.getContent();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}		    		
    		if ((is != null) && (!file.exists())) {
	    		try {
	    			file.createNewFile();				    			
				    FileOutputStream fosfrom = new FileOutputStream(file);
				    byte bt[] = new byte[1024];
					int c;
					while ((c = is.read(bt)) > 0) {
				    	  fosfrom.write(bt, 0, c); 
					}
					fosfrom.close();				    			
				    is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
					// A partial file is deleted after a write error, so the next call downloads
					// again instead of finding an incomplete file.
					file.delete();
				}
    		}
    	}
      return file;
    }
    
    /***
     * 获取文件输入流
     * @return 文件输入流对象
     */
    public InputStream getInputStream() {
    	InputStream is = null;
    	File file = getCachedFile();
    	if (file != null && file.exists()) {
    		try {
    			is = new FileInputStream(file);
				} catch (FileNotFoundException e2) {
			}
    	}
    	
        return is;
    }
}
