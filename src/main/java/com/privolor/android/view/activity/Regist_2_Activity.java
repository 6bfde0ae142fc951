/*
 * Second registration step: the user picks an avatar from the camera or gallery and enters a
 * nickname. The next button is styled active and proceeds only when both are set. Pressing next
 * first posts the nickname to the usercheck endpoint, and only an errorno of 0 from that check
 * triggers saveAvatar, which compresses the bitmap and uploads it under a key built from the user
 * id and the image MD5. On upload success, that key and the nickname are written onto the shared
 * user and published to WaveApplication before Regist_3_Activity starts. The bitmap and imageMd5
 * fields are set together in onActivityResult and read later by the upload.
 */
package com.privolor.android.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.CompressPicUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.MD5Util;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.UploaderAvatar;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.LoadingView;

import org.json.JSONObject;

public class Regist_2_Activity extends BaseLoginRegistActivity {

	private CircleImageView civ_head;
	/**
	 * Selected avatar after compression; it stays null until an image result arrives, and while
	 * null it blocks the next button and keeps the inactive style.
	 */
	private Bitmap bitmap;
	/**
	 * Picker dialog from the latest avatar tap; it is reassigned on every tap and dismissed by its
	 * own camera and gallery handlers.
	 */
	private AlertDialog dialog;
	/**
	 * Request codes that onActivityResult uses to tell a camera capture (1) from a gallery pick
	 * (2).
	 */
	private final int CAMARE = 1;
	private final int PICTURE = 2;
	private EditText et_nickname;
	private TextView tv_next;
	private ImageView iv_left_back;
	/**
	 * Trimmed nickname text, rewritten by the next button and by every text change, and read again
	 * when the upload completes.
	 */
	private String nickname;
	private LoadingView rl_loading;
	private FrameLayout fl_head;
	/**
	 * MD5 of the current bitmap, used as the last segment of the upload key, so a new picture
	 * yields a new key.
	 */
	private String imageMd5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the user from the saved bundle only when the inherited user is missing or has
		// no id, then republishes it to WaveApplication; saveAvatar later needs user.user_id.
		if((user==null||TextUtils.isEmpty(user.user_id))){
			if (savedInstanceState!=null) {
				user=(User) savedInstanceState.getSerializable("user");
				WaveApplication.getInstance().setUser(user);
			}
		}
		setContentView(R.layout.activity_regist_2);
		initView();
		initListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The stored value comes from WaveApplication.getUser_2 rather than the user field;
		// onCreate reads it back under the same "user" key.
		outState.putSerializable("user", WaveApplication.getInstance().getUser_2());
		super.onSaveInstanceState(outState);
	}
	
	private void initView() {
		civ_head = (CircleImageView) findViewById(R.id.civ_head);
		iv_left_back = (ImageView) findViewById(R.id.iv_left_back);
		fl_head = (FrameLayout) findViewById(R.id.fl_head);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		tv_next = (TextView) findViewById(R.id.tv_next);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
	}

	private void initListener() {
		iv_left_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WaveApplication.pullActivity(mActivity);
				mActivity.finish();
			}
		});

		fl_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a fresh dialog on each tap, offering camera capture or a gallery pick.
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				View view = View.inflate(mActivity, R.layout.dialog_set_head,
						null);
				TextView tv_camera = (TextView) view
						.findViewById(R.id.tv_camera);
				TextView tv_local = (TextView) view.findViewById(R.id.tv_local);

				tv_camera.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// With no output extra, the camera returns its picture in the result
						// extras, which the CAMARE branch reads as "data".
						Intent intent = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						startActivityForResult(intent, CAMARE);
						dialog.dismiss();
					}
				});
				tv_local.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(
								Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, PICTURE);
						dialog.dismiss();
					}
				});
				builder.setView(view);
				// The dialog field is assigned before show, so the option handlers dismiss this
				// dialog and not an earlier one.
				dialog = builder.create();
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				WindowManager wManager = mActivity.getWindowManager();
				Display display = wManager.getDefaultDisplay();
				// The window is widened to the full display width after show(), and anchored at
				// the bottom by the gravity set above.
				WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
				attributes.width = display.getWidth();
				dialog.getWindow().setAttributes(attributes);
			}

			
		});
		tv_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The avatar is checked before the nickname, so with neither set only the avatar
				// prompt appears.
				nickname = et_nickname.getText().toString().trim();
				if (bitmap == null) {
					UIUtils.showToastSafe("请设置头像");
				} else if (TextUtils.isEmpty(nickname)) {
					UIUtils.showToastSafe("请设置昵称");
				} else {
					rl_loading.setVisibility(View.VISIBLE);
					// 验证昵称
					WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "usercheck",
							new WaveHttpUtils.NetWorkCallBack() {
								@Override
								public void setRequestParams(RequestParams params) {
									params.addBodyParameter("check_type", "1");
									params.addBodyParameter("check_value", nickname);
								}

								@Override
								public void onSuccess(String res) {
									int errorno = JsonUtils.getErrorno(res);
									if(errorno==0){
										// Loading is not hidden on this path; saveAvatar's
										// completion handler hides it.
										saveAvatar(bitmap, user.user_id);
									}else {
										rl_loading.setVisibility(View.GONE);
										UIUtils.showToastSafe(JsonUtils.getShowMsg(res));
									}
								}

								@Override
								public void onFailure(HttpException exc,
										String message) {
									rl_loading.setVisibility(View.GONE);
									UIUtils.showToastSafe("网络异常");
								}
							});
				}
			}
		});
		et_nickname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the button style on every edit; this also overwrites the shared
				// nickname field.
				loginColorChange();
			}
		});
	}

	/*改变按钮颜色*/
	private void loginColorChange() {
		// The active style needs both a non-blank trimmed nickname and a bitmap; for example, "  "
		// trims to empty and keeps the black style.
		nickname = et_nickname.getText().toString().trim();
		if (!TextUtils.isEmpty(nickname)&&bitmap!=null) {
			tv_next.setBackgroundResource(R.drawable.select_btn_login_regist_xgc);
		} else {
			tv_next.setBackgroundResource(R.drawable.shap_circle_black);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch, including cancel and unknown request codes, ends in loginColorChange so
		// the button style matches the current bitmap and nickname.
		switch (requestCode) {
			case CAMARE:
				switch (resultCode) {
					// -1 is Activity.RESULT_OK; any other result code leaves the previous bitmap
					// and MD5 in place.
					case -1:
						Bitmap tempBitmap;
						tempBitmap = (Bitmap) data.getExtras().get("data");
						// The MD5 is taken from the compressed bitmap, the same one that is shown
						// and later uploaded.
						bitmap = CompressPicUtils.compressImageMeasure(tempBitmap, 1024);
						imageMd5 = MD5Util.getObjMD5(bitmap);//获取Md5 用作上传七牛服务器时filename的一部分
						civ_head.setImageBitmap(bitmap);
						loginColorChange();
						break;
					default:
						loginColorChange();
						break;
				}
				break;
			case PICTURE:
				switch (resultCode) {
					case -1:
						Uri uri = data.getData();
						// Gallery results arrive as a content Uri, which is resolved to a file
						// path before decoding.
						String path = CompressPicUtils.getImageAbsolutePath(mActivity, uri);
						bitmap = CompressPicUtils.compressImageMeasure(path);
						if (bitmap == null) {
							loginColorChange();
							break;
						}
						imageMd5 = MD5Util.getObjMD5(bitmap);//获取Md5 用作上传七牛服务器时filename的一部分
						civ_head.setImageBitmap(bitmap);
						loginColorChange();
						break;
					default:
						loginColorChange();
						break;
				}
				break;
			default:
				loginColorChange();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
    /**
     * The bitmap parameter shadows the field, but the key uses the imageMd5 field, so both must
     * come from the same onActivityResult.
     */
    public void saveAvatar(Bitmap bitmap, String user_id) {
        byte[] value = CompressPicUtils.compressImageMass(bitmap, 350, 5);

        // For example, user_id "42" and imageMd5 "abc" give the key "avatar/42/abc", the same
        // string stored in user_avatar_img on success.
        UploaderAvatar.upload(value, "avatar/"+user_id+"/"+imageMd5, "wave-user", new UpCompletionHandler() {
	           
        	@Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
        	   // Only on success are the user changed and the next step started; either way the
        	   // loading view is hidden afterwards and this activity stays open.
        	   if(info.isOK()){
        		   user.user_avatar_img="avatar/"+user.user_id+"/"+imageMd5;
        		   user.user_nickname=nickname;
        		   WaveApplication.getInstance().setUser(user);
        		   Intent intent = new Intent(mActivity,Regist_3_Activity.class);
					startActivity(intent);
        	   }else{
        		   UIUtils.showOnceToast("头像上传失败");        		 
        	   }
        	   rl_loading.setVisibility(View.GONE);
           }
        });

    }

	
}
