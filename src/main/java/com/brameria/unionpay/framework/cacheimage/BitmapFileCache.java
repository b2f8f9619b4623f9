/*
 * Process-wide singleton that maps image URLs to files under Unionpay/cache on external storage
 * and can delete a file tree. getCacheFile only builds the File object; the caller creates the
 * folder and writes the bytes.
 */
package com.brameria.unionpay.framework.cacheimage;

import android.os.Environment;

import java.io.File;

/**
 * 网络图片的文件缓存，存放在SD卡的 Unionpay/cache 目录
 */
public class BitmapFileCache {

	private static BitmapFileCache bitmapFileCache;

	private BitmapFileCache() {
	}

	public static synchronized BitmapFileCache getInstance() {
		if (bitmapFileCache == null) {
			bitmapFileCache = new BitmapFileCache();
		}
		return bitmapFileCache;
	}

	/**
	 * 获取缓存目录的路径
	 */
	public String getFileCacheDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Unionpay/cache";
	}

	/**
	 * 图片地址对应的缓存文件
	 */
	public File getCacheFile(String url) {
		// The file name is the hex form of url.hashCode(), e.g. a hash of 255 gives ff.img; a null
		// url throws.
		return new File(getFileCacheDirectory(), Integer.toHexString(url.hashCode()) + ".img");
	}

	/**
	 * 递归删除文件或目录
	 */
	public void RecursionDeleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					RecursionDeleteFile(child);
				}
			}
		}
		// Children are deleted first because File.delete fails on a directory that is not empty.
		file.delete();
	}
}
