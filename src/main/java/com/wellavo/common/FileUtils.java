/*
 * Deletes a file or a whole directory tree, and lists a directory's entries sorted by name and
 * filtered by suffix.
 */
package com.wellavo.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileUtils {

	/** 删除文件或整个目录 */
	public static void delFolder(String path) {
		if (path != null) {
			delete(new File(path));
		}
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file, so files go straight to delete, and children
		// are removed first because File.delete can't remove a non-empty directory.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** 目录下名称以 suffix 结尾的子项（"" 为全部），按名称排序 */
	public static ArrayList<File> getMyChildFileNames(String path, String suffix) {
		ArrayList<File> list = new ArrayList<File>();
		String[] names = new File(path).list();
		Arrays.sort(names);
		for (String name : names) {
			if (name.endsWith(suffix)) {
				list.add(new File(path, name));
			}
		}
		return list;
	}
}
