/*
 * Base screen that reports page views to Baidu statistics and adds slide transitions to
 * navigation. onResume and onPause mark each visible period with onPageStart and onPageEnd under
 * pageName. Subclasses should set pageName before onResume, because until then it is null.
 */
package com.velberia.cartoon.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.velberia.cartoon.R;

public class BaseActivity extends AppCompatActivity {

    private String pageName;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, pageName);
    }

    public void back(View v) {
        finishWithAnim();
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through back(), so it gets the same exit animation as a view's
        // back button.
        back(null);
    }

    public void startActivityWithAnim(Intent intent) {
        super.startActivity(intent);
        // This must come right after starting the activity for the transition to take effect.
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    }

    public void startActivityForResultWithAnim(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    }

    public void finishWithAnim() {
        finish();
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
    }

}
