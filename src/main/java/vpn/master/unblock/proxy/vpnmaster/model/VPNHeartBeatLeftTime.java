/*
 * Holds five String fields, id, cuid, left_time, date and add_nums, each read and written through
 * a plain getter and setter with no checks.
 */
package vpn.master.unblock.proxy.vpnmaster.model;

/**
 * 流量等bean
 */
public class VPNHeartBeatLeftTime {

    private String id;
    private String cuid;
    /**
     * left_time is a String here but an int in VPNHeartBeatSsUrl, so callers must parse it and
     * handle null or non-numeric text.
     */
    private String left_time;
    private String date;
    private String add_nums;

    public void setId(String param) {
        this.id = param;
    }

    public String getId() {
        return id;
    }

    public void setCuid(String param) {
        this.cuid = param;
    }

    public String getCuid() {
        return cuid;
    }

    public void setLeft_time(String param) {
        this.left_time = param;
    }

    public String getLeft_time() {
        return left_time;
    }

    public void setDate(String param) {
        this.date = param;
    }

    public String getDate() {
        return date;
    }

    public void setAdd_nums(String param) {
        this.add_nums = param;
    }

    public String getAdd_nums() {
        return add_nums;
    }
}
