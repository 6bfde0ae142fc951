/*
 * Shows a three-column grid. The first two cells start the camera or the gallery, and the
 * remaining cells are the .png covers found in the folder of the first "thumArray" path. Every
 * route ends the same way: result code 5 with a "coverPath" extra. That path is the tapped cover
 * file, FILE_PATH after a camera shot, or the path resolved from a picked gallery image. onCreate
 * must call initView before initData, since initData configures the RecyclerView that initView
 * binds.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.utils.CompressPicUtils;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.view.DividerGridItemDecoration;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 波圈封面
 *
 */
public class ShineCoverSetActivity extends BaseActivity {

	/**
	 * Fixed file that the camera intent is told to write to; after a successful capture, this path
	 * is returned as it is.
	 */
	private static final String FILE_PATH = "/sdcard/syscamera.jpg";
	private String[] thumArray;
	private List<String> pathList;
	private String coversPath;
	private File[] coverFiles;
	/**
	 * Request codes that onActivityResult switches on to tell a camera result apart from a gallery
	 * pick.
	 */
	private final int CAMARE = 1;
	private final int PICTURE = 2;

	RecyclerView recycler_cover;

	TextView tv_selected;

	ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shine_cover_set);

		
		initView();
		initData();
		initListener();
	}

	private void initView() {
		recycler_cover = (RecyclerView) findViewById(R.id.recycler_cover);
		tv_selected = (TextView) findViewById(R.id.tv_selected);
		iv_back = (ImageView)findViewById(R.id.iv_back);
	}



	private void initData() {

		thumArray = getIntent().getStringArrayExtra("thumArray");
		pathList = new ArrayList<String>();
		for (String path : thumArray) {
			pathList.add(path);
		}
		// Inserting at index 0 twice puts the later insert first, so the list starts with the
		// camera label and then the album label, matching positions 0 and 1 in the adapter and the
		// click handler.
		pathList.add(0, "相册");
		pathList.add(0, "拍照");
		// Cover images come from listing this folder, not from thumArray; pathList only sets the
		// cell count, capped by the covers found, so four paths give up to six cells.
		coversPath = new File(thumArray[0]).getParentFile().getAbsolutePath()
				.toString();

		File file = new File(coversPath);
		coverFiles = file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {

				return pathname.getName().endsWith(".png");
			}
		});

		recycler_cover.setLayoutManager(new GridLayoutManager(mActivity, 3));
		recycler_cover
				.addItemDecoration(new DividerGridItemDecoration(mActivity));
		recycler_cover.setAdapter(new CoverGridAdapter(pathList));

	}

	private void initListener() {

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	@Override
	protected boolean Condition() {
		return true;
	}


	/**
	 * 封面选择界面
	 *
	 */
	class CoverGridAdapter extends RecyclerView.Adapter<CoverViewHolder> {

		private List<String> coverList;
		private LayoutInflater mLayoutInflater;

		public CoverGridAdapter(List<String> list) {
			this.coverList = list;
			mLayoutInflater = mActivity.getLayoutInflater();
		}

		@Override
		public CoverViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return new CoverViewHolder(mLayoutInflater.inflate(
					R.layout.item_cover_image, viewGroup, false));
		}
		@Override
		public void onBindViewHolder(CoverViewHolder coverViewHolder, int position) {

			String item = coverList.get(position);

			// Positions 0 and 1 show the label and icon overlay, and later cells hide it again.
			// The explicit hide matters because holders are recycled across positions.
			if (position < 2) {
				coverViewHolder.tv_cover.setVisibility(View.VISIBLE);
				coverViewHolder.iv_icon.setVisibility(View.VISIBLE);
				coverViewHolder.image_cover.setImageBitmap(null);
				switch (position) {
				case 0:

					coverViewHolder.iv_icon
							.setBackgroundResource(R.drawable.shine_camera_bg);
					break;

				case 1:
					coverViewHolder.iv_icon
							.setBackgroundResource(R.drawable.shine_photo_bg);
					break;

				}
			} else {
				coverViewHolder.tv_cover.setVisibility(View.GONE);
				coverViewHolder.iv_icon.setVisibility(View.GONE);

				// Grid positions are offset by the two action cells, so position 2 shows
				// coverFiles[0] and position 5 shows coverFiles[3].
				coverViewHolder.image_cover
						.setImageBitmap(CompressPicUtils.compressImageMeasure(coverFiles[position - 2]
								.getPath()));
			}
			
		}

		@Override
		public int getItemCount() {
			// A null list gives an empty grid instead of a crash.
			return coverList != null ? Math.min(coverList.size(),
					2 + (coverFiles != null ? coverFiles.length : 0)) : 0;
		}
	}


	class CoverViewHolder extends RecyclerView.ViewHolder {

		ImageView image_cover;
		TextView tv_cover;
		ImageView iv_icon;

		public CoverViewHolder(View itemView) {
			super(itemView);
			image_cover = (ImageView) itemView.findViewById(R.id.image_cover);
			iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
			tv_cover = (TextView) itemView.findViewById(R.id.tv_cover);

			image_cover.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the same offset as onBindViewHolder: 0 is the camera, 1 is the gallery,
					// and n ≥ 2 returns coverFiles[n - 2].
					int position = getPosition();
					if (position < 2) {
						if (position == 0) {
							
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Any earlier capture is deleted first, so the file found at FILE_PATH
							// after RESULT_OK is the new photo written through EXTRA_OUTPUT.
							File file = new File(FILE_PATH);
							if (file.exists()) {
								file.delete();
							}
							Uri uri = Uri.fromFile(file);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				            startActivityForResult(intent, CAMARE);
				            
						} else if (position == 1) {
							Intent pickIntent = new Intent(
									Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							pickIntent.setType("image/*");
							startActivityForResult(pickIntent, PICTURE);
						}
					} else {

						setResult(5, new Intent().putExtra("coverPath",
								coverFiles[position - 2].getPath()));
						mActivity.finish();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any result code other than RESULT_OK, such as a cancelled capture or pick, falls through
		// and leaves this screen open.
		switch (requestCode) {
		case CAMARE:
			switch (resultCode) {
			case RESULT_OK:
				setResult(5, new Intent().putExtra("coverPath",
						FILE_PATH));
				mActivity.finish();
				break;

			default:
				break;
			}
			
			break;
			
		case PICTURE:
			
			switch (resultCode) {
			case RESULT_OK:
				// The picked image's content Uri is turned into a file path through
				// CompressPicUtils before it is returned to the caller.
				Uri uri = data.getData();
				String imgPath = CompressPicUtils.getImageAbsolutePath(mActivity, uri);
				setResult(5, new Intent().putExtra("coverPath",
						imgPath));
				mActivity.finish();
				break;
				
			default:
				break;
			}

			break;

		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		
		
		
	}
}
