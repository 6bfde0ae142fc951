package com.privolor.android.controller.utils;

import android.util.Base64;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads to the Qiniu store. The upload token is signed here with the access/secret key from the
 * native config, for the bucket and key of each upload. With the system property wave.server set
 * the uploads go to that host instead of Qiniu's.
 */
public class UploaderAvatar {

	private static String accessKey;
	private static String secretKey;

	/**
	 * 由native配置初始化七牛的ak, sk
	 */
	public static void initData(String ak, String sk) {
		accessKey = ak;
		secretKey = sk;
	}

	/**
	 * 上传本地文件
	 */
	public static void upload(String filePath, String key, String bucket, UpCompletionHandler handler, UploadOptions options) {
		getUploadManager().put(filePath, key, getToken(bucket, key), handler, options);
	}

	/**
	 * 上传数据
	 */
	public static void upload(byte[] data, String key, String bucket, UpCompletionHandler handler) {
		getUploadManager().put(data, key, getToken(bucket, key), handler, null);
	}

	private static UploadManager getUploadManager() {
		String server = System.getProperty("wave.server");
		if (server == null || server.length() == 0) {
			return new UploadManager();
		}
		// 本地服务器: 不用七牛的dns; 文件都用表单上传, 分块上传的mkfile地址会丢掉端口
		ServiceAddress address = new ServiceAddress(server + "/");
		Configuration config = new Configuration.Builder()
				.zone(new Zone(address, address))
				.dns(null)
				.putThreshhold(Integer.MAX_VALUE)
				.build();
		return new UploadManager(config);
	}

	/**
	 * 上传凭证: ak:urlsafe_base64(hmac_sha1(sk, encodedPolicy)):encodedPolicy
	 */
	private static String getToken(String bucket, String key) {
		long deadline = System.currentTimeMillis() / 1000 + 3600;
		String policy = "{\"scope\":\"" + bucket + ":" + key + "\",\"deadline\":" + deadline + "}";
		try {
			String encodedPolicy = Base64.encodeToString(policy.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA1"));
			byte[] sign = mac.doFinal(encodedPolicy.getBytes("UTF-8"));
			return accessKey + ":" + Base64.encodeToString(sign, Base64.URL_SAFE | Base64.NO_WRAP) + ":" + encodedPolicy;
		} catch (Exception e) {
			return null;
		}
	}
}
