/*
 * Stand-in for the Qupai SDK's recorder page (no camera; nothing is recorded). The manifest must
 * declare this activity: <activity android:name="com.duanqu.qupai.sdk.android.QupaiRecordActivity"/>.
 * Started for result by QupaiServiceStandIn.showRecordPage, it writes a placeholder video and one
 * thumbnail (a small grey PNG) into a fresh folder under the cache directory
 * (<cacheDir>/qupai/<millis>/video.mp4 and thumbnail.png; the folder holds no other .png) and
 * finishes at once with RESULT_OK and the result Intent:
 *   extra "path"      (String)   the video file path
 *   extra "thumbnail" (String[]) the thumbnail file paths
 * If the files cannot be written it finishes with RESULT_CANCELED.
 */
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QupaiRecordActivity extends Activity {

    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_THUMBNAIL = "thumbnail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(getCacheDir(), "qupai/" + System.currentTimeMillis());
        File video = new File(dir, "video.mp4");
        File thumbnail = new File(dir, "thumbnail.png");
        try {
            if (!dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            FileOutputStream out = new FileOutputStream(video);
            try {
                out.write("placeholder video: nothing was recorded\n".getBytes("UTF-8"));
            } finally {
                out.close();
            }
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            out = new FileOutputStream(thumbnail);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_PATH, video.getPath())
                    .putExtra(EXTRA_THUMBNAIL, new String[]{thumbnail.getPath()}));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
