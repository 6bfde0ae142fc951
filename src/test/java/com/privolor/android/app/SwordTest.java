package com.privolor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalmelin.sword.http.NetworkConnector;
import com.jalmelin.sword.http.Response;
import com.jalmelin.sword.http.SessionException;
import com.jalmelin.sword.http.SessionRequestCallback;
import com.jalmelin.sword.http.request.StringRequest;
import com.jalmelin.sword.view.NetworkImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The bundled library com.jalmelin.sword, its request path and its image path. */
@RunWith(RobolectricTestRunner.class)
public class SwordTest {

    @BeforeClass
    public static void backend() {
        App.backend();
    }

    @Test
    public void aStringRequestThroughTheConnector() {
        AtomicReference<Object> answer = new AtomicReference<>();
        StringRequest request = new StringRequest(App.backend() + "/1_0_0/search", new SessionRequestCallback() {
            @Override
            public void onRequest(String url, long userInfo, Response response) {
                answer.set(response);
            }

            @Override
            public void onError(String url, long code, SessionException e) {
                answer.set(e);
            }
        });
        request.addRequestParameter("tn", "json");
        request.addRequestParameter("type", "9");
        request.addRequestParameter("query", "数码");
        NetworkConnector.instance(RuntimeEnvironment.getApplication()).addRequet(request);
        App.await(() -> answer.get() != null);
        Response response = (Response) answer.get();
        assertEquals(200, response.getStatusCode());
        JSONObject body = JSON.parseObject((String) response.getData());
        assertEquals(0, body.getIntValue("errorno"));
        assertTrue(body.getJSONArray("group_data").stream().anyMatch(g -> "数码交流".equals(((JSONObject) g).getString("group_name"))));
    }

    @Test
    public void aNetworkImageViewLoadsAStoredImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkImageView image = new NetworkImageView(activity);
        activity.setContentView(image);
        image.setImageUrl(App.backend() + "/seed/goods/1.png?v=" + System.nanoTime()); // a new url: not in the memory cache
        App.await(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertTrue(bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
    }
}
