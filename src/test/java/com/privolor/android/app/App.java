package com.privolor.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.privolor.android.view.activity.LoginRegistActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as Android would, under Robolectric, against the backend stand-in of stubs/,
 * which runs as a separate process on loopback (one per JVM) and is named by the wave.server
 * property that WaveApplication.local reads.
 */
public final class App {

    private App() {
    }

    /** Starts the backend stand-in once per JVM; returns its base URL. */
    public static synchronized String backend() {
        // The JDK's HttpURLConnection (unlike Android's) may reuse a connection that the server has
        // just closed and then fails a POST on it: every request takes a fresh connection here.
        System.setProperty("http.keepAlive", "false");
        String server = System.getProperty("wave.server");
        if (server != null) {
            return server;
        }
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "backend.Backend", "0")
                    .redirectError(ProcessBuilder.Redirect.appendTo(new File(System.getProperty("java.io.tmpdir"), "backend.log"))).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = out.readLine()) != null && !line.startsWith("backend listening on ")) {
            }
            if (line == null) {
                throw new IllegalStateException("the backend stand-in did not start");
            }
            server = line.substring("backend listening on ".length()).trim();
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                    }
                } catch (Exception ignored) {
                }
            });
            drain.setDaemon(true);
            drain.start();
            System.setProperty("wave.server", server);
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain GET on the backend stand-in (its test hooks), returning the body as text. */
    public static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend() + path).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (background HTTP answers), at most 15 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the manifest's launcher activity with the launcher intent. */
    public static Activity launch() {
        backend();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity that the intent names, through its whole start (create, start, resume). */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the activity starts another one, then starts that one. */
    public static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /**
     * Signs in with phone and password through the app's screens (LoginRegistActivity, then
     * SplashActivity) and returns the HomeActivity that the sign-in opens.
     */
    public static Activity signIn(String mobile, String password) {
        backend();
        Activity chooser = start(new Intent(RuntimeEnvironment.getApplication(), LoginRegistActivity.class));
        chooser.findViewById(R.id.tv_login).performClick();
        Activity splash = follow(chooser);
        ((EditText) splash.findViewById(R.id.et_phonenum)).setText(mobile);
        ((EditText) splash.findViewById(R.id.et_password)).setText(password);
        splash.findViewById(R.id.tv_login).performClick();
        return follow(splash);
    }

    /**
     * Registers a fresh account through the main API that the registration screens call (reg, then
     * reginfo steps 1 and 2), so tests that change a profile or password leave the seed users alone;
     * returns its mobile. Nickname "n" + the mobile's last 8 digits, sex 0, interest category 1.
     */
    public static String register(String password) {
        String mobile = "15" + (100000000 + new java.util.Random().nextInt(899999999));
        String uniqid = api("POST", "reg", null, "mobile=" + mobile + "&passwd=" + password).getString("uniqid");
        api("POST", "reginfo", uniqid, "step=1&nickname=n" + mobile.substring(3) + "&avatar_img=seed/avatar/10002.png&sex=0");
        api("POST", "reginfo", uniqid, "step=2&category_ids[0]=1");
        return mobile;
    }

    /**
     * A main-API call (…/4_0_0/endpoint) as the app makes it, as the user of this uniqid (or none),
     * with form (POST body or GET query); answered in plain JSON (encode=no); fails unless errorno is 0.
     */
    public static com.alibaba.fastjson.JSONObject api(String method, String endpoint, String uniqid, String form) {
        try {
            String query = method.equals("GET") && form != null ? "&" + form : "";
            HttpURLConnection c = (HttpURLConnection) new URL(backend() + "/4_0_0/" + endpoint + "?tn=json&encode=no" + query).openConnection();
            c.setRequestMethod(method);
            if (uniqid != null) {
                c.setRequestProperty("uniqid", uniqid);
            }
            if (method.equals("POST")) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (java.io.OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                com.alibaba.fastjson.JSONObject o = com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (o.getIntValue("errorno") != 0) {
                    throw new AssertionError(endpoint + ": " + o);
                }
                return o;
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's database singletons outlive a Robolectric test (one JVM) and would keep the last
     * test's database with its cached cards and groups: call before and after a test.
     */
    public static void freshDatabase() {
        com.privolor.android.model.db.WaveDBOpenHelper.closeDB();
        com.privolor.android.controller.dao.CardDao.clearInstance();
        com.privolor.android.controller.dao.GroupDao.clearInstance();
        com.privolor.android.controller.dao.InviteDao.clearInstance();
    }

    /** The texts that the screen shows, in layout order. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
