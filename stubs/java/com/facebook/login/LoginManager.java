// Stand-in for the Facebook SDK's LoginManager: starts a login activity for result
// (request code 64206) and logs in only with what the host hands back.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    private static LoginManager instance;
    private Set<String> requested = new LinkedHashSet<>();
    private boolean pending;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (!pending) {
                return false;
            }
            pending = false;
            CallbackManagerImpl.deliver(resultCode, data, callback, this::readResult);
            return true;
        });
    }

    private LoginResult readResult(Intent data) {
        String token = CallbackManagerImpl.require(data, "access_token");
        String userId = CallbackManagerImpl.require(data, "user_id");
        String name = CallbackManagerImpl.require(data, "name");
        AccessToken accessToken = new AccessToken(token, userId, requested);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(userId, name, data.getStringExtra("email")));
        // Granted is always the whole requested set and denied is always empty here, even if some
        // permissions were refused; the SDK's LoginResult splits the requested permissions by what
        // the token actually holds.
        return new LoginResult(accessToken, new LinkedHashSet<>(requested), new LinkedHashSet<>());
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requested = new LinkedHashSet<>(permissions);
        pending = true;
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(requested));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
