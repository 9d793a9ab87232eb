/*
 * Maps a server country code string to a flag image in R.mipmap. Codes "1" and "3" through "14"
 * each have their own image. Any other value, including "2", falls to the default. A null code
 * throws NullPointerException, because the switch is on a String.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import vpn.master.unblock.proxy.vpnmaster.R;

public class VPNHeartBeatCountryIcoUtil {

    public static int getRes(String code) {
        switch (code){
            case "1":
                //China
                return R.mipmap.country_china;
            case "3":
                //Singapore
                return R.mipmap.country_singapore;
            case "4":
                //Japan
                return R.mipmap.country_japan;
            case "5":
                return R.mipmap.country_england;
            case "6":
                return R.mipmap.country_german;
            case "7":
                //Australia
                return R.mipmap.country_australia;
            case "8":
                return R.mipmap.country_france;
            case "9":
                return R.mipmap.country_brazil;
            case "10":
                return R.mipmap.country_korea;
            case "11":
                return R.mipmap.country_canada;
            case "12":
                return R.mipmap.country_switzer;
            case "13":
                return R.mipmap.country_taiwan;
            case "14":
                return R.mipmap.country_holland;
            // Unknown or missing mappings all resolve to the country_america image rather than
            // failing.
            default:
                return R.mipmap.country_america;
        }
    }
}
