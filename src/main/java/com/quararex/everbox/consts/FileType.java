/*
 * Enumerates the categories an entry can have: no type, directory, back entry, documents, audio,
 * video, pictures, installer packages, archives, HTML and unknown files.
 */
package com.quararex.everbox.consts;

/**
 * 文件类型
 */
public enum FileType {

	TYPE_NONE,
	TYPE_DIR ,
	TYPE_BACK,
	
	/**
	 * 文档类
	 */
	TYPE_FILE_PDF,
	TYPE_FILE_DOC,
	TYPE_FILE_PPT,
	TYPE_FILE_EXCEL,	
	TYPE_FILE_TXT,
	TYPE_FILE_AUDIO,
	TYPE_FILE_VIDEO,
	TYPE_FILE_PICTURE,

	/**
	 * 安装包
	 */
	TYPE_FILE_APK,

	/**
	 * 压缩包
	 */
	TYPE_FILE_ZIP,

	TYPE_FILE_HTML,

	/**
	 * 未知类型文件
	 */
	TYPE_FILE_UNKNOWN
}
