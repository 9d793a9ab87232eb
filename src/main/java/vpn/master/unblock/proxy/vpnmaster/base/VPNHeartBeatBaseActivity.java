/*
 * Fixes the order of a screen's setup: the layout is set before initViews so its views can be
 * found, and only initViews receives savedInstanceState. A menu is inflated only when getMenuId is
 * non-zero, and the home item acts as a back press.
 */
package vpn.master.unblock.proxy.vpnmaster.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

/**
 * Base of every screen: sets getLayoutId(), then runs initViews, initData, initListeners and
 * loadData in that order, so listeners may use what initData made.
 */
public abstract class VPNHeartBeatBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initData();
        initListeners();
        // Runs last, so anything it starts finds the listeners already in place.
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A value of 0 means the screen has no menu.
        if (getMenuId() != 0) {
            getMenuInflater().inflate(getMenuId(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The action bar's up arrow goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void hideStatusBar() {
        // Sets FLAG_FULLSCREEN on this activity's window only, which hides the status bar for this
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected abstract int getLayoutId();

    protected abstract int getMenuId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract void loadData();
}
