/*
 * Asks for a login and returns nothing, so results arrive another way.
 */
package com.belvitec.innotechgamesdk.remoteservice;

public interface IUser {
    void login();
}
