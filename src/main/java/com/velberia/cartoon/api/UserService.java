/*
 * Makes sure a cloud user is signed in, using the device's unique id for its credentials.
 * ensureUser does nothing when a current user exists. Otherwise it signs up with that id as both
 * username and password and, if sign-up fails, logs in with the same pair. NetworkReceiver runs
 * this again whenever a connectivity broadcast arrives with an active network, so a device that
 * started offline gets a user once it connects.
 */
package com.velberia.cartoon.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SignUpCallback;
import com.velberia.cartoon.utils.AppConfig;

public class UserService {

    public static void ensureUser(Context context) {
        if (AVUser.getCurrentUser() == null) {
            final String username = AppConfig.getUniqueId(context);
            AVUser user = new AVUser();
            user.setUsername(username);
            user.setPassword(username);
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(AVException e) {
                   // sign-up fails when the account already exists, so log in with it instead
                   if (e != null) {
                       AVUser.logInInBackground(username, username, new LogInCallback<AVUser>() {
                           @Override
                           public void done(AVUser avUser, AVException e) {

                           }
                       });
                   }
                }
            });
        }
    }

    public static class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // A null active network means the device is offline, so no cloud call is made.
            if (info != null) {
                ensureUser(context);
            }
        }
    }
}
