/* Stand-in for the LeanCloud SDK (not served by Maven Central): users kept in the "_User" class of the in-memory store. */
package com.avos.avoscloud;

import java.util.Collections;
import java.util.Map;

/** A user row (class "_User"); the signed-up or logged-in user is the current user. */
public class AVUser extends AVObject {
    private static volatile AVUser current;

    public AVUser() {
        super("_User");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    /** Creates the user (202 when the username is taken); on success it becomes the current user. */
    public void signUpInBackground(final SignUpCallback callback) {
        final String username = getString("username");
        final String password = getString("password");
        final Map<String, Object> sets = takeSets();
        final Map<String, Integer> incs = takeIncrements();
        final boolean fetch = fetchWhenSave;
        AVOSCloud.submit(app -> {
            if (username == null || username.isEmpty()) {
                throw new AVException(200, "Username is missing or empty.");
            }
            if (password == null || password.isEmpty()) {
                throw new AVException(201, "Password is missing or empty.");
            }
            if (findUser(app, username) != null) {
                throw new AVException(202, "Username has already been taken.");
            }
            saveOn(app, sets, incs, fetch);
            data.remove("password");
            current = this;
            return null;
        }, (result, e) -> {
            if (callback != null) {
                callback.done(e);
            }
        });
    }

    /** Logs in (211 unknown user, 210 wrong password); on success the user becomes current. */
    public static void logInInBackground(final String username, final String password,
                                         final LogInCallback<AVUser> callback) {
        AVOSCloud.submit(app -> {
            Map<String, Object> row = findUser(app, username);
            if (row == null) {
                throw new AVException(211, "Could not find user.");
            }
            if (password == null || !password.equals(row.get("password"))) {
                throw new AVException(210, "The username and password mismatch.");
            }
            AVUser user = (AVUser) fromRow(app, "_User", row, Collections.<String>emptySet());
            current = user;
            return user;
        }, callback::done);
    }

    /** The signed-up or logged-in user, or null. */
    public static AVUser getCurrentUser() {
        return current;
    }

    public static void logOut() {
        current = null;
    }

    private static Map<String, Object> findUser(AVOSCloud.App app, String username) {
        Map<String, Map<String, Object>> users = app.classes.get("_User");
        if (users != null && username != null) {
            for (Map<String, Object> row : users.values()) {
                if (username.equals(row.get("username"))) {
                    return row;
                }
            }
        }
        return null;
    }
}
