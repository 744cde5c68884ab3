/*
 * File helpers: finding an image's file in the image loader's disk cache, an existence check that
 * accepts null, and stream copying.
 */
package com.tortemex.threecomrades.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * 图片加载器磁盘缓存中该url对应的文件路径（文件不一定存在），未缓存时为null
	 */
	public static String getCacheImagePath(String url) {
		// Requires the image loader to be initialized with a disk cache first.
		File file = ImageLoader.getInstance().getDiskCache().get(url);
		return file == null ? null : file.getAbsolutePath();
	}

	public static boolean exsistsFile(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * 复制全部数据，不关闭流
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8 * 1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Flushing here makes sure buffered output is written, even though closing the streams is
		// left to the caller.
		out.flush();
	}
}
