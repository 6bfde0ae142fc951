/*
 * Abstract ContentObserver that passes every change notification carrying a Uri to changeFunc
 * after the superclass handling, dispatched through the given Handler.
 */
package com.privolor.android.controller.observer;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public abstract class InviteDBObserver extends ContentObserver {

	public InviteDBObserver(Handler handler) {
		super(handler);
	}
	@SuppressLint("NewApi")
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		super.onChange(selfChange, uri);
		changeFunc(selfChange, uri);
	}
	public abstract void changeFunc(boolean selfChange, Uri uri);

}
