/*
 * Shows one of two dialog layouts, chosen by the "come_from_sync" boolean extra. When it is true,
 * the activity pushes itself onto WaveApplication's activity list, and the confirm button or back
 * closes both it and the activity just below it, which first gets result code 11. When it is
 * false, the sure button or a touch that no view consumes finishes it. initView and initListener
 * bind only the chosen layout's views, so they must follow setContentView with the same come_from
 * value.
 */
package com.privolor.android.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;

import java.util.ArrayList;

public class Dialog_Sync_Activity extends BaseActivity {

    private TextView tv_sure;
    private TextView tv_true;
    private boolean come_from;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        come_from = getIntent().getBooleanExtra("come_from_sync", false);
        
        if (come_from) {
            // Pushing here puts this activity last in the list, which the confirm and back
            // handlers rely on when they index size()-2.
            WaveApplication.pushActivity(mActivity);
            setContentView(R.layout.dialog_sync_account);
        }else{
            setContentView(R.layout.dialog_un_sync);
        }
        
        initView();
        
        initListener();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the unsynced dialog closes on touch; the synced one has to be confirmed.
        if (!come_from && event.getAction() == MotionEvent.ACTION_DOWN) {
            mActivity.finish();
        }
        return super.onTouchEvent(event);
    }

    private void initListener() {
        if (come_from) {
            tv_true.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Needs at least two entries. Index size()-2 is the activity below this one,
                    // and pullActivity is then called twice on whatever is last, with size() read
                    // again each time.
                    ArrayList<Activity> arrayList = WaveApplication.getActivities();
                    mActivity.finish();
                    arrayList.get(arrayList.size()-2).setResult(11);
                    arrayList.get(arrayList.size()-2).finish();
                    WaveApplication.pullActivity(arrayList.get(arrayList.size()-1));
                    WaveApplication.pullActivity(arrayList.get(arrayList.size()-1));
                }
            });
        }else{
            tv_sure.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        }
    }

    private void initView() {
        if (come_from) {
            tv_true = (TextView) findViewById(R.id.tv_true);
        }else{
            tv_sure = (TextView) findViewById(R.id.tv_sure);
        }
    }

    @Override
    protected boolean Condition() {
        return false;
    }
    
    @Override
    public void onBackPressed() {
        // Same close-and-pop as tv_true.
        if (come_from) {
            // Unlike tv_true, it finishes the last list entry rather than mActivity, and in both
            // branches it still calls the default back handling afterwards.
            ArrayList<Activity> arrayList = WaveApplication.getActivities();
            arrayList.get(arrayList.size()-1).finish();
            arrayList.get(arrayList.size()-2).setResult(11);
            arrayList.get(arrayList.size()-2).finish();
            WaveApplication.pullActivity(arrayList.get(arrayList.size()-1));
            WaveApplication.pullActivity(arrayList.get(arrayList.size()-1));
        }
        super.onBackPressed();
    }

}
