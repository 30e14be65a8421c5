package com.dorvitra.yuewangmusic.util;

import java.io.File;

/**
 * 本地文件（下载的歌曲）
 */
public class FileUtil {

	/**
	 * 目录下的文件，目录不存在时为null
	 */
	public static File[] getListFile(String dir) {
		return new File(dir).listFiles();
	}

	/**
	 * 目录下的文件个数
	 */
	public static int getFiles(String dir) {
		File[] files = getListFile(dir);
		return files == null ? 0 : files.length;
	}
}
