/*
 * Holds one server's connection details and some extra values. The URL string, server id, address
 * name and country are Strings; left_time, is_new_user and enjoy_unread_times are ints;
 * is_need_update is a boolean. The class implements Serializable, and every setter stores its
 * argument unchanged.
 */
package vpn.master.unblock.proxy.vpnmaster.model;

import java.io.Serializable;

/**
 * server id bean
 */

public class VPNHeartBeatSsUrl implements Serializable {

    private String ssUrl;
    /**
     * left_time is an int here, so 0 is both the default and a possible real value.
     */
    private int left_time;
    private String server_id;
    private String address_name;
    private String country;
    /**
     * is_need_update defaults to false; its getter uses the get prefix rather than is, so
     * property-based tools see it as getIs_need_update.
     */
    private boolean is_need_update;
    private int is_new_user;
    private int enjoy_unread_times;

    public void setSsUrl(String param) {
        this.ssUrl = param;
    }

    public String getSsUrl() {
        return this.ssUrl;
    }

    public void setLeft_time(int param) {

        this.left_time = param;
    }

    public int getLeft_time() {
        return this.left_time;
    }

    public void setServer_id(String param) {

        this.server_id = param;
    }

    public String getServer_id() {
        return this.server_id;
    }

    public void setAddress_name(String param) {

        this.address_name = param;
    }

    public String getAddress_name() {
        return this.address_name;
    }

    public void setCountry(String param) {

        this.country = param;
    }

    public String getCountry() {
        return this.country;
    }

    public void setIs_need_update(boolean param) {

        this.is_need_update = param;
    }

    public boolean getIs_need_update() {
        return this.is_need_update;
    }

    public void setIs_new_user(int param) {

        this.is_new_user = param;
    }

    public int getIs_new_user() {
        return this.is_new_user;
    }

    public void setEnjoy_unread_times(int param) {

        this.enjoy_unread_times = param;
    }

    public int getEnjoy_unread_times() {
        return this.enjoy_unread_times;
    }
}
