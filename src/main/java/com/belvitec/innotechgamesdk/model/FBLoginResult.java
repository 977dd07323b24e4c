/*
 * Holds the outcome of a Facebook login. The constructor takes the access token and the recently
 * granted and denied permission sets from the SDK's LoginResult, and the user's mail is attached
 * afterwards through its setter. Every field also has a plain getter and setter.
 */
package com.belvitec.innotechgamesdk.model;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;

import java.util.Set;

public class FBLoginResult {
    private AccessToken accessToken;
    private Set<String> recentlyGrantedPermissions;
    private Set<String> recentlyDeniedPermissions;
    /**
     * The constructor does not fill this, so it stays null until setUsermail is called.
     */
    private String usermail;

    /**
     * loginResult must not be null; each of its three getters is read once here.
     */
    public FBLoginResult(LoginResult loginResult) {
        accessToken = loginResult.getAccessToken();
        recentlyGrantedPermissions = loginResult.getRecentlyGrantedPermissions();
        recentlyDeniedPermissions = loginResult.getRecentlyDeniedPermissions();
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return recentlyDeniedPermissions;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }

    public String getUsermail() {
        return usermail;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setRecentlyDeniedPermissions(Set<String> recentlyDeniedPermissions) {
        this.recentlyDeniedPermissions = recentlyDeniedPermissions;
    }

    public void setRecentlyGrantedPermissions(Set<String> recentlyGrantedPermissions) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    public void setUsermail(String usermail) {
        this.usermail = usermail;
    }
}
