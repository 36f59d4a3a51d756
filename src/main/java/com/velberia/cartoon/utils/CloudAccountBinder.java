/*
 * Chooses which LeanCloud app credentials the app should use and reports them through
 * BindCallback. init initializes the SDK with the ids from NativeUtils and starts a chain of
 * background queries, each step started from the previous step's callback. If a Config row for
 * this package, channel and version is found and has passed false, a test LCAcount is returned.
 * Otherwise the chain tries ids saved in default SharedPreferences, then an existing UserBind row
 * for the user, and last binds the least-used non-test LCAcount to the user. Each path ends in one
 * onSuccess or onError call on the callback stored by the latest init, and saveCredentials keeps
 * the chosen ids in fields and preferences for later launches.
 */
package com.velberia.cartoon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;

/**
 * 负责获取并给当前用户绑定一个LeanCloud账号
 */

public class CloudAccountBinder {
    /**
     * The single shared instance, so the callback and credential fields are shared by every caller
     * of init.
     */
    private static CloudAccountBinder instance;
    private String leanCloudId;
    private String leanCloudKey;
    /**
     * Read by every asynchronous step; a second init before the first chain finishes makes the
     * first chain report to the new callback.
     */
    private BindCallback callback;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized CloudAccountBinder getInstance() {
        if (instance == null) {
            instance = new CloudAccountBinder();
        }
        return instance;
    }

    /**
     * 根据用户ID，绑定一个LeanCloud账号
     *
     * @param context
     * @param userId
     * @param channel
     * @param versionCode
     * @param callback    回调
     */
    public void init(final Context context, final String userId, final String channel, final int versionCode, BindCallback callback) {
        // Stored before any query runs, because each later step reports through this field rather
        // than through a parameter.
        this.callback = callback;
        Logger.verbose("初始化LeanCloud");
        // The SDK is initialized here, before checkAudit builds its first AVQuery.
        AVOSCloud.initialize(context, NativeUtils.getLeanCloudAppId(context), NativeUtils.getLeanCloudAppKey(context));
        checkAudit(context, userId, channel, versionCode);
    }

    /**
     * 检查当前版本是否为后台控制的版本，如果是，则选取测试的LeanCloud账号
     *
     * @param context
     * @param versionCode
     * @param userId
     */
    private void checkAudit(final Context context, final String userId, String channel, int versionCode) {
        AVQuery<AVObject> query = new AVQuery<>("Config");
        // packageName is matched as a suffix rather than compared for equality, while channel and
        // version must match exactly.
        query.whereEndsWith("packageName", context.getPackageName())
                .whereEqualTo("channel", channel)
                .whereEqualTo("version", versionCode);
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // Only a found Config row with passed false takes the test branch; a query error,
                // no row, or passed true all go on to the normal account lookup.
                if (e == null && avObject != null && !avObject.getBoolean("passed")) {
                    Logger.verbose("审核没通过");
                    AVQuery<AVObject> accountQuery = new AVQuery<>("LCAcount");
                    accountQuery.whereEqualTo("test", true);
                    accountQuery.getFirstInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            if (e == null && avObject != null) {
                                // Test credentials go straight to the callback; they are neither
                                // stored in the fields nor saved to preferences, so a later launch
                                // that is not in this branch still looks up the saved or bound
                                // account.
                                callback.onSuccess(avObject.getString("appId"), avObject.getString("appKey"));
                            } else {
                                callback.onError(e == null ? new Exception("后台没有测试账号") : e);
                            }
                        }
                    });

                } else {
                    Logger.verbose("审核通过");
                    loadLocalCredentials(context, userId);
                }
            }
        });
    }

    /**
     * 尝试读取本地保存的已绑定的LeanCloud账号
     *
     * @param context
     * @param userId
     */
    private void loadLocalCredentials(final Context context, final String userId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        leanCloudId = preferences.getString("leanCloudId", null);
        leanCloudKey = preferences.getString("leanCloudKey", null);
        // Both saved values must be non-empty; if either is missing, the binding is looked up
        // again on the server.
        if (!TextUtils.isEmpty(leanCloudId) && !TextUtils.isEmpty(leanCloudKey)) {
            Logger.verbose("本地leancCloudId成功");
            callback.onSuccess(leanCloudId, leanCloudKey);
        } else {
            Logger.verbose("本地leancCloudId失败");
            queryUserBinding(context, userId);
        }
    }

    /**
     * 查询当前用户是否绑定过LeanCloud账户
     *
     * @param context
     * @param userId
     */
    private void queryUserBinding(final Context context, String userId) {
        AVQuery<AVObject> query = new AVQuery<>("UserBind");
        // Fetches the linked account together with the UserBind row, so its appId and appKey can
        // be read without a second request.
        query.include("lcAcount");
        query.whereEqualTo("userId", userId);
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e != null) {
                    Logger.verbose("获取用户是否绑定过账户失败:" + e.toString());
                    callback.onError(e);
                } else if (avObject == null) {
                    Logger.verbose("没有绑定过账户");
                    fetchUnboundAccount(context, userId);
                } else {
                    Logger.verbose("已绑定过账户");
                    AVObject lcAccount = avObject.getAVObject("lcAcount");
                    // A bind row whose account link is missing is reported as an error; no new
                    // account is bound in that case.
                    if (lcAccount == null) {
                        callback.onError(new Exception("绑定的账号不存在"));
                    } else {
                        // saveCredentials fills leanCloudId and leanCloudKey, which onSuccess then
                        // reads, so this order must hold.
                        saveCredentials(context, lcAccount);
                        callback.onSuccess(leanCloudId, leanCloudKey);
                    }
                }
            }
        });
    }

    private void fetchUnboundAccount(final Context context, final String userId) {
        AVQuery<AVObject> query = new AVQuery<>("LCAcount");
        // Ascending usage picks the least-used non-test account; with usages 5, 0 and 3, the
        // account at 0 is chosen.
        query.orderByAscending("usage");
        query.whereEqualTo("test", false);
        query.getFirstInBackground(new GetCallback<AVObject>() {

            @Override
            public void done(final AVObject avObject, AVException e) {
                if (e != null || avObject == null) {
                    Logger.verbose("获取到LeanCloud账户失败");
                    callback.onError(e == null ? new Exception("后台没有可用账号") : e);
                } else {
                    Logger.verbose("获取到LeanCloud账户成功，准备给用户绑定：" + avObject.getString("name"));
                    bindAccount(context, userId, avObject);
                }
            }
        });
    }

    /**
     * 成功找到一个可用的LeanCloud账号，给用户绑定一个账号
     *
     * @param context
     * @param userId
     * @param lcAccount
     */
    private void bindAccount(final Context context, String userId, final AVObject lcAccount) {
        // Creates the UserBind row that links userId to the chosen account.
        AVObject bind = new AVObject("UserBind");
        bind.put("userId", userId);
        // put之前获取到的AVObject，不用再新建一个关联关系
        bind.put("lcAcount", lcAccount);
        bind.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    Logger.verbose("用户绑定账户成功");
                    // Credentials are stored in the fields before onSuccess reads them below.
                    saveCredentials(context, lcAccount);
                    // 绑定成功才增加当前使用数目
                    lcAccount.increment("usage");
                    // Asks the server to return the saved fields, so lcAccount holds the updated
                    // usage after the save.
                    lcAccount.setFetchWhenSave(true);
                    // This save has no callback, and onSuccess below neither waits for it nor
                    // depends on its outcome.
                    lcAccount.saveInBackground();
                    callback.onSuccess(leanCloudId, leanCloudKey);
                } else {
                    Logger.verbose("用户绑定账户失败");
                    callback.onError(e);
                }
            }
        });

    }

    /**
     * 保存一下当前用户相应的LeanCloudID，以后好直接拿来用
     *
     * @param context
     * @param lcAccount
     */
    private void saveCredentials(Context context, AVObject lcAccount) {
        // Overwrites both fields and both preference keys with the account's appId and appKey;
        // loadLocalCredentials reads the same keys on the next run.
        leanCloudId = lcAccount.getString("appId");
        leanCloudKey = lcAccount.getString("appKey");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("leanCloudId", leanCloudId);
        editor.putString("leanCloudKey", leanCloudKey);
        // commit writes synchronously, so the values are stored before the caller reports success.
        editor.commit();
    }

    /**
     * Receives the final outcome of init: the credentials on success, or the exception that ended
     * the chain.
     */
    public interface BindCallback {

        void onSuccess(String leanCloudId, String leanCloudKey);

        void onError(Exception e);
    }
}
