/*
 * Prepares picked pictures for upload. A gallery Uri is turned into a file path, and the file is
 * decoded at a power-of-two reduced size so its long side is at most 1024 pixels. The bitmap is
 * then re-encoded as JPEG at falling quality until it fits a size budget. compressImage chains the
 * path decode and the quality loop, while the Bitmap overload scales an in-memory image instead.
 */
package com.privolor.android.controller.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

public class CompressPicUtils {

	/**
	 * 图片长边的上限(像素)
	 */
	private static final int MAX_SIDE = 1024;

	/**
	 * 按比例缩小读取图片文件, 长边不超过1024
	 */
	public static Bitmap compressImageMeasure(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the long side fits: a 4000x3000 file gives 4000, then 2000,
		// then 1000 at sample 4. If the bounds decode fails the sizes are -1, the loop never runs
		// and the final decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 缩放图片, 长边不超过maxSize
	 */
	public static Bitmap compressImageMeasure(Bitmap bitmap, int maxSize) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int max = Math.max(width, height);
		if (max <= maxSize) {
			return bitmap;
		}
		// Multiplies before dividing to keep precision and the aspect ratio, so 2000x1500 with
		// maxSize 1024 becomes 1024x768. A bitmap that already fits is returned itself, not a
		// copy.
		return Bitmap.createScaledBitmap(bitmap, width * maxSize / max, height * maxSize / max, true);
	}

	/**
	 * JPEG质量压缩: 从100开始每次降低step, 直到不超过maxKb(KB)
	 */
	public static byte[] compressImageMass(Bitmap bitmap, int maxKb, int step) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Stops once quality would drop to step or below, so the result can still exceed maxKb;
		// with step 10 the last try is quality 10.
		while (out.size() > maxKb * 1024 && quality > step) {
			quality -= step;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/**
	 * 读取图片文件并压缩成上传用的JPEG数据
	 */
	public static byte[] compressImage(String path, int maxKb, int step) {
		Bitmap bitmap = compressImageMeasure(path);
		if (bitmap == null) {
			return null;
		}
		return compressImageMass(bitmap, maxKb, step);
	}

	/**
	 * 相册返回的Uri转成文件路径
	 */
	public static String getImageAbsolutePath(Activity context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String id = DocumentsContract.getDocumentId(uri);
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
						new String[]{id.substring(id.indexOf(':') + 1)});
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Activity context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
