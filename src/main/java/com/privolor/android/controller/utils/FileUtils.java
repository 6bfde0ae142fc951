/*
 * Small file-system and clipboard helpers. Both recursive walks rely on listFiles returning null
 * for plain files and unreadable folders, which ends the recursion there.
 */
package com.privolor.android.controller.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class FileUtils {

	/**
	 * 创建文件夹(包括父目录)
	 */
	public static boolean createDirs(String dir) {
		File file = new File(dir);
		// Any existing path counts as success, whether it is a file or a folder.
		return file.exists() || file.mkdirs();
	}

	/**
	 * 删除文件或整个文件夹
	 */
	public static void deleteAll(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first because a folder can only be deleted once it is empty.
				deleteAll(child);
			}
		}
		file.delete();
	}

	/**
	 * 复制文字到剪贴板
	 */
	public static void copy(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * 在dir下递归查找以suffix结尾的文件, 路径加入list并返回list
	 */
	public static ArrayList<String> doSearch(ArrayList<String> list, String dir, String suffix) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					doSearch(list, file.getAbsolutePath(), suffix);
				} else if (file.getName().toLowerCase().endsWith(suffix)) {
					list.add(file.getAbsolutePath());
				}
			}
		}
		return list;
	}
}
