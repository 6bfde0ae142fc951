/*
 * Lets the user write text, attach up to 9 gallery images shown in a grid, and send them as a
 * Shine. The grid always keeps the image tiles first, followed by an add tile while fewer than 9
 * are chosen. Sending compresses each image on its own thread and passes the bytes to a
 * main-thread Handler, which uploads them. When the number of uploaded URLs equals the number of
 * chosen images, the Shine is returned with result code 10 and the activity finishes.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.CompressPicUtils;
import com.privolor.android.controller.utils.MD5Util;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.UploaderAvatar;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class CreateShineActivity extends BaseActivity {
	private TitleView title;
	private EditText et_content;
	private GridLayout gl_pic;
	private TextView tv_send;
	private LoadingView lv_loading;
	private static final int PICTURE = 0;
	/**
	 * Holds the local paths of chosen images, in the same order as the image tiles in the grid.
	 */
	private List<String> imgs_path = new ArrayList<String>();
	private int item_width;
	private List<String> url_list;
	private Shine shine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_shine);
		initView();
		initData();
		initListener();
	}

	/**
	 * Builds a square tile item_width wide, with a 10dp margin on the left and bottom. initData
	 * must set item_width first.
	 */
	private ImageView createPicView() {
		ImageView img_add = new ImageView(mActivity);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = item_width;
		params.height = item_width;
		img_add.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.setMargins(UIUtils.dip2px(10), 0, 0, UIUtils.dip2px(10));
		img_add.setLayoutParams(params);
		return img_add;
	}
	
	private void initView() {
		title = (TitleView) findViewById(R.id.title);
		et_content = (EditText) findViewById(R.id.et_content);
		gl_pic = (GridLayout) findViewById(R.id.gl_pic);
		tv_send = (TextView) findViewById(R.id.tv_send);
		lv_loading = (LoadingView) findViewById(R.id.lv_loading);
		title.setTitle("创建晒单");
		title.setRightTitle("发送");
	}
	
	private void initData() {
		int width = WaveApplication.device_width;
		// Fits four tiles per row with five 10dp gaps. For example, on a 1080px-wide screen where
		// dip2px(10) is 30, (1080 - 150) / 4 = 232px.
		item_width = (width - UIUtils.dip2px(10) * 5) / 4;
		ImageView addView = createPicView();
		addView.setImageResource(R.drawable.icon_add_shine);
		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the gallery only while fewer than 9 images are chosen.
				if (imgs_path.size() < 9) {
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
					startActivityForResult(i, PICTURE); 
				} 
			}
		});
		gl_pic.addView(addView);
	}
	
	private void initListener() {
		title.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setRightOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String shine_content = et_content.getText().toString()
						.trim();
				if (TextUtils.isEmpty(shine_content)) {
					UIUtils.showOnceToast("请输入内容");
					return;
				}
				// Text and at least one image are both required before anything is built or
				// uploaded.
				if (imgs_path == null || imgs_path.size() == 0) {
					UIUtils.showOnceToast("请添加图片");
					return;
				}
				shine = new Shine();
				shine.type_id = 4;
				shine.user_avatar_img = user.user_avatar_img;
				shine.user_id = user.user_id;
				shine.user_nickname = user.user_nickname;
				lv_loading.setVisibility(View.VISIBLE);
				shine.shine_description = shine_content;
				if (imgs_path != null && imgs_path.size() > 0) {
					shine.shine_imgs = imgs_path;
					// url_list is recreated on every send, so the completion count starts again
					// from zero.
					url_list = new ArrayList<String>();
					for (int i = 0; i < imgs_path.size(); i++) {
						String path = imgs_path.get(i);
						doInBackgroundCompress(path);
					}
				} 
			}
		});
	}
	
	/**
	 * Pairs the compressed bytes with their local path in a one-entry map, so the handler can name
	 * the upload after the path.
	 */
	private void doInBackgroundCompress(final String path) {
		new Thread() {
			public void run() {
				byte[] byt = CompressPicUtils.compressImage(path, 350, 5);
				Message msg = new Message();
				HashMap<String, byte[]> map = new HashMap<String, byte[]>();
				map.put(path, byt);
				msg.obj = map;
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * Created on the main thread when the activity is constructed, so handleMessage and the upload
	 * start run there even though compression ran on worker threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			HashMap<String, byte[]> map = (HashMap<String, byte[]>) msg.obj;
			Set<String> keySet = map.keySet();
			Iterator<String> iterator = keySet.iterator();
			if (iterator.hasNext()) {
				final String key = iterator.next();
				byte[] bs = map.get(key);
				// The upload name combines the user id with an MD5 hash of the local path.
				UploaderAvatar.upload(bs, "shine/"+user.user_id+"/"
						+MD5Util.getMD5Password(key), "wave-shine", new UpCompletionHandler() {

							@Override
							public void complete(String key, ResponseInfo info,
									JSONObject response) {
								if (!info.isOK()) {
									lv_loading.setVisibility(View.GONE);
									UIUtils.showOnceToast("图片上传失败");
									return;
								}
								String url = WaveApplication.local("http://shine-cdn.example/")
										+ key;
								// URLs are appended as uploads complete, so their order follows
								// completion order, not the order of imgs_path.
								url_list.add(url);
								// once every picture is uploaded, hand the shine back to the caller
								if(url_list.size() == imgs_path.size()){
									shine.url_list=url_list;
									shine.user_id=user.user_id;
									shine.user_avatar_img=user.user_avatar_img;
									shine.user_nickname=user.user_nickname;
									Intent data = new Intent();
									data.putExtra("shine", shine);
									setResult(10, data);
									finish();
								}
							}
						});
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A null result, such as a cancelled pick, returns without calling super.
		case PICTURE: 
			if (data != null) {
				Uri uri = data.getData();
				String path = CompressPicUtils.getImageAbsolutePath(mActivity, uri);
				Bitmap bitmap = CompressPicUtils.compressImageMeasure(path);
				if (bitmap != null) {
					ImageView picView = createPicView();
					picView.setTag(path);
					picView.setImageBitmap(bitmap);
					picView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// At 9 images the add tile has been removed, so it is put back at the
							// end before this image is removed.
							if(imgs_path.size()==9){
								ImageView addView = createPicView();
								addView.setImageResource(R.drawable.icon_add_shine);
								addView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (imgs_path.size() < 9) {
											Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
											startActivityForResult(i, PICTURE); 
										} 
									}
								});
								gl_pic.addView(addView, gl_pic.getChildCount());
							}
							// Removes the first matching path and the tile that was tapped, so the
							// path list and the tiles stay in the same order.
							imgs_path.remove((String)v.getTag());
							gl_pic.removeView(v);
						}
					});
					// Inserting at the current image count places the new tile just before the add
					// tile. For example, with 2 images the children are [p0, p1, add], and
					// inserting at 2 gives [p0, p1, p2, add].
					gl_pic.addView(picView, imgs_path.size());
					imgs_path.add(path);
				}
				// the add button is the last child; hide it once the limit is reached
				if (imgs_path.size() == 9) {
					gl_pic.removeViewAt(gl_pic.getChildCount() - 1);
				}
				break;
			} 
			return;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected boolean Condition() {
		return false;
	}
}
