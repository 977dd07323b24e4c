/*
 * Holds the logged-in user; LoginResultModel copies its uid, username and token for the game. Only
 * uid, username, token and time have setters here. The two switch flags have only getters and keep
 * their default of false unless they are filled some other way.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * The logged-in user as the server answers it.
 */
public class UserModel {
    private String uid;
    private String username;
    private String token;
    private String time;
    private boolean mol_pay_switch;
    private boolean invite_user_switch_android;

    public String getTime() {
        return time;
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

    public boolean isInvite_user_switch_android() {
        return invite_user_switch_android;
    }

    public boolean isMol_pay_switch() {
        return mol_pay_switch;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
