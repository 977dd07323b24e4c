/*
 * Describes one game server entry with an id, a server id, a display name and a numeric role id,
 * each read and written through its own getter and setter.
 */
package com.belvitec.innotechgamesdk.model;

public class ServerInfoModel {
    private String id;
    /**
     * This is an int, so an unset role id reads back as 0.
     */
    private int roleid;
    private String serverid;
    private String servername;

    public String getId() {
        return id;
    }

    public int getRoleid() {
        return roleid;
    }

    public String getServerid() {
        return serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRoleid(int roleid) {
        this.roleid = roleid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }
}
