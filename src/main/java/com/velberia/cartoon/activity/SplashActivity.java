/*
 * Shows a full-screen splash, starts statistics and share setup, then asks CloudAccountBinder for
 * an app id and key and initialises the cloud backend with them. On success it ensures a user and,
 * after 2000 ms, opens the guide on first launch or the main screen otherwise. On failure it shows
 * a dialog that cannot be dismissed by cancelling: confirm retries initSdk, exit finishes the
 * activity. The destroyed flag, set in onDestroy, stops the delayed task from opening a screen
 * once the activity is gone.
 */
package com.velberia.cartoon.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import cn.sharesdk.ShareConfig;

import com.avos.avoscloud.AVOSCloud;
import com.baidu.mobstat.StatService;
import com.velberia.cartoon.R;
import com.velberia.cartoon.api.UserService;
import com.velberia.cartoon.base.BaseActivity;
import com.velberia.cartoon.manager.FirstLaunchManager;
import com.velberia.cartoon.utils.AppConfig;
import com.velberia.cartoon.utils.CloudAccountBinder;
import com.velberia.cartoon.utils.Logger;

/**
 * 启动界面，初始化完成后进入主界面
 */
public class SplashActivity extends BaseActivity {

    private Handler handler = new Handler();
    /**
     * Checked by the delayed runnable, because the posted task still runs after the activity has
     * been destroyed.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams
                .FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatService.start(this);
        ShareConfig.init(this);
        setPageName(getClass().getSimpleName());
        initSdk();
    }

    private void initSdk() {
        // The success callback initialises the backend with the returned app id and key before
        // ensureUser is called, so that order must be kept.
        CloudAccountBinder.getInstance().init(this, AppConfig.getUniqueId(this), AppConfig.getChannel(this), AppConfig.getVersion(this), new CloudAccountBinder.BindCallback() {
            @Override
            public void onSuccess(String appId, String appKey) {
                Logger.verbose("即将使用的appId : " + appId);
                AVOSCloud.initialize(SplashActivity.this, appId, appKey);
                UserService.ensureUser(getApplicationContext());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            openMain();
                        }
                    }
                }, 2000);
            }

            @Override
            public void onError(Exception e) {
                showInitError();
            }
        });
    }

    private void showInitError() {
        // Because the dialog is not cancelable, the user must either retry, which runs initSdk
        // again and may show this dialog again on another failure, or quit.
        new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setMessage("初始化失败，可能是因为网络或者服务器问题，点击继续重新初始化，或者点退出稍后再试！")
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initSdk();
                    }
                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    private void openMain() {
        // A first launch goes to GuideActivity and any later launch to MainActivity; finish then
        // removes the splash so Back does not return to it.
        boolean firstLaunch = FirstLaunchManager.getInstance().isFirstLaunch(this);
        startActivityWithAnim(new Intent(this, firstLaunch ? GuideActivity.class : MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
}
