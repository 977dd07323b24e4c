package com.belvitec.innotechgamesdk.model;

/**
 * Which platforms the user's account is bound to.
 */
public class BindModel {
    private boolean facebook;
    private boolean google;

    public boolean isFacebook() {
        return facebook;
    }

    public boolean isGoogle() {
        return google;
    }
}
