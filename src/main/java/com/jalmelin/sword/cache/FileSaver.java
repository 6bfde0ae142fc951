/*
 * Writes a byte array to a file path when run, creating any missing parent directories first, so
 * the write can run on a background thread.
 */
package com.jalmelin.sword.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地磁盘持久化存储类,用于异步线程存储数据.
 */
public class FileSaver implements Runnable{
	private String path;
	private byte[] bytes;
	
	/**
	 *
	 * @param path 磁盘路径
	 * @param bytes 保存内容
	 */
	public FileSaver(String path, byte[] bytes) {
		this.path = path;
		this.bytes = bytes;
	}
	@Override
	public void run() {
		FileOutputStream out = null;
		try {
			File file = new File(this.path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(this.path);
			out.write(bytes);
			out.flush();
		} catch (FileNotFoundException e) {
			// Errors are printed and swallowed, so no IOException reaches the thread that runs
			// this.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				// Runs whether or not the write succeeded, so the stream is released in both
				// cases.
				if(out!=null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

}
