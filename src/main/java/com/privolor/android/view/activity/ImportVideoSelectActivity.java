/*
 * Lists the .mp4 videos found under the DCIM folder of external storage in a grid and passes a
 * chosen one on to CreateShineVideoActivity. initData scans the folder on a background thread and
 * posts GET_DATA_SUCCESS. The handler then hides the loading view and sets a CoverAdapter that
 * reads the shared video_list, so the grid never reads the list before the scan has filled it.
 * Each cell shows a frame of the video as its cover and its length as mm:ss. Tapping a cell whose
 * cover could be read starts the size check and cover export.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.utils.FileUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.TitleView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ImportVideoSelectActivity extends BaseActivity {

    private TitleView tv_title;
    private LoadingView lv_loadingview;
    private GridView gv_covers;
    private CoverAdapter adapter;
    /**
     * Shared by all cells, but getView puts a new player in it each time and releases that player
     * before returning.
     */
    private MediaPlayer play;
    /**
     * Taken from the intent and passed on unchanged to CreateShineVideoActivity.
     */
    private Goods goods;
    private ArrayList<String> video_list;
    private final int GET_DATA_SUCCESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_video);
        goods = (Goods) getIntent().getSerializableExtra("goods");
        initView();
        initData();
    }

    private void initView() {
        lv_loadingview = (LoadingView) findViewById(R.id.lv_loadingview);
        // The loading view stays visible until the scan's message arrives.
        lv_loadingview.setVisibility(View.VISIBLE);
        gv_covers = (GridView) findViewById(R.id.gv_covers);
        gv_covers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        tv_title = (TitleView) findViewById(R.id.tv_titleview);
        tv_title.setTitle("选择视频");
        tv_title.setLeftOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    private void initData() {
        // The empty list is handed to FileUtils.doSearch, and the list it returns replaces this
        // field.
        video_list = new ArrayList<>();
        new Thread() {
            public void run() {
                // The folder scan runs off the main thread; video_list is only read by the
                // adapter, which is created after the message below.
                video_list = FileUtils.doSearch(video_list,
                        Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/DCIM",
                        ".mp4");
                // Sent after the assignment, so the handler sees the finished list.
                handler.sendEmptyMessage(GET_DATA_SUCCESS);
            }
        }.start();
    }

    /**
     * A field initializer, so the Handler uses the main looper and can set the adapter and views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    lv_loadingview.setVisibility(View.GONE);
                    adapter = new CoverAdapter();
                    gv_covers.setAdapter(adapter);
                    break;

                default:
                    break;
            }
        }
    };

    class CoverAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes straight from the scanned list; the adapter keeps no copy.
            return video_list.size();
        }

        @Override
        public String getItem(int position) {
            return video_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells reuse their ViewHolder from the view tag, so the findViewById lookups
            // only run for newly inflated cells.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.item_loacl_video, null);
                holder.iv_video_cover = (ImageView) convertView.findViewById(R.id.iv_video_cover);
                holder.tv_video_time = (TextView) convertView.findViewById(R.id.tv_video_time);
                holder.fl_root = (FrameLayout) convertView.findViewById(R.id.fl_root);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cover frame is read on every bind, on the main thread.
            Bitmap video_cover = UIUtils.getOneBitmapsFromVideo(video_list.get(position));
            // flag is true when no frame could be read; taps on such a cell do nothing.
            boolean flag = false;
            if (video_cover != null) {
                flag = false;
                holder.iv_video_cover.setImageBitmap(video_cover);
            } else {
                flag = true;
                holder.iv_video_cover.setImageResource(R.drawable.bg_1);
            }
            // Each bind prepares a player synchronously just to read the video's length.
            play = new MediaPlayer();
            try {
                play.setDataSource(video_list.get(position));
                play.prepare();
                // The millisecond duration shows as minutes and seconds; for example, 125000 ms
                // shows as 02:05.
                int seconds = play.getDuration() / 1000;
                holder.tv_video_time.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            } catch (Exception e) {
                // A file the player cannot open or prepare gets a blank time.
                holder.tv_video_time.setText("");
                e.printStackTrace();
            } finally {
                // the player is only used to read the duration
                play.release();
            }
            // The path and flag are stored on the cell's root view. The click listener reads them
            // from the tapped view, so a recycled cell always acts on the video it now shows.
            holder.fl_root.setTag(video_list.get(position));
            holder.fl_root.setTag(R.id.tag_second, flag);
            holder.fl_root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final String path = (String) v.getTag();
                    boolean flag = (Boolean) v.getTag(R.id.tag_second);
                    if (!flag) {
                        File file = new File(path);
                        if (file.exists()) {
                            try {
                                FileInputStream fis = new FileInputStream(file);
                                // available() is divided by 1048576 (bytes per MiB) with integer
                                // division. A 105 MiB file gives 105 and is refused; a 100.9 MiB
                                // file gives 100 and goes on.
                                if (fis.available() / 1048576 > 100) {
                                    UIUtils.showOnceToast("视频太大,无法上传");
                                } else {
                                    // The loading view is shown again with new text while the
                                    // cover is written.
                                    lv_loadingview.setVisibility(View.VISIBLE);
                                    lv_loadingview.setText("压缩中……");
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // No video codec is at hand: the chosen video goes on as it
                                            // is, with a frame of it as its cover, as a recorded one does.
                                            final File thum = new File(getCacheDir(), UIUtils.getkey() + ".jpg");
                                            try {
                                                FileOutputStream out = new FileOutputStream(thum);
                                                // A failure while writing the cover is only logged;
                                                // the next screen is still opened with thum's path.
                                                UIUtils.getOneBitmapsFromVideo(path).compress(Bitmap.CompressFormat.JPEG, 100, out);
                                                out.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Hiding the loading view and starting the next
                                            // activity must happen on the main thread.
                                            UIUtils.runInMainThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    lv_loadingview.setVisibility(View.GONE);
                                                    Intent intent = new Intent(mActivity, CreateShineVideoActivity.class);
                                                    intent.putExtra("video_path", path);
                                                    intent.putExtra("thumArray", new String[]{thum.getAbsolutePath()});
                                                    intent.putExtra("key", UIUtils.getkey());
                                                    intent.putExtra("goods", goods);
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    }.start();
                                }
                                // The stream is only used for the size check and is closed on both
                                // branches; the background thread does not read it.
                                fis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Caches the three views of one grid cell so that a recycled cell skips the lookups.
     */
    class ViewHolder {
        public FrameLayout fl_root;
        public ImageView iv_video_cover;
        public TextView tv_video_time;
    }

    /**
     * 是否登录条件
     */
    @Override
    protected boolean Condition() {
        return false;
    }

}
