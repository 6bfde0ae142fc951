/*
 * Sends the app's server requests through xUtils and wraps a few device and SDK helpers. Each
 * request starts from WaveApplication.getParams_2(), lets the caller's NetWorkCallBack add its
 * headers and body, and appends "?tn=json" to the url. The response body goes to onSuccess after
 * CyptoUtils.decode, and quitGroup and loginOut are built on this same path. The other methods
 * read the network type, carrier and contacts, load a url in a WebView, and share a page to
 * WeChat.
 */
package com.privolor.android.controller.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.privolor.android.app.wxapi.WXEntryActivity;
import com.privolor.android.controller.listener.WebViewJSListener;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.db.WaveDBOpenHelper;
import com.privolor.android.model.domain.Contacts;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.User;
import com.privolor.android.view.activity.LoginRegistActivity;

import java.util.HashMap;

/**
 * Requests to the app's server through xUtils, plus small helpers around them (network type,
 * contacts, web view links, WeChat share, quitting a group, signing out).
 */
public class WaveHttpUtils {

	/**
	 * setRequestParams is called synchronously before the request is sent, and onSuccess or
	 * onFailure is called afterwards by xUtils.
	 */
	public interface NetWorkCallBack {
		/**
		 * 添加header和参数
		 */
		void setRequestParams(RequestParams params);

		/**
		 * 解密后的json
		 */
		void onSuccess(String result);

		void onFailure(HttpException exception, String msg);
	}

	/**
	 * 请求主接口: getUri() + action + "?tn=json"
	 */
	public static void sendHttpConnect(HttpRequest.HttpMethod method, String action, NetWorkCallBack callBack) {
		// No separator is added, so the action is appended straight after getUri(); for example,
		// action "logout" gives getUri() + "logout?tn=json".
		send(method, WaveApplication.getUri() + action + "?tn=json", callBack);
	}

	/**
	 * 请求其他主机: baseUrl + action + "?tn=json"
	 */
	public static void sendHttpConnect(HttpRequest.HttpMethod method, String baseUrl, String action, NetWorkCallBack callBack) {
		send(method, WaveApplication.local(baseUrl) + action + "?tn=json", callBack);
	}

	private static void send(HttpRequest.HttpMethod method, String url, final NetWorkCallBack callBack) {
		RequestParams params = WaveApplication.getParams_2();
		// Runs before sending, so anything the callback sets is added on top of the shared
		// parameters.
		callBack.setRequestParams(params);
		JsonUtils.getHttpUtils().send(method, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// decode passes bodies that already start with { or [ through unchanged and
				// returns the raw body when decryption fails, so result may still be text that is
				// not JSON.
				callBack.onSuccess(CyptoUtils.decode(responseInfo.result));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.onFailure(error, msg);
			}
		});
	}

	/**
	 * 网络类型: wifi, 2g, 3g, 4g, none
	 */
	public static String getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Wi-Fi is decided by type before the subtype switch. Every other connected network falls
		// to the mobile subtype, and any subtype not listed, such as UMTS or an unknown one,
		// reports "3g".
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2g";
			default:
				return "3g";
		}
	}

	/**
	 * 运营商名称
	 */
	public static String getMobileType(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getNetworkOperatorName();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 手机通讯录, key为手机号
	 */
	public static HashMap<String, Contacts> getContacts(Activity activity) {
		HashMap<String, Contacts> map = new HashMap<String, Contacts>();
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String mobile = cursor.getString(1);
				if (TextUtils.isEmpty(mobile)) {
					continue;
				}
				// Spaces and dashes are stripped and a leading +86 is dropped, so "+86 12-34"
				// becomes "1234". When contacts share a number, the last one read is kept.
				mobile = mobile.replace(" ", "").replace("-", "");
				if (mobile.startsWith("+86")) {
					mobile = mobile.substring(3);
				}
				Contacts contacts = new Contacts();
				contacts.realname = cursor.getString(0);
				contacts.mobile = mobile;
				map.put(mobile, contacts);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// On a query or read error, the map holds the contacts read before the error.
		return map;
	}

	/**
	 * 网页中的链接在当前网页中打开
	 */
	public static void jsJumpAndroid(Activity activity, WebView view, String url, WebViewJSListener jsListener) {
		view.loadUrl(url);
	}

	/**
	 * 分享网页到微信, scene 0:会话 1:朋友圈
	 */
	public static void setWXContext(WebViewJSListener jsListener, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		// Each field falls back to its default_ counterpart when it is null or empty.
		webpage.webpageUrl = TextUtils.isEmpty(jsListener.url) ? jsListener.default_url : jsListener.url;
		WXEntryActivity.share_url = webpage.webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = TextUtils.isEmpty(jsListener.title) ? jsListener.default_title : jsListener.title;
		msg.description = TextUtils.isEmpty(jsListener.intro) ? jsListener.default_intro : jsListener.intro;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = scene;
		WaveApplication.api.sendReq(req);
	}

	/**
	 * 退出群组; 网络异常发0, 退出失败发-1, 退出成功发200
	 */
	public static void quitGroup(final Group group, final Handler handler) {
		sendHttpConnect(HttpRequest.HttpMethod.POST, "groupquit", new NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", WaveApplication.getName());
				params.addBodyParameter("group_id", group.group_id);
			}

			@Override
			public void onSuccess(String result) {
				// Any non-zero errno counts as failure, and the message is delivered on the
				// handler's thread.
				handler.sendEmptyMessage(JsonUtils.getErrorno(result) != 0 ? -1 : 200);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * 退出登录, 回到登录注册页
	 */
	public static void loginOut(Activity activity) {
		// Read before the session is cleared below. setRequestParams runs inside send, so the
		// header is set before setName(null).
		final String uniqid = WaveApplication.getName();
		sendHttpConnect(HttpRequest.HttpMethod.GET, "logout", new NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams params) {
				if (uniqid != null) {
					params.setHeader("uniqid", uniqid);
				}
			}

			// The reply is ignored either way.
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
			}
		});
		// Local state is wiped right after sending, without waiting for the reply: preferences,
		// the current user (replaced by an empty User, not null), name, sign, database and chat
		// session.
		SpUtils.clearSp(activity);
		WaveApplication.getInstance().setUser(new User());
		WaveApplication.setName(null);
		WaveApplication.setAppSign(null);
		WaveDBOpenHelper.closeDB();
		EMChatManager.getInstance().logout(null);
		// The calling activity is not finished here.
		activity.startActivity(new Intent(activity, LoginRegistActivity.class));
	}
}
