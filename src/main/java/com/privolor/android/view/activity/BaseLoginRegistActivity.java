/*
 * Base class for the login and registration screens. Each instance registers itself with
 * WaveApplication.pushActivity when it is created and removes itself with pullActivity when it is
 * destroyed, so the application can track every live screen of this kind.
 */
package com.privolor.android.view.activity;

import android.os.Bundle;

import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;

/**
 * 统一记录所有此类activity和子Activity
 */
public class BaseLoginRegistActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WaveApplication.pushActivity(this);
	}
	@Override
	protected void onDestroy() {
		WaveApplication.pullActivity(this);
		super.onDestroy();
	}

	@Override
	protected boolean Condition() {
		return true;
	}
}
