// Stand-in for the Facebook SDK's Profile: the logged-in user's id, name and email.
package com.facebook;

public final class Profile {
    private static Profile current;

    private final String id;
    private final String name;
    /**
     * The SDK's Profile has no email, but this one does.
     */
    private final String email;

    public Profile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
