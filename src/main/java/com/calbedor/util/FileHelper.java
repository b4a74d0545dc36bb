/*
 * Static helpers for reading and writing whole files in a given encoding, deleting single files
 * and directory trees, and creating directories. It also splits paths or URLs on '/' into name,
 * directory and extension. The read and write methods close their stream in finally and pass
 * exceptions on to the caller.
 */
package com.calbedor.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具类
 */
public class FileHelper {
	public static boolean fileExists(String _filePath) {
		// A path that StringHelper.isEmpty rejects reports false without touching the file system.
		if (StringHelper.isEmpty(_filePath)) {
			return false;
		}
		return new File(_filePath).exists();
	}

	/**
	 * 按指定编码读取整个文件内容
	 */
	public static String readFile(String _filePath, String _encoding) throws Exception {
		InputStream in = new FileInputStream(_filePath);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// All bytes are collected before decoding, so a multi-byte character split across two
			// 4096-byte reads still decodes correctly.
			byte[] buff = new byte[4096];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			return new String(out.toByteArray(), _encoding);
		} finally {
			in.close();
		}
	}

	/**
	 * 按指定编码写文件，上级目录不存在时自动创建
	 */
	public static void writeFile(String _filePath, String _content, String _encoding) throws Exception {
		File parentFile = new File(_filePath).getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			// The mkdirs result is not checked; if the directory still cannot be created, the
			// FileOutputStream below throws, and it otherwise replaces any existing content.
			parentFile.mkdirs();
		}
		OutputStream out = new FileOutputStream(_filePath);
		try {
			out.write(StringHelper.showNull(_content, "").getBytes(_encoding));
		} finally {
			out.close();
		}
	}

	public static boolean deleteFile(String _filePath) {
		return new File(_filePath).delete();
	}

	/**
	 * 删除目录及其下所有文件
	 */
	public static boolean deleteDir(File _dir) {
		File[] files = _dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					// Children are removed first because a directory must be empty before it can
					// be deleted; the return value reflects only the top directory.
					deleteDir(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return _dir.delete();
	}

	/**
	 * 创建目录
	 * @param _bCreateParent 是否同时创建不存在的上级目录
	 */
	public static boolean makeDir(String _dirPath, boolean _bCreateParent) {
		File dir = new File(_dirPath);
		return _bCreateParent ? dir.mkdirs() : dir.mkdir();
	}

	/**
	 * 从路径或url中提取文件名
	 */
	public static String extractFileName(String _filePath) {
		return extractFileName(_filePath, "/");
	}

	public static String extractFileName(String _filePath, String _separator) {
		// With no separator, lastIndexOf gives -1, so the whole string is returned: "a/b/c.txt"
		// gives "c.txt", and "c.txt" stays "c.txt".
		return _filePath.substring(_filePath.lastIndexOf(_separator) + 1);
	}

	/**
	 * 提取文件所在目录（不含最后的分隔符）
	 */
	public static String extractFilePath(String _filePath) {
		int nPos = _filePath.lastIndexOf('/');
		// "a/b/c.txt" gives "a/b", while a bare name gives "".
		return nPos < 0 ? "" : _filePath.substring(0, nPos);
	}

	/**
	 * 提取文件扩展名（不含"."），没有扩展名时返回""
	 */
	public static String extractFileExt(String _filePath) {
		// Taking the file name first ignores dots in directory names: "v1.2/readme" gives "", and
		// "a.tar.gz" gives "gz".
		String sFileName = extractFileName(_filePath);
		int nPos = sFileName.lastIndexOf('.');
		return nPos < 0 ? "" : sFileName.substring(nPos + 1);
	}
}
