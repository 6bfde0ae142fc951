/*
 * Lets the user pick a cover from a horizontal cover flow. Every .png in the folder that holds the
 * first "thumArray" path becomes an item, and the current choice is previewed in iv_cover.
 * Pressing the select text returns result code 5 with the chosen file's path under "coverPath" and
 * closes the screen. initView must run before initData, because initData sets the adapter and the
 * selection on the views bound there.
 */
package com.privolor.android.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.privolor.android.app.R;
import com.privolor.android.controller.utils.CompressPicUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.base.BaseActivity;

import java.io.File;
import java.io.FileFilter;

public class ShineChooseCoverActivity extends BaseActivity {

	private String[] thumArray;

	private FancyCoverFlow fancyCoverFlow;

	private TextView tv_selected;
	private String coversPath;
	private File[] coverFiles;
	private ImageView iv_cover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selet_cover);
		
		getIntent().getStringExtra("key");
		thumArray = getIntent().getStringArrayExtra("thumArray");
		
		// Requires thumArray to have at least one entry; only its parent folder is used, never the
		// listed paths themselves.
		coversPath = new File(thumArray[0]).getParentFile().getAbsolutePath().toString();
		
		initView();
		initData();
	}

	private void initView() {

		tv_selected = (TextView) findViewById(R.id.tv_selected);
		tv_selected.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected position indexes coverFiles directly, because the adapter exposes
				// coverFiles one item per file.
				setResult(5, new Intent().putExtra("coverPath", coverFiles[fancyCoverFlow.getSelectedItemPosition()].getPath()));
				mActivity.finish();
			}
		});
		
		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fcf_cover);
		iv_cover = (ImageView) findViewById(R.id.iv_cover);
		
		// Unselected covers are dimmed to 60% alpha and fully desaturated, but they keep full size
		// and get no rotation.
		fancyCoverFlow.setUnselectedAlpha(0.6f);
		fancyCoverFlow.setUnselectedSaturation(0.0f);
		fancyCoverFlow.setUnselectedScale(1.0f);
		fancyCoverFlow.setSpacing(UIUtils.dip2px(2));
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(0.0f);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
		fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each selection change decodes the file again through CompressPicUtils; it does
				// not reuse the bitmap shown in the strip.
				iv_cover.setImageBitmap(CompressPicUtils.compressImageMeasure(coverFiles[position].getPath()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	@SuppressLint("ResourceAsColor")
	private void initData() {

		File file = new File(coversPath);
		// Only names ending in ".png" are kept, and File.listFiles guarantees no order, so item
		// order follows the file system.
		coverFiles = file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {

				return pathname.getName().endsWith(".png");
			}
		});

		CoverAdapter adapter = new CoverAdapter();
		fancyCoverFlow.setAdapter(adapter);
		// With three or more covers, the second one (index 1) is preselected and previewed; with
		// one or two covers, nothing is preselected here.
		if (coverFiles.length > 2) {
			
			fancyCoverFlow.setSelection(1);
			iv_cover.setImageBitmap(CompressPicUtils.compressImageMeasure(coverFiles[1].getPath()));
		}
	}

	@Override
	protected boolean Condition() {
		return false;
	}

	class CoverAdapter extends FancyCoverFlowAdapter {
		@Override
		public int getCount() {
			return coverFiles.length;
		}

		@Override
		public File getItem(int position) {
			return coverFiles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getCoverFlowItem(int position, View reusableView,
				ViewGroup parent) {
			// A recycled view keeps its layout and only gets a new bitmap; a new view is sized
			// 80×80 dp, converted to pixels through UIUtils.dip2px.
			ImageView imageView = null;

			if (reusableView != null) {
				imageView = (ImageView) reusableView;
			} else {
				imageView = new ImageView(mActivity);
				Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
						UIUtils.dip2px(80), UIUtils.dip2px(80));
				imageView.setLayoutParams(layoutParams);
			}
			imageView.setImageBitmap(CompressPicUtils.compressImageMeasure(coverFiles[position].getPath()));
			return imageView;
		}
	}

}
