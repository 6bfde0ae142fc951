/*
 * Lets the user publish a recorded video as a shine. onCreate reads the video path, a thumbnail
 * array, an optional Goods and a key from the Intent; the first thumbnail becomes the default
 * cover, and the video loops in a SurfaceView through a MediaPlayer built in surfaceCreated. The
 * cover and the linked goods can be replaced through ShineCoverSetActivity and MyProductActivity,
 * whose results arrive in onActivityResult. Publishing uploads the cover and then the video
 * through UploaderAvatar with "wave-shine", posts both paths to "shineaddvideo", and on success
 * opens CreateShineResultActivity and finishes. The is_issue flag blocks repeat submits and
 * leaving while this runs.
 */
package com.privolor.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.CompressPicUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.UploaderAvatar;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Shine;

import org.json.JSONObject;

/**发布视频晒单页面
 *
 */
public class CreateShineVideoActivity extends BaseActivity implements SurfaceHolder.Callback{

    private ImageView iv_back;
    private TextView tv_save;
    private View v_shadow;
    
    private ImageView iv_cover;
    private ImageView iv_control;
    private SurfaceView sv_video;
    private SurfaceHolder surfaceHolder;
    
    private EditText tv_des;
    private FrameLayout fl_goods_link;
    private ImageView iv_goods_img;
    private TextView tv_issue;
    
    /**
     * video_path feeds both the preview player and the second upload. img_path starts as
     * thumArray[0] and is replaced when a cover is chosen, so the cover upload sends the latest
     * pick.
     */
    private String video_path;
    private String img_path;
    private String des_content;
    private String[] thumArray;
    /**
     * Names both uploaded files, video/<user_id>/<key>.jpg and .mp4, and is passed on to
     * ShineCoverSetActivity.
     */
    private String key;
    private Goods goods;
    /**
     * Set in surfaceCreated from getDuration in milliseconds and sent as whole seconds; it stays 0
     * if preparing the player throws.
     */
    private int video_duration;//视频播放时长
    
    /**
     * Created anew in each surfaceCreated and released in surfaceDestroyed, so it can only be used
     * while the surface exists.
     */
    private MediaPlayer player;
    
    private final int UPDATE_PROGRESS = 1;//视频上传百分比
    
    private final int UPDATE_FAILURE = 2;
    
    /**
     * True from a submitted description until an upload or server step fails or the result screen
     * opens; while set, back and publish taps only show a wait toast.
     */
    private boolean is_issue = false;
    
    /**
     * Built with the no-argument constructor on the activity's thread, so upload callbacks route
     * text changes through messages that land on that thread. UPDATE_PROGRESS carries a whole
     * percent in msg.obj; UPDATE_FAILURE turns the publish button into a retry and hides the
     * shadow.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case UPDATE_PROGRESS:
                tv_issue.setText("视频发布中……"+(Integer)msg.obj+"%");
                break;
            case UPDATE_FAILURE:
                tv_issue.setText("重新发布");
                v_shadow.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        };
    };
    
    /**
     * Request codes for the cover and goods pickers; onActivityResult matches on the result codes
     * SELECT_COVER and SELECT_GOODS instead of these.
     */
    private final int CHOOSE_COVER = 3;
    
    private final int CHOOSE_GOODS = 4;
    
    private final int SELECT_COVER = 5;
    
    private final int SELECT_GOODS = 11;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        video_path = getIntent().getStringExtra("video_path");
        thumArray = getIntent().getStringArrayExtra("thumArray");
        goods = (Goods) getIntent().getSerializableExtra("goods");
        key = getIntent().getStringExtra("key");
        
        setContentView(R.layout.activity_create_video_shine);
        
        initView();
        
        initData();
        
        initListener();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        v_shadow = (View) findViewById(R.id.v_shadow);
        
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        iv_control = (ImageView) findViewById(R.id.iv_control);
        iv_control.setVisibility(View.GONE);
        sv_video = (SurfaceView) findViewById(R.id.sv_video);
        surfaceHolder = sv_video.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFixedSize(WaveApplication.device_height, WaveApplication.device_width);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        tv_des = (EditText) findViewById(R.id.tv_des);
        fl_goods_link = (FrameLayout) findViewById(R.id.fl_goods_link);
        iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);
        tv_issue = (TextView) findViewById(R.id.tv_issue);
        
    }

    private void initData() {
        if (goods != null && !TextUtils.isEmpty(goods.goods_id)) {
            iv_goods_img.setVisibility(View.VISIBLE);
            WaveApplication.getBitmapUtils().display(iv_goods_img, goods.goods_image);
        }else{
            iv_goods_img.setVisibility(View.GONE);
        }
        
        // Requires a non-empty "thumArray" extra; its first entry is the cover shown here and
        // uploaded if no other is chosen.
        img_path = thumArray[0];
        
        iv_cover.setImageBitmap(CompressPicUtils.compressImageMeasure(img_path));
    }

    private void initListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (is_issue) {
                    UIUtils.showOnceToast("正在上传,请等待……");
                }else{
                    mActivity.finish();
                }
            }
        });
        
        tv_save.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    UIUtils.showOnceToast("视频已保存到本地");
                }
            });
        
        // Tapping the video only pauses it and shows the play control; resuming happens through
        // iv_control.
        sv_video.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                    iv_control.setVisibility(View.VISIBLE);
                }
            }
        });
        
        iv_control.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clicks on the control are disabled during the 1000 ms fade; playback resumes and
                // clicks come back only in onAnimationEnd.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setFillAfter(true);
                iv_control.setAnimation(alphaAnimation);
                iv_control.setClickable(false);
                iv_control.setVisibility(View.GONE);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        iv_control.clearAnimation();
                        iv_control.setClickable(true);
                        player.start();
                    }
                });
            }
        });
        
        tv_issue.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Publishing needs a non-empty description. Setting is_issue before the upload
                // starts turns further taps into the wait toast, and the shadow covers the form.
                des_content = tv_des.getText().toString();
                if(!is_issue){
                    if (!TextUtils.isEmpty(des_content)) {
                        is_issue = true;
                        v_shadow.setVisibility(View.VISIBLE);
                        closeSoftKeyBoard(tv_des);
                        upLoadToQiNiu();
                    }else{
                        UIUtils.showOnceToast("请输入描述");
                    }
                }else{
                    UIUtils.showOnceToast("正在上传,请等待……");
                }
                
            }
        });
        
        iv_cover.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,ShineCoverSetActivity.class);
                intent.putExtra("thumArray", thumArray);
                intent.putExtra("key", key);
                startActivityForResult(intent, CHOOSE_COVER);
            }
        });
        
        fl_goods_link.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mActivity, MyProductActivity.class)
                                             .putExtra("come_from", 20), 
                                            CHOOSE_GOODS);
            }
        });
        
        // The empty listener makes the shadow clickable, so while it is visible it takes taps
        // meant for the views beneath.
        v_shadow.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
            }
        });
    }
    
    /**上传封面和视频到七牛
     * 
     */
    private void upLoadToQiNiu(){
        // Both paths share one user id and key and differ only in extension. The video upload
        // starts only inside the cover's success callback, and a failure at either stage clears
        // is_issue and sends UPDATE_FAILURE.
        final String qiniuImagePath = "video/"+user.user_id+"/"+key+".jpg";
        final String qiniuvideoPath = "video/"+user.user_id+"/"+key+".mp4";
        UploaderAvatar.upload(img_path, qiniuImagePath, "wave-shine", new UpCompletionHandler() {
            
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if(info.isOK()){
                        UploaderAvatar.upload(video_path, qiniuvideoPath, "wave-shine", new UpCompletionHandler() {
                            
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if(info.isOK()){
                                        issueDataToNet(qiniuImagePath, qiniuvideoPath);
                                    }else{
                                        is_issue = false;
                                        UIUtils.showOnceToast("视频上传失败");
                                        handler.sendEmptyMessage(UPDATE_FAILURE);
                                    }
                                }
                            },new UploadOptions(null, null, false,new UpProgressHandler() {
                                
                                @Override
                                public void progress(String key, double percent) {
                                    // Video progress is shown only above 10 percent and cover
                                    // progress only at or below it, so each upload fills its own
                                    // band. A cover at 0.05 shows 5% and a video at 0.30 shows
                                    // 30%, while a cover at 0.50 or a video at 0.08 shows nothing.
                                    int bv = (int) (percent*100);
                                    if(bv > 10){
                                        sendMessage(percent);
                                    }
                                }
                            }, null));
                    }else{
                        UIUtils.showOnceToast("封面上传失败");
                        is_issue = false;
                        handler.sendEmptyMessage(UPDATE_FAILURE);
                    }
                }
            },new UploadOptions(null, null, false,new UpProgressHandler() {
                
                @Override
                public void progress(String key, double percent) {
                    int bv = (int) (percent*100);
                    if(bv<=10){
                        sendMessage(percent);
                    }
                }
            }, null));
    }
    
    private void sendMessage(double time){
        Message msg = handler.obtainMessage();
        msg.what = UPDATE_PROGRESS;
        // Truncates a 0-to-1 fraction to a whole percent, so 0.456 becomes 45.
        msg.obj = (int) (time*100);
        handler.sendMessage(msg);
    }
    
    /**封面和视频上传七牛成功后发送数据到服务器
     * 
     */
    private void issueDataToNet(final String qiniuImagePath,final String qiniuvideoPath){
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "shineaddvideo", new WaveHttpUtils.NetWorkCallBack() {
            
            @Override
            public void setRequestParams(RequestParams params) {
                params.setHeader("uniqid", user.uniqid);
                params.addBodyParameter("shine_desc", des_content);
                params.addBodyParameter("shine_img", qiniuImagePath);
                params.addBodyParameter("shine_video", qiniuvideoPath);
                // Whole seconds by integer division, so 15700 ms is sent as "15".
                params.addBodyParameter("video_time", String.valueOf(video_duration/1000));
                if (goods != null && !TextUtils.isEmpty(goods.goods_id)) {
                    params.addBodyParameter("shine_goods", goods.goods_id);
                }
            }
            
            @Override
            public void onSuccess(String res) {
                v_shadow.setVisibility(View.GONE);
                // Only errorno 0 takes this branch. It builds the shine for the result screen from
                // the server's shine_id and share_url, plus image and video URLs formed by
                // prefixing the upload paths with the string WaveApplication.local returns.
                if (JsonUtils.getErrorno(res) == 0) {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(res);
                    Shine shine = new Shine();
                    shine.shine_id = jsonObject.getString("shine_id");
                    shine.shine_image_url = WaveApplication.local("http://shine-cdn.example/")+qiniuImagePath;
                    shine.shine_video_url = WaveApplication.local("http://shine-cdn.example/")+qiniuvideoPath;
                    shine.shine_description = des_content;
                    if (goods != null && !TextUtils.isEmpty(goods.goods_id)) {
                        shine.goods_info = goods;
                    }
                    
                    String wx_share_url = jsonObject.getString("share_url");
                    startActivity(new Intent(mActivity, CreateShineResultActivity.class)
                                          .putExtra("shine", shine)
                                          .putExtra("share_url", wx_share_url));
                    // This screen finishes once the result screen starts, so going back from there
                    // does not return to the publish form.
                    mActivity.finish();
                    is_issue = false;
                }else{
                    // Any other errorno allows a retry, the same as a network failure below.
                    is_issue = false;
                    UIUtils.showOnceToast("上传失败");
                    handler.sendEmptyMessage(UPDATE_FAILURE);
                }
            }
            
            @Override
            public void onFailure(HttpException error, String arg1) {
                is_issue = false;
                v_shadow.setVisibility(View.GONE);
                UIUtils.showOnceToast("上传失败");
                handler.sendEmptyMessage(UPDATE_FAILURE);
            }
        });
    }

    @Override
    protected boolean Condition() {
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // prepare blocks until the file is ready, which lets getDuration return the real length
        // before playback starts. Any exception is only printed, and video_duration stays 0.
        player = new MediaPlayer();
        player.setLooping(true);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDisplay(surfaceHolder);
        try {
            player.setDataSource(video_path);
            player.prepare();
            video_duration = player.getDuration();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the player only if it is playing, then releases it; the next surfaceCreated builds
        // a new one.
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, so a cover result is recognized by 5 and a goods result by 11,
        // whichever request started them. The cover comes back as "coverPath" and the goods as
        // "good".
        switch (resultCode) {
        case SELECT_COVER:
            if (data != null) {
                img_path = data.getStringExtra("coverPath");
                iv_cover.setImageBitmap(CompressPicUtils.compressImageMeasure(img_path));
            }
            break;
        case SELECT_GOODS:
            if (data != null) {
                iv_goods_img.setVisibility(View.VISIBLE);
                // A picked goods replaces the one from the Intent, and issueDataToNet sends its
                // goods_id as shine_goods when that id is non-empty.
                goods = (Goods) data.getSerializableExtra("good");
                WaveApplication.getBitmapUtils().display(iv_goods_img, goods.goods_image);
            }
            break;

        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // Back is refused while publishing; otherwise the activity finishes directly without the
        // default back handling.
        if (is_issue) {
            UIUtils.showOnceToast("正在上传,请等待……");
        }else{
            mActivity.finish();
        }
    }
    
    /**
     * 关闭输入法
     * 
     * @param view
     */
    private void closeSoftKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
