/*
 * Helps share text: copying it to the clipboard with a toast, sending it through the system share
 * chooser, and pulling a readable error message out of a JSON response string.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatApp;

public class VPNHeartBeatShareUtils {

    public static void shareCopyLink(String content) {
        // Uses the application context, so no activity is needed to copy.
        ClipboardManager clipboardManager = (ClipboardManager) VPNHeartBeatApp.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", content);
        //将剪贴数据设置为剪贴板内容
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(VPNHeartBeatApp.getContext(), R.string.copied_tip, Toast.LENGTH_LONG).show();
    }

    public static void shareToSystemApp(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("text/plain");
        // The chooser lists apps that accept ACTION_SEND with plain text.
        activity.startActivity(Intent.createChooser(intent, "share"));
    }


    public static String getTwitterError(String data) {
        try {
            // The "error" value is itself JSON text parsed a second time, e.g.
            // {"error":"{\"errors\":[{\"message\":\"x\"}]}"} yields "x".
            JSONObject jsonObject = new JSONObject(new JSONObject(data).optString("error"));
            JSONArray errors = jsonObject.optJSONArray("errors");
            if (errors != null && errors.length() > 0) {
                // Only the first entry of the errors array is read.
                JSONObject errorObject = errors.optJSONObject(0);
                if (errorObject != null) {
                    return errorObject.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when parsing fails or the errors array is missing or empty.
        return null;
    }
}
