/*
 * Helpers that check whether an app is installed and open this app's store page, preferring the
 * Play Store app and falling back to a browser when it is absent.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatApp;

public class VPNHeartBeatPackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        if(context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            // A package that is not installed makes getPackageInfo throw, which is reported as
            // false; a null context or empty name also gives false without a lookup.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return packageInfo != null;
    }

    public static void goToGooogleStore(Context context){
        String url="https://play.google.com/store/apps/details?id="+context.getPackageName();
        if (isPackageInstalled(context,"com.android.vending")){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try{
                PackageManager packageManager= VPNHeartBeatApp.getContext().getPackageManager();
                // Targets the Play Store's launcher activity class; if the store has no launch
                // intent or resolving fails, the exception is ignored and the untargeted intent is
                // started so the system picks a handler.
                intent.setClassName( "com.android.vending", packageManager.getLaunchIntentForPackage( "com.android.vending" ).resolveActivity( packageManager ).getClassName());
            } catch(Exception e){

            }
            context.startActivity(intent);
        } else {
            // Without the Play Store app, the same details URL opens in a browser instead.
            goToBrowse(context,url);
        }
    }

    public static void goToBrowse(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        // The text/html type and the browsable category limit matches to activities that declare
        // both.
        intent.setDataAndType(content_url,"text/html");
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        context.startActivity(intent);

    }
}
