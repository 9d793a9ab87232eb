/*
 * Wraps a list of server entries; each VpnDetail carries a URL string, server id, country, address
 * name, a ping value and a ping status, all set and read through plain accessors with no checks.
 */
package vpn.master.unblock.proxy.vpnmaster.model;

import java.io.Serializable;
import java.util.List;

/**
 * VPN server info bean
 */

public class VPNHeartBeatBean implements Serializable{


    public VPNHeartBeatBean() {
        super();
    }



    public List<VpnDetail> getList() {
        return serverList;
    }

    public void setList(List<VpnDetail> param) {
        this.serverList = param;
    }

    /**
     * Stays null until setList is called, so getList can return null; the list passed in is stored
     * by reference, so the caller's later changes show through.
     */
    private List<VpnDetail> serverList;

    public static class VpnDetail{

        /**
         * The three ping states; pingStatus starts at 0, so a new entry reads as PING_NO until
         * setPingStatus is called.
         */
        public static final int PING_NO = 0;  //no ping yet
        public static final int PING_ING = 1; //pinging
        public static final int PING_ED  = 2; //ping finished
        public void setSsurl(String param) {
            this.ssurl = param;
        }

        public String getSsurl() {
            return ssurl;
        }

        private String ssurl;


        private String server_id;

        private String country;

        private String address_name;

        public int getPing() {
            return ping;
        }

        public void setPing(int ping) {
            this.ping = ping;
        }

        private int ping = 0;

        /**
         * Returns pingStatus, but its setter is named setPingStatus, so by name the two do not
         * form one bean property.
         */
        public int getStatus() {
            return pingStatus;
        }

        public void setPingStatus(int pingStatus) {
            this.pingStatus = pingStatus;
        }

        private int pingStatus;

        public void setServer_id(String param) {
            this.server_id = param;
        }

        public String getServer_id() {
            return server_id;
        }

        public void setCountry(String param) {
            this.country = param;
        }

        public String getCountry() {
            return country;
        }

        public void setAddress_name(String param) {
            this.address_name = param;
        }

        public String getAddress_name() {
            return address_name;
        }
    }

}
