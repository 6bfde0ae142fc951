/*
 * Sets up process-wide state when the app process starts and serves it to the rest of the app
 * through static accessors. onCreate takes six config strings from the native library and hands
 * them to the crypto and avatar-upload helpers. It then gathers device facts (screen size,
 * versions, a persistent device id, last known location, network), creates cache directories, and
 * starts the chat, trade/video and WeChat SDKs. getCookie and getParams_2 turn those facts into
 * cookie strings or request headers, and getParams_2 also attaches the signature that setAppSign
 * builds from the device id. A static activity list lets callers finish every tracked screen at
 * once.
 */
package com.privolor.android.model.application;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.trade.TradeConfigs;
import com.duanqu.qupai.MediaService;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.easemob.chat.EMChat;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.privolor.android.controller.utils.CyptoUtils;
import com.privolor.android.controller.utils.FileUtils;
import com.privolor.android.controller.utils.IOUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.SystemUtils;
import com.privolor.android.controller.utils.UploaderAvatar;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.domain.User;
import com.privolor.android.view.qupai.Contant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class WaveApplication extends MultiDexApplication {

    public static final String NAMESPACE = "appspace2";
    /**
     * Resolved once, when the class is initialized, through local, so the wave.server property
     * only takes effect if it is set before this class is first used.
     */
    public static final String SEARCH_URL = local("https://api.search-backend.example/1_0_0/");
    private static final String URI = local("https://api.app-backend.example/4_0_0/"); // 发布
    /**
     * Assigned at the top of onCreate; getInstance returns null before then.
     */
    private static WaveApplication application;
    public static MediaService mediaService;

    /**
     * Holds the same instance as application and is set a few steps later in onCreate.
     */
    private static WaveApplication mContext = null;
    private static Handler mMainThreadHandler = null;
    private static Thread mMainThread = null;
    private static int mMainThreadId;
    private static Looper mMainThreadLooper = null;
    /**
     * Keeps activities in the order pushActivity added them, duplicates included, until
     * pullActivity or clearActivity removes them.
     */
    private static ArrayList<Activity> activities = new ArrayList<Activity>();

    public static int maxMemory;
    public static int cacheMemory;
    public static int device_width;
    public static int device_height;
    /**
     * Both coordinates stay 0 when no location provider has a last fix or the lookup throws.
     */
    private static double device_longitude = 0;
    private static double device_latitude = 0;
    public static String app_version;
    private static String app_build;
    private static String device_version;
    private static String device_platform;
    private static String device_udid;
    private static String device_maadress;
    private static String network_type;
    private static String carrier;
    private static String uniqid;
    /**
     * Stays the empty string until setAppSign runs, and getParams_2 sends whatever value it holds.
     */
    private static String app_sign = "";

    private static String CATCH_PATH;
    private static String AVATAR_CATCH_PATH;
    private static String PICTURE_CATCH_PATH;
    private static String VOICE_CATCH_PATH;
    private static String APK_CATCH_PATH;
    private static String ET_PATH;

    private static RequestParams params;
    private User user;
    private static BitmapUtils bitmapUtils;
    public static boolean is_home = false;
    public static boolean is_chat = false;
    public static boolean is_group = false;
    public static boolean ban_user = false;

    public static IWXAPI api;
    /**
     * Per-instance flag that makes notifyForRecevingEvents forward to the chat SDK only once.
     */
    private boolean alreadyNotified = false;

    public static WaveApplication getInstance() {
        return application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files here, before onCreate, so classes packed in them can
        // resolve during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so any code reached through getInstance during startup already
        // sees this instance.
        application = this;
        super.onCreate();
        mContext = this;
        // Created on the thread running onCreate, so the handler is bound to the main looper.
        mMainThreadHandler = new Handler();
        mMainThread = Thread.currentThread();
        mMainThreadId = android.os.Process.myTid();
        mMainThreadLooper = getMainLooper();
        // 初始化数据
        ArrayList<String> native_configList = native_getList();
        // The native list must hold at least six entries: indices 0 to 3 go to the crypto helper
        // and 4 to 5 go to the avatar uploader. A shorter list throws IndexOutOfBoundsException
        // and aborts startup.
        CyptoUtils.initData(native_configList.get(0), native_configList.get(1), native_configList.get(2), native_configList.get(3));
        UploaderAvatar.initData(native_configList.get(4), native_configList.get(5));
        // initParams has to run after application is assigned, because its network lookups pass
        // that static field.
        initParams();
        setCatchPath();
        initSDK();
        initWX();
    }

    /**
     * 初始化微信sdk
     */
    private void initWX() {
        String appID = "YOUR_WECHAT_APP_ID";
        // api is static so other classes can reuse the registered WeChat handle.
        api = WXAPIFactory.createWXAPI(this, appID);
        api.registerApp(appID);
    }

    /**
     * Static guard that keeps EMChat.init to a single call within this process.
     */
    private static boolean init_em = true;
    public static List<String> cookie = new ArrayList<String>();

    private void initSDK() {

        // Placed before the process check, so auto-login is set in every process, including
        // secondary ones.
        EMChat.getInstance().setAutoLogin(true);
        // 环信
        int pid = android.os.Process.myPid();
        // The name is compared with the package name below. A null or different name means a
        // secondary process, and the rest of SDK setup is skipped there.
        String processAppName = SystemUtils.getAppName(pid);

        // 如果app启用了远程的service，此application:onCreate会被调用2次
        // 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
        // 默认的app会在以包名为默认的process name下运行，如果查到的process name不是app的process name就立即返回

        if (processAppName == null || !processAppName.equalsIgnoreCase("com.privolor.android.app")) {
            // 则此application::onCreate 是被service 调用的，直接返回
            return;
        }

        if (init_em) {
            init_em = false;
            EMChat.getInstance().init(this);
        }
        EMChat.getInstance().setDebugMode(false);// 在做打包混淆时，关闭debug模式，避免消耗不必要的资源

        // Assigned before asyncInit so the SDK picks up this default detail-page type.
        TradeConfigs.defaultItemDetailWebViewType = "baichuanH5";
        // 百川SDK初始化
        AlibabaSDK.asyncInit(this, new InitResultCallback() {
            @Override
            public void onSuccess() {
                // 获取QupaiService接口
                QupaiService qupaiService = AlibabaSDK.getService(QupaiService.class);

                Intent intent = new Intent();

                // The recording session is configured only after the SDK reports success, with
                // duration, bitrate and watermark taken from Contant.
                VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
                        .setOutputDurationLimit(Contant.DEFAULT_DURATION_LIMIT)
                        .setOutputVideoBitrate(Contant.DEFAULT_BITRATE)
                        .setOutputDurationMin(Contant.DEFAULT_DURATION_MIN)
                        .setHasImporter(true)
                        .setWaterMarkPath(Contant.WATER_MARK_PATH)
                        .setWaterMarkPosition(1)
                        .setHasEditorPage(false)
                        .setCameraFacing(0)
                        .setBeautyProgress(80)
                        .setBeautySkinOn(false).build();
                // 初始化录制SDK
                qupaiService.initRecord(info);
                // 是否展示更多音乐按钮，默认不显示
                qupaiService.hasMroeMusic(null);
            }

            @Override
            public void onFailure(int code, String message) {
                // Shows only the fixed prefix; the failure code and message are not displayed.
                Toast.makeText(WaveApplication.mContext, "初始化onFailure:" , Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initParams() {
        // 初始化cahce
        maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Cache budget is one eighth of the heap limit; for example, a 268435456-byte heap gives
        // 33554432 bytes.
        cacheMemory = maxMemory / 8;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        device_width = wm.getDefaultDisplay().getWidth();
        device_height = wm.getDefaultDisplay().getHeight();
        device_version = SystemUtils.getOSVersion();
        device_platform = SystemUtils.getDeviceModel();
        // If the package lookup throws, app_version and app_build stay null and later appear as
        // "null" in cookies and headers.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 16384);
            app_version = String.valueOf(pi.versionCode);
            app_build = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Lookup order is the user dictionary, then the internal wave_uuid file, then the external
        // one, and finally a freshly generated UUID.
        device_udid = getUUID();
        if (TextUtils.isEmpty(device_udid)) {
            String filepath = getFilesDir() + "/wave_uuid";
            device_udid = JsonUtils.readerFile(filepath);
            if (TextUtils.isEmpty(device_udid)) {
                String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/wave_uuid";
                device_udid = JsonUtils.readerFile(externalPath);
                if (TextUtils.isEmpty(device_udid)) {
                    // Only a newly generated id is written back to all three stores; an id
                    // recovered from a file is not copied into the dictionary.
                    device_udid = UUID.randomUUID().toString();
                    setUUID(device_udid);
                }
            }
        }

        // Any exception skips the rest of this block. If the MAC lookup throws, for example,
        // location is never read and the coordinates stay 0.
        try {
            device_maadress = SystemUtils.getMacAddress();
            // 获取地理位置管理器
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Falls back from GPS to network to passive, keeping the first non-null last-known
            // fix.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                device_latitude = location.getLatitude();
                device_longitude = location.getLongitude();
            } else {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    device_latitude = location.getLatitude();
                    device_longitude = location.getLongitude();
                } else {
                    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (location != null) {
                        device_latitude = location.getLatitude();
                        device_longitude = location.getLongitude();
                    }
                }
            }
        } catch (Exception e) {
        }

        // Both lookups use the static application, which onCreate has already assigned.
        network_type = WaveHttpUtils.getAPNType(application);
        carrier = WaveHttpUtils.getMobileType(application);
    }

    /**
     * 从本地库获取加密配置
     *
     * @return
     */
    @SuppressWarnings("JniMissingFunction")
    public native ArrayList<String> native_getList();

    /**
     * Reads the shortcut column of user-dictionary rows whose word is wave_uuid; with several rows
     * the last one wins. Any exception, including one from a null cursor, returns whatever was
     * read so far, possibly null.
     */
    public String getUUID() {
        String uuid = null;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://user_dictionary/words/");
            cursor = getContentResolver().query(uri,
                    new String[]{"shortcut"},
                    " word=? ",
                    new String[]{"wave_uuid"}, null);
            while (cursor.moveToNext()) {
                uuid = cursor.getString(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uuid;
    }

    /**
     * The finally block writes both files even when the dictionary insert throws, so the file
     * copies exist whatever the content provider does.
     */
    private void setUUID(String uuid) {
        try {
            Uri uri = Uri.parse("content://user_dictionary/words/");
            ContentValues values = new ContentValues();
            values.put("shortcut", uuid);
            values.put("word", "wave_uuid");
            getContentResolver().insert(uri, values);

        } catch (Exception e) {

        } finally {
            JsonUtils.writeUUIDToFile(uuid, getFilesDir() + "/wave_uuid");
            JsonUtils.writeUUIDToFile(uuid,
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/wave_uuid");
        }
    }

    // ***************************************ACTIVITY
    // GROUP******************************************************

    public static void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public static void finishActivities() {
        // Calls finish on each tracked activity but leaves the list intact; clearActivity empties
        // it.
        for (int i = 0; i < activities.size(); i++) {
            activities.get(i).finish();
        }
    }

    public static void clearActivity() {
        activities.clear();
    }

    public static void pullActivity(Activity activity) {
        activities.remove(activity);
    }

    public static ArrayList<Activity> getActivities() {
        return activities;
    }

    /**
     * The stored value goes into the uniqid cookie; until this is called, string concatenation
     * yields "uniqid=null".
     */
    public static synchronized void setName(String name) {
        uniqid = name;
    }

    /**
     * Builds a map of time in seconds and device_udid, plus uniqid when the argument is non-empty.
     * The map is serialized to JSON and passed through CyptoUtils.encode.
     */
    public static synchronized void setAppSign(String uniq_id) {
        Map<String, String> appSign = new HashMap<String, String>();
        if (!TextUtils.isEmpty(uniq_id)) {
            // Integer division truncates milliseconds to seconds, e.g. 12345678 ms becomes
            // "12345".
            appSign.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            // device_udid is filled by initParams, so a signature made before onCreate would carry
            // a null udid.
            appSign.put("udid", device_udid);
            appSign.put("uniqid", uniq_id);
        } else {
            appSign.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            appSign.put("udid", device_udid);
        }
        String jsonString = JSON.toJSONString(appSign);
        // The encoded string replaces app_sign and is read by every later getParams_2 call.
        app_sign = CyptoUtils.encode(jsonString);

    }


    public static String getName() {
        return uniqid;
    }

    /**
     * Each call clears and refills the same static cookie list and returns that list. Header keys
     * from header.properties are appended after the device
     * fields.
     */
    public static List getCookie() {
        // The same list object is returned each time, so a caller holding an earlier result sees
        // its contents replaced on the next call.
        cookie.clear();
        cookie.add("app_version=" + app_version);
        cookie.add("app_build=" + app_build);
        cookie.add("device_version=" + device_version);
        cookie.add("device_platform=" + device_platform);
        cookie.add("device_udid=" + device_udid);
        cookie.add("device_width=" + device_width);
        cookie.add("device_height=" + device_height);
        cookie.add("device_longitude=" + device_longitude);
        cookie.add("device_latitude=" + device_latitude);
        cookie.add("device_maadress=" + device_maadress);
        // Unlike getParams_2, the cookies carry no network_type, carrier or app_sign.
        cookie.add("uniqid=" + uniqid);
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = application.getAssets().open("header.properties");
            // If the asset cannot be opened or read, the IOException is printed and the list holds
            // only the device fields above.
            properties.load(in);
            Enumeration<String> en = (Enumeration<String>) properties
                    .propertyNames();
            while (en.hasMoreElements()) {
                String key = en.nextElement();
                String value = properties.getProperty(key);
                cookie.add(key + "=" + value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(in);
        }
        return cookie;
    }

    public static synchronized RequestParams getParams_2() {
        // A new RequestParams is built on every call and also stored in the shared static field.
        // Synchronization keeps concurrent callers from filling the same object.
        params = new RequestParams();
        params.setHeader("app_version", app_version);
        params.setHeader("app_build", app_build);
        params.setHeader("device_version", device_version);
        params.setHeader("device_platform", device_platform);
        params.setHeader("device_udid", device_udid);
        params.setHeader("device_width", String.valueOf(device_width));
        params.setHeader("device_height", String.valueOf(device_height));
        params.setHeader("device_longitude", String.valueOf(device_longitude));
        params.setHeader("device_latitude", String.valueOf(device_latitude));
        params.setHeader("device_maadress", device_maadress);
        params.setHeader("network_type", network_type);
        params.setHeader("carrier", carrier);
        // Carries the last value from setAppSign, which is "" if it has never run.
        params.setHeader("app_sign", app_sign);
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = application.getAssets().open("header.properties");
            properties.load(in);
            Enumeration<String> en = (Enumeration<String>) properties.propertyNames();
            while (en.hasMoreElements()) {
                String key = en.nextElement();
                String value = properties.getProperty(key);
                // Headers from header.properties are applied after the device headers, in the
                // order Properties enumerates them.
                params.setHeader(key, value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(in);
        }
        return params;
    }

    public static String getUri() {
        return URI;
    }

    /** Points a URL written in the code at the server that the system property wave.server names, when it is set. */
    public static String local(String url) {
        String server = System.getProperty("wave.server");
        return server == null || server.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public User getUser_2() {
        return user;
    }

    public synchronized void setUser(User user) {
        this.user = user;
    }

    public synchronized void clearUser() {
        this.user = null;
    }

    /**
     * Without mounted external storage, all cache directories live under the app's internal files
     * directory. Otherwise they live under Android/data/com.privolor.android.app on external storage.
     * ET_PATH is not passed to createDirs here.
     */
    public synchronized void setCatchPath() {
        // Called from onCreate, so the path getters below return null until application startup
        // reaches this point.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ET_PATH = getFilesDir().getAbsolutePath() + File.separator + "wanwu#wave" + File.separator;
            CATCH_PATH = getFilesDir().getAbsolutePath() + File.separator;
            AVATAR_CATCH_PATH = CATCH_PATH + "avatar" + File.separator;
            PICTURE_CATCH_PATH = CATCH_PATH + "picture" + File.separator;
            VOICE_CATCH_PATH = CATCH_PATH + "voice" + File.separator;
            APK_CATCH_PATH = CATCH_PATH + "apk" + File.separator;
        } else {
            ET_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "Android" + File.separator + "data" + File.separator + "com.privolor.android.app"
                    + File.separator + "wanwu#wave" + File.separator;
            CATCH_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "Android" + File.separator + "data" + File.separator + "com.privolor.android.app"
                    + File.separator + "cache" + File.separator;
            AVATAR_CATCH_PATH = CATCH_PATH + "avatar" + File.separator;
            PICTURE_CATCH_PATH = CATCH_PATH + "picture" + File.separator;
            VOICE_CATCH_PATH = CATCH_PATH + "voice" + File.separator;
            APK_CATCH_PATH = CATCH_PATH + "apk" + File.separator;
        }
        // Only the four subdirectories are passed to createDirs.
        FileUtils.createDirs(APK_CATCH_PATH);
        FileUtils.createDirs(AVATAR_CATCH_PATH);
        FileUtils.createDirs(PICTURE_CATCH_PATH);
        FileUtils.createDirs(VOICE_CATCH_PATH);
    }

    public static String getEtPath() {
        return ET_PATH;
    }

    public static String getCachePath() {
        return CATCH_PATH;
    }

    public static String getUserAvatarCachePath() {
        return AVATAR_CATCH_PATH;
    }

    public static String getPictureCatchPath() {
        return PICTURE_CATCH_PATH;
    }

    public static String getVoiceCatchPath() {
        return VOICE_CATCH_PATH;
    }

    public static String getApkCatchPath() {
        return APK_CATCH_PATH;
    }

    // **************************************环信集成*********************************************

    public synchronized void notifyForRecevingEvents() {
        // The synchronized method and flag keep setAppInited to one call per application instance,
        // however many screens call this.
        if (!alreadyNotified) {
            // 通知sdk，UI 已经初始化完毕，注册了相应的receiver可以接收消息
            EMChat.getInstance().setAppInited();
            alreadyNotified = true;
        }
    }

    // *************************************************不明用处暂时设定*********************************************************
    public String[] getRefreshShow() {
        // Reads the private "_startup" preferences; a stored value such as "a|b" is split on the
        // literal pipe into two entries, and an empty value yields the two-entry default.
        String refresh_show = getSharedPreferences("_startup", 0).getString("refresh_show", "");
        //noinspection ConstantConditions
        return (TextUtils.isEmpty(refresh_show)) ? new String[]{"正在刷新", "正在刷新"}
                : refresh_show.split("\\|");
    }

    public static BitmapUtils getBitmapUtils() {
        // Creates a new BitmapUtils on each call, replacing the stored one. It uses the picture
        // cache path and cacheMemory, so it needs onCreate to have finished.
        bitmapUtils = new BitmapUtils(WaveApplication.getInstance(), WaveApplication.getPictureCatchPath(), cacheMemory);
        return bitmapUtils;
    }

    public static String getDeviceUdid() {
        return device_udid;
    }

    public long getMsgInterval() {
        // The stored value is in seconds and converted to milliseconds; for example, 1.5 gives
        // 1500, and a missing key gives 0.
        float chat_limit_sec = getSharedPreferences("_startup", 0).getFloat("chat_limit_sec", 0);
        // 获取配置的聊天间隔魔鬼数
        return (long) (chat_limit_sec * 1000);
    }

    /**
     * 获取全局context对象
     *
     * @return
     */
    public static WaveApplication getApplication() {
        // Returns null before onCreate has run.
        return mContext;
    }

    /**
     * 获取主线程的handler
     *
     * @return
     */
    public static Handler getMainHandler() { // renamed: a static getMainThreadHandler() clashes with Context.getMainThreadHandler() since API 28
        // Returns the handler created in onCreate, so tasks posted to it run on the main thread.
        return mMainThreadHandler;
    }

    /**
     * 获取主线程
     *
     * @return
     */
    public static Thread getMainThread() {
        return mMainThread;
    }

    /**
     * 获取主线程id
     *
     * @return
     */
    public static int getMainThreadId() {
        return mMainThreadId;
    }

    /**
     * 获取主线程的looper
     *
     * @return
     */
    public static Looper getMainThreadLooper() {
        return mMainThreadLooper;
    }

    static {
        // Runs when the class is loaded, before onCreate, so native_getList has its implementation
        // by the time it is called.
        System.loadLibrary("wave_app");
    }



}
