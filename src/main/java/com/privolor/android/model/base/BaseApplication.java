/*
 * Application subclass whose onCreate adds nothing to the platform's default setup.
 */
package com.privolor.android.model.base;

import android.app.Application;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
