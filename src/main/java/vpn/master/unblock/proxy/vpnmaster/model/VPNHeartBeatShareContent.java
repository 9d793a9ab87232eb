/*
 * Read-only holder of the share link and its text; with no setters or constructor, both fields
 * stay null unless filled from outside the class, as by reflection-based JSON parsing.
 */
package vpn.master.unblock.proxy.vpnmaster.model;

/**
 * Reply of getenjoyurl: the link to share and the text that goes with it.
 */
public class VPNHeartBeatShareContent {

    private String url;
    private String content;

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
