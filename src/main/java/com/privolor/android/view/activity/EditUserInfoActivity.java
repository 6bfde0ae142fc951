/*
 * Shows the profile held in the inherited user object (avatar, nickname, sex, signature, birthday,
 * orientation, marital status, child and child's birthday) and edits it one field at a time.
 * onCreate must call initView before initListener, because initListener attaches callbacks to the
 * two birthday dialogs that initView creates. Choice fields open a bottom sheet stored in the
 * shared dialog field. Nickname and signature are edited in child activities whose results come
 * back through onActivityResult. Avatar pictures are compressed, hashed and uploaded by
 * saveAvatar. Every change ends in editInfoPort, which posts a type/value pair and, on success,
 * copies the value into user, preferences and the application's user.
 */
package com.privolor.android.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.privolor.android.controller.utils.SpUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.UploaderAvatar;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.view.ChangeBirthDialog;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个人资料
 */
public class EditUserInfoActivity extends BaseActivity {

	private RelativeLayout rl_head;
	private LoadingView rl_loading;
	private RelativeLayout rl_nickname;
	private RelativeLayout rl_sex;
	private RelativeLayout rl_signature;
	private RelativeLayout rl_birthday;
	private RelativeLayout rl_sex_orientation;
	private RelativeLayout rl_ismarry;
	private RelativeLayout rl_baby;
	private RelativeLayout rl_baby_birthday;
	private RelativeLayout rl_set_catgory;
	/**
	 * Created in initView. initListener gives it a listener that sends type "5", so it must exist
	 * before initListener runs; baby_birthdayDialog works the same way with type "11".
	 */
	private ChangeBirthDialog birthdayDialog ;
	private ChangeBirthDialog baby_birthdayDialog ;
	private TextView tv_nickname;
	private TextView tv_sex;
	private TextView tv_signature;
	private TextView tv_birthday;
	private TextView tv_sex_orientation;
	private TextView tv_ismarry;
	private TextView tv_baby;
	private TextView tv_baby_birthday;
	/**
	 * Holds whichever bottom sheet was created last. The option handlers call dismiss on this
	 * field, so they close the sheet currently on screen because each click handler reassigns it
	 * before show().
	 */
	private AlertDialog dialog;
	private CircleImageView civ_head;
	/**
	 * Compressed avatar kept after picking a picture so editInfoPort can put it into civ_head once
	 * the server accepts type "1", without reloading from the returned URL.
	 */
	private Bitmap bitmap;
	/**
	 * Hash of the bitmap field, set in onActivityResult before saveAvatar runs, because saveAvatar
	 * reads it to build the upload key.
	 */
	private String imageMd5;
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on the same four values
	 * to tell camera, gallery, nickname and signature results apart.
	 */
	private final int CAMARE = 1;
	private final int PICTURE = 2;
	private final int EDIT_NICKNAME = 3;
	private final int EDIT_SIGNATURE = 4;
	/**
	 * Avatar URL taken from the server response to a type "1" edit, then copied into user and
	 * preferences.
	 */
	private String avatar_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_userinfo);
		initView();
		initData();
		initListener();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// 头像
		String user_avatar_img = user.user_avatar_img;
		// Each field maps stored codes to labels. Any value outside the known codes, including
		// null, leaves the label blank instead of showing the raw code.
		civ_head.setImageUrl(user_avatar_img);
		tv_nickname.setText(user.user_nickname);// 昵称
		// Sex codes: "0" shows 女 and "1" shows 男; the same codes are sent as type "2" by the sex
		// dialog.
		if ("0".equals(user.user_sex)) {// 性别
			tv_sex.setText("女");
		} else if ("1".equals(user.user_sex)) {
			tv_sex.setText("男");
		}else {
			tv_sex.setText("");
		}
		if(TextUtils.isEmpty(user.user_signature)){// 个性签名
			tv_signature.setText("");
		}else {
			tv_signature.setText(user.user_signature);
		}
		tv_birthday.setText(user.user_birthday);// 出生年月日
		if (!TextUtils.isEmpty(user.user_sexual_orientation)) {
			// Orientation is stored as a sex code and compared with user_sex. Equal codes mean 同性
			// and "2" means 双性. The opposite code means 异性: sex "0" with orientation "1" gives 异性,
			// while sex "0" with orientation "0" gives 同性.
			if (user.user_sexual_orientation.equals(user.user_sex)) {// 性取向
				tv_sex_orientation.setText("同性");
			} else if ("2".equals(user.user_sexual_orientation)) {
				tv_sex_orientation.setText("双性");
			} else if (("0".equals(user.user_sex))
					&& ("1".equals(user.user_sexual_orientation))) {
				tv_sex_orientation.setText("异性");
			} else if (("1".equals(user.user_sex))
					&& ("0".equals(user.user_sexual_orientation))) {
				tv_sex_orientation.setText("异性");
			}else {
				tv_sex_orientation.setText("");
			}
		}else {
			tv_sex_orientation.setText("");
		}
		if ("0".equals(user.user_is_married)) {// 是否已婚 
			tv_ismarry.setText("未婚");
		} else if ("1".equals(user.user_is_married)) {
			tv_ismarry.setText("已婚");
		}else {
			tv_ismarry.setText("");
		}
		if ("0".equals(user.user_is_parent)) {// 是否有宝宝
			tv_baby.setText("无");
		} else if ("1".equals(user.user_is_parent)) {
			tv_baby.setText("有");
			// The child-birthday row is made visible only for "1". For other values it keeps
			// whatever visibility the layout gives it.
			rl_baby_birthday.setVisibility(View.VISIBLE);
		} else {
			tv_baby.setText("");
		}
		// Overwrites the label only when a value exists, so an empty birthday keeps the layout's
		// default text.
		if (!TextUtils.isEmpty(user.user_baby_birthday)) {// 宝宝生日
			tv_baby_birthday.setText(user.user_baby_birthday);
		}
	}

	/**
	 * 初始化点击事件
	 */
	private void initListener() {
		// 设置头像
		rl_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a bottom sheet with two sources for the new avatar; both end in
				// onActivityResult.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseActivity.mActivity);
				View view = View.inflate(BaseActivity.mActivity,
						R.layout.dialog_set_head, null);
				// 拍照选择
				 TextView tv_camera = (TextView) view
						 .findViewById(R.id.tv_camera);
				// 本地选择
				 TextView tv_local = (TextView) view
						 .findViewById(R.id.tv_local);
				tv_camera.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						// The capture intent carries no output location, so the camera returns a
						// small Bitmap in the result extras under "data", which the CAMARE branch
						// reads.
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
						// Restricts the picker to images. The chosen item comes back as a content
						// Uri in the PICTURE branch.
						i.setType("image/*");
						startActivityForResult(i, PICTURE);
						dialog.dismiss();

					}
				});
				builder.setView(view);
				// Stored in the field before show() so the option handlers, which run later,
				// dismiss this instance.
				dialog = builder.create();
				// Pins the sheet to the bottom. After show(), its window width is set to the
				// display width and written back with setAttributes so it spans the screen.
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				WindowManager wManager = BaseActivity.mActivity
						.getWindowManager();
				Display display = wManager.getDefaultDisplay();
				WindowManager.LayoutParams attributes = dialog.getWindow()
						.getAttributes();
				attributes.width = display.getWidth();
				dialog.getWindow().setAttributes(attributes);
			}
		});
		rl_nickname.setOnClickListener(new OnClickListener() {// 设置昵称
			@Override
			public void onClick(View v) {
				// The nickname editor reports success with result code 10. That branch only
				// re-reads user.user_nickname, so the child activity must update user itself.
				EditUserInfoActivity.this.startActivityForResult(new Intent(
						BaseActivity.mActivity, EditNickNameActivity.class),
						EDIT_NICKNAME);
			}
		});

		rl_sex.setOnClickListener(new OnClickListener() {// 性别
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseActivity.mActivity);
				View view = View.inflate(BaseActivity.mActivity,
						R.layout.dialog_edit_info, null);
				TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
				TextView tv_set0 = (TextView) view.findViewById(R.id.tv_set0);
				TextView tv_set1 = (TextView) view.findViewById(R.id.tv_set1);
				tv_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				tv_set0.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends type "2" with the sex code and changes the label at once. user and
						// preferences change only in editInfoPort's success branch.
						editInfoPort("2", "0");
						tv_sex.setText("女");
						dialog.dismiss();
					}
				});
				tv_set1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editInfoPort("2", "1");
						tv_sex.setText("男");
						dialog.dismiss();
					}
				});
				builder.setView(view);
				dialog = builder.create();
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				WindowManager wManager = BaseActivity.mActivity
						.getWindowManager();
				Display display = wManager.getDefaultDisplay();
				WindowManager.LayoutParams attributes = dialog.getWindow()
						.getAttributes();
				attributes.width = display.getWidth();
				dialog.getWindow().setAttributes(attributes);
			}
		});
		rl_signature.setOnClickListener(new OnClickListener() {// 签名
			@Override
			public void onClick(View v) {
				EditUserInfoActivity.this
						.startActivityForResult(new Intent(
								BaseActivity.mActivity,
								EditSignatureActivity.class), EDIT_SIGNATURE);
			}
		});
		rl_birthday.setOnClickListener(new OnClickListener() {// 出生年月日
			@Override
			public void onClick(View v) {
				// Always opens at 1990-1-1, not at the stored birthday.
				birthdayDialog.setDate(1990, 1, 1);
				birthdayDialog.show();
			}
		});
		//出生日期回调
		birthdayDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
			@Override
			public void onClick(String year, String month, String day) {
				// Joins the parts as year-month-day exactly as the dialog passes them, sends the
				// result as type "5" and shows it immediately.
				String birthday = year+"-"+month+"-"+day;
				editInfoPort("5",birthday);//出生日期
				tv_birthday.setText(birthday);
			}
		});
		rl_sex_orientation.setOnClickListener(new OnClickListener() {// 性取向
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseActivity.mActivity);
				View view = View.inflate(BaseActivity.mActivity,
						R.layout.dialog_edit_info, null);
				TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
				TextView tv_set0 = (TextView) view.findViewById(R.id.tv_set0);
				TextView tv_set1 = (TextView) view.findViewById(R.id.tv_set1);
				LinearLayout ll_set3 = (LinearLayout) view.findViewById(R.id.ll_set3);
				TextView tv_set2 = (TextView) view.findViewById(R.id.tv_set2);
				// Reuses the two-option layout, reveals its third row and relabels all three for
				// orientation.
				ll_set3.setVisibility(View.VISIBLE);
				tv_set0.setText("异性");
				tv_set1.setText("同性");
				tv_set2.setText("双性");

				tv_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				tv_set0.setOnClickListener(new OnClickListener() {// 异性
					@Override
					public void onClick(View v) {
						// 异性 is stored as the opposite sex code, e.g. sex "1" sends "0". If
						// user_sex is neither code, no request is sent but the label still
						// changes.
						if ("0".equals(user.user_sex)) {
							editInfoPort("6", "1");
						} else if ("1".equals(user.user_sex)) {
							editInfoPort("6", "0");
						}
						tv_sex_orientation.setText("异性");
						dialog.dismiss();
					}
				});
				tv_set1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {// 同性
						// 同性 sends the user's own sex code, which matches the equality test
						// initData uses to show 同性.
						editInfoPort("6", user.user_sex);
						tv_sex_orientation.setText("同性");
						dialog.dismiss();
					}
				});
				tv_set2.setOnClickListener(new OnClickListener() {// 双性
					@Override
					public void onClick(View v) {
						// 双性 is stored as "2" whatever the user's sex.
						editInfoPort("6", "2");
						tv_sex_orientation.setText("双性");
						dialog.dismiss();
					}
				});
				builder.setView(view);
				dialog = builder.create();
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				WindowManager wManager = BaseActivity.mActivity
						.getWindowManager();
				Display display = wManager.getDefaultDisplay();
				WindowManager.LayoutParams attributes = dialog.getWindow()
						.getAttributes();
				attributes.width = display.getWidth();
				dialog.getWindow().setAttributes(attributes);

			}
		});
		rl_ismarry.setOnClickListener(new OnClickListener() {// 是否已婚
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseActivity.mActivity);
				View view = View.inflate(BaseActivity.mActivity,
						R.layout.dialog_edit_info, null);
				TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
				TextView tv_set0 = (TextView) view.findViewById(R.id.tv_set0);
				TextView tv_set1 = (TextView) view.findViewById(R.id.tv_set1);
				// Marital status is type "4": "0" for 未婚 and "1" for 已婚, the codes initData reads
				// back.
				tv_set0.setText("未婚");
				tv_set1.setText("已婚");
				tv_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				tv_set0.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {// 未婚
						editInfoPort("4", "0");
						tv_ismarry.setText("未婚");
						dialog.dismiss();
					}
				});
				tv_set1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {// 已婚
						editInfoPort("4", "1");
						tv_ismarry.setText("已婚");
						dialog.dismiss();
					}
				});
				builder.setView(view);
				dialog = builder.create();
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				WindowManager wManager = BaseActivity.mActivity
						.getWindowManager();
				Display display = wManager.getDefaultDisplay();
				WindowManager.LayoutParams attributes = dialog.getWindow()
						.getAttributes();
				attributes.width = display.getWidth();
				dialog.getWindow().setAttributes(attributes);
			}
		});
		rl_baby.setOnClickListener(new OnClickListener() {// 有没有宝宝
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseActivity.mActivity);
				View view = View.inflate(BaseActivity.mActivity,
						R.layout.dialog_edit_info, null);
				TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
				TextView tv_set0 = (TextView) view.findViewById(R.id.tv_set0);
				TextView tv_set1 = (TextView) view.findViewById(R.id.tv_set1);
				tv_set0.setText("无宝宝");
				tv_set1.setText("有宝宝");
				tv_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				tv_set0.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {// 无
						// Type "3" with "0" also hides the child-birthday row; the "1" handler
						// below shows it again, matching initData.
						editInfoPort("3", "0");
						tv_baby.setText("无");
						rl_baby_birthday.setVisibility(View.GONE);
						dialog.dismiss();
					}
				});
				tv_set1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {// 有
						editInfoPort("3", "1");
						tv_baby.setText("有");
						rl_baby_birthday.setVisibility(View.VISIBLE);
						dialog.dismiss();
					}
				});
				builder.setView(view);
				dialog = builder.create();
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				WindowManager wManager = BaseActivity.mActivity
						.getWindowManager();
				Display display = wManager.getDefaultDisplay();
				WindowManager.LayoutParams attributes = dialog.getWindow()
						.getAttributes();
				attributes.width = display.getWidth();
				dialog.getWindow().setAttributes(attributes);
			}
		});
		rl_baby_birthday.setOnClickListener(new OnClickListener() {// 宝宝出生年月日
			@Override
			public void onClick(View v) {
				// Opens at the same fixed start date as the user's own birthday picker.
				baby_birthdayDialog.setDate(1990, 1, 1);
				baby_birthdayDialog.show();
			}
		});
		//宝宝日期回调
		baby_birthdayDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
			@Override
			public void onClick(String year, String month, String day) {
				String baby_birthday = year+"-"+month+"-"+day;
				// The child's birthday is sent as type "11" in the same year-month-day form.
				editInfoPort("11",baby_birthday);//宝宝生日
				tv_baby_birthday.setText(baby_birthday);
			}
		});
		rl_set_catgory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started without a request code, so nothing on this screen refreshes when it
				// returns.
				startActivity(new Intent(BaseActivity.mActivity,
						MyCategoryEditActivity.class));
			}
		});
	}

	private void initView() {
		TitleView tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		// The loading view carries the avatar-upload text because it is shown only during avatar
		// uploads.
		rl_loading.setText("头像上传中...");
		tv_titleview.setTitle("编辑个人资料");
		tv_titleview.setLeftOnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets result 8 before finishing, the same code onBackPressed sets, so the caller
				// sees one code whichever way the user leaves.
				EditUserInfoActivity.this.setResult(8);
				finish();
				mActivity.finish();
			}
		});
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		civ_head = (CircleImageView) findViewById(R.id.civ_head);
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		rl_signature = (RelativeLayout) findViewById(R.id.rl_signature);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		rl_sex_orientation = (RelativeLayout) findViewById(R.id.rl_sex_orientation);
		tv_sex_orientation = (TextView) findViewById(R.id.tv_sex_orientation);
		rl_ismarry = (RelativeLayout) findViewById(R.id.rl_ismarry);
		tv_ismarry = (TextView) findViewById(R.id.tv_ismarry);
		rl_baby = (RelativeLayout) findViewById(R.id.rl_baby);
		tv_baby = (TextView) findViewById(R.id.tv_baby);
		rl_baby_birthday = (RelativeLayout) findViewById(R.id.rl_baby_birthday);
		tv_baby_birthday = (TextView) findViewById(R.id.tv_baby_birthday);
		// Both birthday pickers are created here so initListener can attach their listeners.
		birthdayDialog = new ChangeBirthDialog(this);
		baby_birthdayDialog = new ChangeBirthDialog(this);
		rl_set_catgory = (RelativeLayout) findViewById(R.id.rl_set_catgory);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAMARE: // 拍照修改头像
			switch (resultCode) {
			case RESULT_OK:
				rl_loading.setVisibility(View.VISIBLE);// 显示进度条
				// Shows the loading view first; it stays up until saveAvatar or editInfoPort
				// reports an outcome. The thumbnail is compressed, and its hash is stored for the
				// upload key.
				Bitmap bp = (Bitmap) data.getExtras().get("data");
				bitmap = CompressPicUtils
						.compressImageMeasure(bp, 1024);
				imageMd5 = MD5Util.getObjMD5(bitmap);
				saveAvatar(bitmap, user.user_id);// 上传头像
				break;

			case RESULT_CANCELED:
				break;
			}
			break;
		case PICTURE:// 本地选取照片
			switch (resultCode) {
			case RESULT_OK:
				rl_loading.setVisibility(View.VISIBLE);// 显示进度条
				// Resolves the picked Uri to a file path, then decodes and compresses from that
				// path. The hash is computed before saveAvatar for the same reason as the camera
				// branch.
				Uri uri = data.getData();
				String path = CompressPicUtils.getImageAbsolutePath(mActivity,
						uri);// 通过uri获取到绝对路径
				bitmap = CompressPicUtils.compressImageMeasure(path);
				if (bitmap == null) {
					rl_loading.setVisibility(View.GONE);
					break;
				}
				imageMd5 = MD5Util.getObjMD5(bitmap);
				saveAvatar(bitmap,user.user_id);// 上传头像
				break;

			case RESULT_CANCELED:
				break;
			}

			break;
		case EDIT_NICKNAME:// 编辑昵称活动
			switch (resultCode) {
			// Result code 10 from the nickname editor triggers a refresh from user; any other code
			// leaves the label unchanged.
			case 10:
				tv_nickname.setText(user.user_nickname);
				break;

			default:
				break;
			}
			break;
		case EDIT_SIGNATURE:// 编辑签名活动
			switch (resultCode) {
			// Result code 12 from the signature editor refreshes the label from user.
			case 12:
				tv_signature.setText(user.user_signature);
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Called after this class's own handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 压缩头像图片并上传，上传成功后提交到个人信息接口
	 * 
	 * @param bitmap
	 * @param user_id
	 */
	public  void saveAvatar(Bitmap bitmap,String user_id) {
		// Compresses the bitmap once more for upload. The hash in imageMd5 was taken from the
		// earlier bitmap, not from this one.
		byte[] bmp = CompressPicUtils.compressImageMass(bitmap, 350,
				5);

		// The key is "avatar/" + user_id + "/" + imageMd5, e.g. user "42" gives
		// "avatar/42/<hash>", so the same picture from the same user maps to the same key.
		UploaderAvatar.upload(bmp, "avatar/" + user_id + "/"
				+ imageMd5, "wave-user",
				new com.qiniu.android.storage.UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject res) {
						// On success the stored key is sent as type "1", and the loading view
						// stays until editInfoPort finishes. On failure it is hidden here with a
						// toast.
						if (info.isOK()) {
							editInfoPort("1", key);
						} else {
							UIUtils.showOnceToast("头像上传失败");
							rl_loading.setVisibility(View.GONE);// 上传不成功，上传进度条隐藏掉
						}
					}
				});
	}
	
	/**
	 * 编辑个人信息接口（POST）
	 * 
	 * @param type 资料类型
	 * @param value 参数值
	 */
	public void editInfoPort(final String type,final String value) {
		// POSTs to "userinfoedit" with the uniqid header. type selects the field: "1" avatar key,
		// "2" sex, "3" child, "4" marital status, "5" birthday, "6" orientation, "11" child's
		// birthday.
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST,
				"userinfoedit", new WaveHttpUtils.NetWorkCallBack() {
					@Override
					public void setRequestParams(RequestParams params) {
						params.setHeader("uniqid", user.uniqid);
						params.addBodyParameter("type", type);
						params.addBodyParameter("value", value);
					}
					@Override
					public void onSuccess(String res) {
						// Local state changes only when the response's error number is 0; any
						// other number takes the toast branch.
						if (JsonUtils.getErrorno(res) == 0) {
							if (type.equals("1")) {
								JSONObject jsonObj;
								try {
									jsonObj = new JSONObject(res);
									// For the avatar, the new URL is read from the response and
									// stored. The local bitmap is shown instead of loading the
									// URL. The finally block hides the loading view even if
									// parsing throws.
									avatar_img = (String) jsonObj.get("user_avatar_img");
									user.user_avatar_img = avatar_img;
									SpUtils.setParam(BaseActivity.mActivity,"user_avatar_img",avatar_img);
									civ_head.setImageBitmap(bitmap);
								} catch (JSONException e1) {
									e1.printStackTrace();
								} finally{
									((LoadingView) rl_loading).setVisibility(View.GONE);// 头像上传结束，隐藏上传进度条
								}
							} else if (type.equals("2")) {
								// For coded fields, only the known codes are copied into user and
								// preferences; other values are sent to the server but not stored
								// locally.
								if ("0".equals(value)) {//性别
									user.user_sex = "0";
									SpUtils.setParam(BaseActivity.mActivity,
											"user_sex", "0");
								} else if ("1".equals(value)) {
									user.user_sex = "1";
									SpUtils.setParam(BaseActivity.mActivity,
											"user_sex", "1");
								}
							} else if (type.equals("3")) {
								if ("0".equals(value)) {//宝宝
									user.user_is_parent = "0";
									SpUtils.setParam(BaseActivity.mActivity,
											"user_is_parent", "0");
								} else if ("1".equals(value)) {
									user.user_is_parent = "1";
									SpUtils.setParam(BaseActivity.mActivity,
											"user_is_parent", "1");
								}
							} else if (type.equals("4")){
								if ("0".equals(value)) {//是否已婚
									user.user_is_married = "0";
									SpUtils.setParam(BaseActivity.mActivity,
											"user_is_married", "0");
								} else if ("1".equals(value)) {
									user.user_is_married = "1";
									SpUtils.setParam(BaseActivity.mActivity,
											"user_is_married", "1");
								}
							} else if (type.equals("5")) {//出生日期
								// Dates are stored as sent, with no parsing.
								user.user_birthday = value;
								SpUtils.setParam(BaseActivity.mActivity,
										"user_birthday", value);
							} else if (type.equals("6")) {
								if ("0".equals(value)) {//性取向
									user.user_sexual_orientation = "0";
									SpUtils.setParam(
											BaseActivity.mActivity,
											"user_sexual_orientation",
											"0");
								} else if ("1".equals(value)) {
									user.user_sexual_orientation = "1";
									SpUtils.setParam(
											BaseActivity.mActivity,
											"user_sexual_orientation",
											"1");
								} else if ("2".equals(value)) {
									user.user_sexual_orientation = "2";
									SpUtils.setParam(
											BaseActivity.mActivity,
											"user_sexual_orientation",
											"2");
								}
							} else if (type.equals("11")) {
								// 保存宝宝生日
								user.user_baby_birthday = value;
								SpUtils.setParam(BaseActivity.mActivity,"user_baby_birthday", value);
							}
						 // Runs after every successful edit, so the application's user matches
						 // this screen's user.
						 WaveApplication.getInstance().setUser(user);//实时更新用户信息
						} else {//请求数据失败
							// Shows the server's message and hides the loading view, which only
							// matters for an avatar edit.
							UIUtils.showToastSafe(JsonUtils.getShowMsg(res));
							((LoadingView) rl_loading).setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						((LoadingView) rl_loading).setVisibility(View.GONE);
						// A network failure hides the loading view and toasts. Labels changed
						// before the request keep their new text.
						UIUtils.showToastSafe("网络异常");
					}
				});
	}
	
	/*
	 * 点击系统返回键时触发的事件
	 */
	@Override
	public void onBackPressed() {
		// Sets result 8 for the caller, the same code the title-bar back button sets.
		setResult(8);
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected boolean Condition() {
		return true;
	}

}
