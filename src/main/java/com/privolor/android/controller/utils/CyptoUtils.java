package com.privolor.android.controller.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request/response encoding shared with the server: AES/CBC/PKCS5Padding with UTF-8 key and IV
 * strings, Base64 without line breaks. encode uses the sign key/IV, decode the body key/IV.
 */
public class CyptoUtils {

	private static String signKey;
	private static String signIv;
	private static String bodyKey;
	private static String bodyIv;

	/**
	 * 由native配置初始化: 签名的key和iv, 返回数据的key和iv
	 */
	public static void initData(String sign_key, String sign_iv, String body_key, String body_iv) {
		signKey = sign_key;
		signIv = sign_iv;
		bodyKey = body_key;
		bodyIv = body_iv;
	}

	/**
	 * 加密(app_sign)
	 */
	public static String encode(String plain) {
		try {
			Cipher cipher = cipher(Cipher.ENCRYPT_MODE, signKey, signIv);
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 解密返回数据; 已是json时原样返回, 失败时返回原文
	 */
	public static String decode(String body) {
		if (body == null) {
			return null;
		}
		String text = body.trim();
		if (text.startsWith("{") || text.startsWith("[")) {
			return body;
		}
		try {
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, bodyKey, bodyIv);
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return body;
		}
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		return cipher;
	}
}
