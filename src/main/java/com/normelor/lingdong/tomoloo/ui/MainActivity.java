/*
 * Hosts the four bottom tabs and the Bluetooth service binding. The RadioGroup listener swaps
 * fragments in one container: each fragment is created on its first selection, added under a tag
 * made from its radio button id, and afterwards only hidden or shown, so it keeps its state across
 * tab switches. `current` carries the visible fragment from one callback to the next. onCreate
 * binds the Bluetooth service and initializes it once connected, and onDestroy unbinds with the
 * same connection object.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.bluetooth.LFBluetootService;
import com.normelor.lingdong.tomoloo.fragments.ChallengeFragment;
import com.normelor.lingdong.tomoloo.fragments.LightsFragment;
import com.normelor.lingdong.tomoloo.fragments.MoreFragment;
import com.normelor.lingdong.tomoloo.fragments.VehicleFragment;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

/**
 * 主界面：底部四个标签（车辆、灯光、挑战、更多），各页面添加后只显示或隐藏
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Fragment now on screen, hidden at the next tab change; null before the first selection or
     * after an unknown tab id.
     */
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        // The listener has to be set before check(), or the initial vehicle tab would never be
        // built.
        tabs.setOnCheckedChangeListener(this);
        tabs.check(R.id.tab_vehicle);
        // 绑定蓝牙服务并初始化，之后 LFBluetootService.getInstent() 可用
        bindService(new Intent(this, LFBluetootService.class), bleConnection, BIND_AUTO_CREATE);
    }

    /**
     * Calls initialize() on the service as soon as the binder arrives; a disconnect is ignored.
     */
    private final ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((LFBluetootService.LocalBinder) service).getService().initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onDestroy() {
        // Unbinding needs the same connection object that was passed to bindService.
        unbindService(bleConnection);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // check() 会回调两次：先提交上一次的添加，免得同一标签建出两个页面
        getSupportFragmentManager().executePendingTransactions();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        // Tag is the radio button id as decimal text, so a later visit to the same tab finds the
        // fragment added before.
        String tag = String.valueOf(checkedId);
        current = getSupportFragmentManager().findFragmentByTag(tag);
        if (current != null) {
            transaction.show(current);
        } else {
            // An unknown id gives null: nothing is added and current stays null, so the next
            // switch has nothing to hide.
            current = newTab(checkedId);
            if (current != null) {
                transaction.add(R.id.fragment_container, current, tag);
            }
        }
        // commitAllowingStateLoss lets the switch commit even after onSaveInstanceState; such a
        // transaction may then be missing from restored state.
        transaction.commitAllowingStateLoss();
    }

    private Fragment newTab(int tabId) {
        switch (tabId) {
            case R.id.tab_vehicle:
                return new VehicleFragment();
            case R.id.tab_lights:
                return new LightsFragment();
            case R.id.tab_challenge:
                return new ChallengeFragment();
            case R.id.tab_more:
                return new MoreFragment();
            default:
                return null;
        }
    }
}
