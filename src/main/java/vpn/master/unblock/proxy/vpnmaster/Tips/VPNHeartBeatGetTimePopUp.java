/*
 * Shows a popup reporting a caller-given time value and closes itself after a short on-screen
 * countdown. The constructor keeps the activity as a Context for string formatting. initPopView
 * writes the time into one text view, then starts an RxJava timer whose ticks update a second text
 * view on the main thread and whose completion dismisses the popup without animation.
 * getDisMissView returns -1 instead of a view id, and onClick is empty.
 */
package vpn.master.unblock.proxy.vpnmaster.Tips;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.base.VPNHeartBeatBasePopups;

public class VPNHeartBeatGetTimePopUp extends VPNHeartBeatBasePopups implements View.OnClickListener {

    private TextView vpnheartbeat_timeText,vpnheartbeat_delayTimeText;
    private int vpnheartbeat_time;
    private Context vpnheartbeat_mContext;
    public VPNHeartBeatGetTimePopUp(Activity context,int time) {
        super(context);
        this.vpnheartbeat_mContext = context;
        this.vpnheartbeat_time = time;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vpnheartbeat_popup_gettime;
    }

    @Override
    protected int getAnimId() {
        return R.id.vpnheartbeat_popup_anima;
    }

    @Override
    protected int getDisMissView() {
        return -1;
    }

    @Override
    protected void initPopView() {
        vpnheartbeat_timeText = (TextView) findViewById(R.id.vpnheartbeat_textView2);
        vpnheartbeat_delayTimeText = (TextView) findViewById(R.id.vpnheartbeat_text_delay_time);
        if (vpnheartbeat_timeText != null){
            // The format string from resources must hold one integer placeholder for the time
            // value.
            vpnheartbeat_timeText.setText(String.format(vpnheartbeat_mContext.getString(R.string.arc_text_lefttime_int_da),vpnheartbeat_time));
        }
        // Counts down 3, 2, 1, 0 once per second, then closes the popup
        Observable.interval(0,1, TimeUnit.SECONDS).map(new Func1<Long, Integer>() {
            @Override
            public Integer call(Long aLong) {
                // The first tick comes with no delay, so 3 shows at once and 0 arrives about three
                // seconds later. take(4) then completes the stream, which triggers the dismiss.
                return 3 - aLong.intValue();
            }
        }).take(4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        dismissWithOutAnima();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer i) {
                        if (vpnheartbeat_delayTimeText != null){
                            vpnheartbeat_delayTimeText.setText(String.format(vpnheartbeat_mContext.getString(R.string.text_second),i));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }
}
