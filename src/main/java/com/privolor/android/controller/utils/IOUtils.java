/*
 * Closes a stream quietly, so finally blocks need no try/catch of their own.
 */
package com.privolor.android.controller.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

	/**
	 * 关闭流, null与关闭时的异常都忽略
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
