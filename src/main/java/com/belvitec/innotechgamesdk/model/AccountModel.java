/*
 * Holds one saved account as a SugarRecord subclass: user name and password, display name, user
 * type, last login result, a visitor flag, owning app name and creation time. Three constructors
 * fill different subsets of these fields, and plain getters and setters read or replace each one.
 */
package com.belvitec.innotechgamesdk.model;

import com.belvitec.innotechgamesdk.orm.SugarRecord;

public class AccountModel extends SugarRecord {
    String username;
    String userpass;
    String displayname;
    /**
     * Primitive, so it reads 0 when a constructor does not set it.
     */
    int usertype;
    String loginresult;
    int visitor;
    /**
     * No constructor sets this; it stays null until setAppName is called.
     */
    String appName;
    long createtime;

    /**
     * No-argument constructor; every String stays null and every number stays 0.
     */
    public AccountModel(){}
    /**
     * Sets only name, password and creation time; displayname, usertype, loginresult, visitor and
     * appName keep null or 0.
     */
    public AccountModel(String userName,String userPass,long createtime){
        this.username=userName;
        this.userpass=userPass;
        this.createtime=createtime;
    }
    /**
     * Argument order differs from the field order: displayname is second and userPass third, so
     * swapping them compiles silently. appName is still left null.
     */
    public AccountModel(String userName,String displayname, String userPass, int userType, String loginresult, int visitor, long createtime){
        this.username=userName;
        this.userpass=userPass;
        this.usertype = userType;
        this.loginresult = loginresult;
        this.visitor = visitor;
        this.createtime=createtime;
        this.displayname = displayname;
    }
    public String getAppName() {
        return appName;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getLoginresult() {
        return loginresult;
    }

    public String getUsername() {
        return username;
    }

    public String getUserpass() {
        return userpass;
    }

    public int getUsertype() {
        return usertype;
    }

    public int getVisitor() {
        return visitor;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setLoginresult(String loginresult) {
        this.loginresult = loginresult;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserpass(String userpass) {
        this.userpass = userpass;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public void setVisitor(int visitor) {
        this.visitor = visitor;
    }
}
