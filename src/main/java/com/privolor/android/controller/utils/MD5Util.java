/*
 * Makes hex MD5 digests of strings and of bitmaps, the bitmap first re-encoded as PNG. A failure
 * inside the digest yields null.
 */
package com.privolor.android.controller.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

public class MD5Util {

	/**
	 * 图片的MD5(PNG字节), 同一张图得到同一个值
	 */
	public static String getObjMD5(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return md5(out.toByteArray());
	}

	/**
	 * 字符串的MD5(UTF-8)
	 */
	public static String getMD5Password(String s) {
		try {
			return md5(s.getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	private static String md5(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns the byte into 0..255 so that %02x prints two lowercase hex digits;
				// for example, -1 gives "ff", and the 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
