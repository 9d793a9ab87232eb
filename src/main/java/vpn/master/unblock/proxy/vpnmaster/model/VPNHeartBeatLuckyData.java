/*
 * Holds six int fields and two String fields behind plain getters and setters that store and
 * return values unchanged, with no validation or derived values.
 */
package vpn.master.unblock.proxy.vpnmaster.model;

public class VPNHeartBeatLuckyData {

    /**
     * The int fields default to 0 and secret and luckyTips default to null, so an unset value
     * cannot be told apart from a real zero.
     */
    private int time;
    private int total_time;
    private int random_time;
    /**
     * secret is only stored and returned here; nothing in this class reads or checks it.
     */
    private String secret;
    private int index;
    private int stars;
    private int cnt;
    private String luckyTips;

    public void setTime(int param) {
        this.time = param;
    }

    public int getTime() {
        return this.time;
    }

    public void setTotal_time(int param) {
        this.total_time = param;
    }

    public int getTotal_time() {
        return this.total_time;
    }

    public void setRandom_time(int param) {
        this.random_time = param;
    }

    public int getRandom_time() {
        return this.random_time;
    }

    public void setSecret(String param) {
        this.secret = param;
    }

    public String getSecret() {
        return this.secret;
    }

    public void setIndex(int param) {
        this.index = param;
    }

    public int getIndex() {
        return this.index;
    }

    public void setStars(int param) {
        this.stars = param;
    }

    public int getStars() {
        return this.stars;
    }

    public void setCnt(int param) {
        this.cnt = param;
    }

    public int getCnt() {
        return this.cnt;
    }

    public void setLuckyTips(String param) {
        this.luckyTips = param;
    }

    public String getLuckyTips() {
        return this.luckyTips;
    }

}
