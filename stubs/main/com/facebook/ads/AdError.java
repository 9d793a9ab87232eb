// Stand-in for the Facebook Audience Network SDK, com.facebook.ads: members the app calls only;
// no network and no real ad. Loading succeeds; callbacks are posted on the main looper.
package com.facebook.ads;

/** Why an ad failed; the stand-in's loads never fail, so none is made by it. */
public class AdError {

    private final int vpnheartbeat_errorCode;

    public AdError(int errorCode) {
        this.vpnheartbeat_errorCode = errorCode;
    }

    public int getErrorCode() {
        return vpnheartbeat_errorCode;
    }
}
