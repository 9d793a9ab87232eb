/*
 * Holds at most one pending popup and shows it once: setPopupInstance stores it, replacing any
 * earlier one, and showPopup displays it and then clears the reference, so a second call does
 * nothing.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import vpn.master.unblock.proxy.vpnmaster.base.VPNHeartBeatBasePopups;

public class VPNHeartBeatPopupUtils {

    //基本弹窗接口对象
    private static volatile VPNHeartBeatBasePopups vpnheartbeat_popupInstance;
    //UI是否完成初始化
    public static boolean vpnheartbeat_isUICreated = false;


    public static void setPopupInstance(VPNHeartBeatBasePopups basePopups){
        vpnheartbeat_popupInstance = basePopups;
    }


    public static void showPopup(){
        //接口不为空
        if(vpnheartbeat_popupInstance!=null){
            vpnheartbeat_popupInstance.showPopup();
            vpnheartbeat_popupInstance = null;
        }
    }

}
