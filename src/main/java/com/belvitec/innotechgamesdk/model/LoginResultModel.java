package com.belvitec.innotechgamesdk.model;

/**
 * What a login hands to the game: the user's uid, name and token.
 */
public class LoginResultModel {
    private String uid;
    private String username;
    private String token;

    public LoginResultModel(UserModel userModel) {
        this.uid = userModel.getUid();
        this.username = userModel.getUsername();
        this.token = userModel.getToken();
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }
}
