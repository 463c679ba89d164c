/*
 * Settings screen for a Bluetooth device. It shows and changes speed unit, startup mode, walk
 * mode, cruising mode, top speed, force, sensitivity, shutdown timer and device name, sending
 * commands through LFBluetootService.getInstent(). Device replies arrive as broadcasts to
 * mReceiver, which sets isConnect, passes each packet as text to checkCarStyle and parses
 * fixed-length binary frames into seek bar positions and the shutdown index. onResume reads the
 * saved car style and preferences, shows or hides sections for that style, and for some styles
 * queries the device. A background scheduler and mHandler cycle a four-image ViewPager whose dot
 * row follows the current page.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.bluetooth.LFBluetootService;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;
import com.normelor.lingdong.tomoloo.utils.YiHuoUtil;
import com.normelor.lingdong.tomoloo.view.ImagePaperAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: SettingActivity
 */
public class SettingActivity extends Activity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Gates the debug logs in mReceiver; while true, every GATT broadcast is logged.
	 */
	private static final boolean D = true;
	private static final String TAG = "SettingActivity";
	private static final int FUNC_SET_NAME = 1;
	private AlertDialog mCurrentDlg;

	private ImageView walkModeBtn;
	private TextView mUnitKMH, mUnitMPH;
	private TextView startupZeroIb, startupNonIb;
	private SeekBar seekBar_max, seekBar_power, seekBar_sensitivity;

	/**
	 * Shared MyApplication.preferences. mEditor is created once in initView and reused for every
	 * write, and each write is followed by commit.
	 */
	private SharedPreferences preference;
	private SharedPreferences.Editor mEditor;

	/**
	 * Bar positions captured in onStopTrackingTouch for the confirm dialog. showDialog shifts
	 * progress_sudu in place (+6 KPH, +3 MPH), so after a dialog it holds the displayed speed, not
	 * the bar index.
	 */
	private int progress_sudu, progress_force, progress_sensivity;
	/**
	 * isClick is set before a unit, startup or walk command and cleared only when the follow-up
	 * query runs 300 ms later (or at once for a local unit change), so taps in between are
	 * ignored. isConnect starts false and only mReceiver changes it.
	 */
	private boolean isClick,isConnect;// 判断是否连续点击按钮
	/**
	 * Latch for cruising-mode frames: while true, further 0xA1 frames do not touch the cruising
	 * button.
	 */
	private boolean isClickCru = false;
	/**
	 * mUnit holds "KPH" or "MPH"; walkMode and startupMode hold "0" or "1", as last saved or as
	 * last reported by the device.
	 */
	private String mUnit, speed_unit, seekBarStyle, carStyle, walkMode, startupMode;
	private boolean cruisingModeOn; // 是否开启巡航模式
	/**
	 * min is the shutdown-timer index (0..4) taken from the last 0xfa frame and used as the
	 * preselected dialog item; indexWhich is the item currently picked in that dialog.
	 */
	private int min, indexWhich;
	/**
	 * Parallel five-entry arrays: the shutdown dialog shows types[i] and its OK button sends
	 * orders[i].
	 */
	private String[] types, orders;
	private AlertDialog dialog;
	/**
	 * Created on the main thread in initEvent; the delayed follow-up queries and flag resets
	 * posted to it run on the main thread, so they can touch views.
	 */
	private Handler mTimerHandler;
	/**
	 * Read only in onCreate. MyPageChangeListener declares its own field of the same name, which
	 * is separate from this one.
	 */
	boolean isAutoPlay = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);


		// Register for bond state and GATT broadcasts
		IntentFilter filter = new IntentFilter();
		// Bond-state changes are only logged. The four GATT actions are what drive isConnect.
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		// Unregistered in onDestroy, so the receiver keeps running while the activity is paused or
		// stopped.
		registerReceiver(mReceiver, filter);

		// initView must run first because initEvent uses the views and the inflater it sets up.
		// Both must run before onResume, which relies on preference and mTimerHandler.
		initView();
		initEvent();
		if(isAutoPlay) {
			startPlay();
		}
	}


	private void initView(){
		((TextView) findViewById(R.id.text_title)).setText(getText(R.string.setting_title));
		preference = MyApplication.preferences;
		mEditor = preference.edit();
		// 单位
		mUnitKMH = (TextView) findViewById(R.id.setting_km);
		mUnitMPH = (TextView) findViewById(R.id.setting_mile);
		// 启动模式
		startupZeroIb = (TextView) findViewById(R.id.startup_zero);
		startupNonIb = (TextView) findViewById(R.id.startup_non);
		// 步行模式
		walkModeBtn = (ImageView) findViewById(R.id.setting_walk_mode);
		// 拉动条
		seekBar_max = (SeekBar) findViewById(R.id.seekBar_max);
		seekBar_power = (SeekBar) findViewById(R.id.seekBar_power);
		seekBar_sensitivity = (SeekBar) findViewById(R.id.seekBar_sensitivity);
		// Labels are padded with tabs for the dialog. Position i here matches orders[i] and the
		// index computed from 0xfa frames.
		types = new String[] { "\t10\t\t\t\t\t", "\t30\t\t\t\t\t", "\t60\t\t\t\t\t", "\t90\t\t\t\t\t", "120\t\t\t\t" };
		orders = new String[] { "AABF0A07BB", "AABF1E05BB", "AABF3C05BB", "AABF5A05BB", "AABF7805BB" };

        // Kept as a field because initEvent inflates the four slide images with it.
        inflater =  LayoutInflater.from(this);

		mviewPager = (ViewPager) findViewById(R.id.myviewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		// Cleared so the four dots added in initEvent are the only children.
		dotLayout.removeAllViews();
	}

    LinearLayout dotLayout;
	private List<ImageView> dotViewList;
	private LayoutInflater inflater;


	private void initEvent(){
		mTimerHandler = new Handler();

		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.ll_setting_change_blu_name).setOnClickListener(this);
		findViewById(R.id.ll_setting_change_blu_pwd).setOnClickListener(this);
		findViewById(R.id.ll_setting_shutdown_time).setOnClickListener(this);
		findViewById(R.id.ll_setting_system_information).setOnClickListener(this);
		findViewById(R.id.ll_setting_self_check).setOnClickListener(this);
		findViewById(R.id.ll_setting_light).setOnClickListener(this);
		findViewById(R.id.setting_cruising_mode_btn).setOnClickListener(this);
		findViewById(R.id.setting_startup_tips).setOnClickListener(this);

		mUnitKMH.setOnClickListener(this);
		mUnitMPH.setOnClickListener(this);
		startupZeroIb.setOnClickListener(this);
		startupNonIb.setOnClickListener(this);
		walkModeBtn.setOnClickListener(this);

		((SeekBar) findViewById(R.id.seekBar_max)).setOnSeekBarChangeListener(this);
		((SeekBar) findViewById(R.id.seekBar_power)).setOnSeekBarChangeListener(this);
		((SeekBar) findViewById(R.id.seekBar_sensitivity)).setOnSeekBarChangeListener(this);

		//点圆点 初始化
        dotViewList = new ArrayList<ImageView>();
        list = new ArrayList<ImageView>();
        // One dot per slide image. The count must match list, because onPageSelected indexes
        // dotViewList by page position.
        for (int i = 0; i <4; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    new ActionBar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            lp.leftMargin = (int) getResources().getDimension(R.dimen.x1);
            lp.rightMargin = (int) getResources().getDimension(R.dimen.x1);
            lp.height = (int) getResources().getDimension(R.dimen.x2);
            lp.width = (int) getResources().getDimension(R.dimen.x2);
            // Dot 0 starts as dots_normal to match setCurrentItem(0); onPageSelected keeps the
            // same convention of normal for the current page and light for the rest.
            if (i == 0) {
                imageView.setBackgroundResource(R.mipmap.dots_normal);
            } else {
                imageView.setBackgroundResource(R.mipmap.dots_light);
            }
            dotLayout.addView(imageView, lp);
            dotViewList.add(imageView);
        }
		ImageView img1 = (ImageView)inflater.inflate(R.layout.scroll_vew_item, null);
		ImageView img2 = (ImageView)inflater.inflate(R.layout.scroll_vew_item, null);
		ImageView img3 = (ImageView)inflater.inflate(R.layout.scroll_vew_item, null);
		ImageView img4 = (ImageView)inflater.inflate(R.layout.scroll_vew_item, null);
		img1.setBackgroundResource(R.mipmap.car_q3);
		img2.setBackgroundResource(R.mipmap.car_q1);
		img3.setBackgroundResource(R.mipmap.car_v1);
		img4.setBackgroundResource(R.mipmap.car_k1);
		list.add(img1);  //1
		list.add(img2); //2
		list.add(img3); //3
		list.add(img4); //4
		ImagePaperAdapter adapter = new ImagePaperAdapter((ArrayList) list);
		mviewPager.setAdapter(adapter);
		mviewPager.setCurrentItem(0);
		// The listener copies each selected page into currentItem, so auto-play continues from a
		// page the user swiped to.
		mviewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Defaults apply when nothing is stored: KPH, car style "tomoloo2111", and walk and
		// startup modes "0".
		mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT,
				"KPH");
		carStyle = preference.getString(Constants.PREFERENCES_CAR_STYLE,"tomoloo2111");
		walkMode = preference.getString(Constants.PREFERENCES_WALK_MODE,"0");
        startupMode = preference.getString(Constants.PREFERENCES_STARTUP_MODE,"0");

		// Any stored value other than "1" selects the zero-start button.
		if(startupMode.equals("1")){
			startupZeroIb.setSelected(false);
			startupNonIb.setSelected(true);
		}else{
			startupZeroIb.setSelected(true);
			startupNonIb.setSelected(false);
		}


		if(walkMode.equals("1")){
			walkModeBtn.setSelected(true);
		}else{
			walkModeBtn.setSelected(false);
		}


		// Each branch chooses the visible sections for the saved car style. The final else covers
		// every other style, including the default "tomoloo2111".
		if(carStyle.equals("toml03")){
			findViewById(R.id.setting_car_h3).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.setting_car_h3)).setImageResource(R.mipmap.setting_car_h3);
			findViewById(R.id.slideView).setVisibility(View.GONE);
			findViewById(R.id.setting_items01).setVisibility(View.GONE);
			findViewById(R.id.setting_items02).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_cruising_mode).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_shutdown_time).setVisibility(View.GONE);
			findViewById(R.id.shutdown_time_view).setVisibility(View.GONE);
			findViewById(R.id.setting_startup_walk_ll).setVisibility(View.GONE);


		}else if(carStyle.equals("toml31")){
			findViewById(R.id.setting_car_h3).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.setting_car_h3)).setImageResource(R.mipmap.setting_car_h3);
			findViewById(R.id.slideView).setVisibility(View.GONE);
			findViewById(R.id.setting_items01).setVisibility(View.GONE);
			findViewById(R.id.setting_items02).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_cruising_mode).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_shutdown_time).setVisibility(View.GONE);
			findViewById(R.id.shutdown_time_view).setVisibility(View.GONE);
			findViewById(R.id.setting_startup_walk_ll).setVisibility(View.GONE);
			// Asks the device for its unit. The reply goes through mReceiver to checkCarStyle,
			// which calls selectKPH or selectMPH and can override the unit set up below.
			LFBluetootService.getInstent().sendString("+UNIT=?");

		}else if(carStyle.equals("toml04") || carStyle.equals("toml05")){
			findViewById(R.id.setting_car_h3).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.setting_car_h3)).setImageResource(R.mipmap.setting_car_lianglun);
			findViewById(R.id.slideView).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_cruising_mode).setVisibility(View.GONE);
			findViewById(R.id.setting_items01).setVisibility(View.VISIBLE);
			findViewById(R.id.setting_items02).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_shutdown_time).setVisibility(View.GONE);
			findViewById(R.id.shutdown_time_view).setVisibility(View.VISIBLE);
			findViewById(R.id.setting_startup_walk_ll).setVisibility(View.GONE);
		}else if(carStyle.equals("toml08") || carStyle.equals("toml12") || carStyle.equals("toml26") || carStyle.equals("toml27")){
			findViewById(R.id.setting_car_h3).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.setting_car_h3)).setImageResource(R.mipmap.setting_car_lianglun);
			findViewById(R.id.slideView).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_cruising_mode).setVisibility(View.GONE);
			findViewById(R.id.setting_items01).setVisibility(View.VISIBLE);
			findViewById(R.id.setting_items02).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_shutdown_time).setVisibility(View.GONE);
			findViewById(R.id.shutdown_time_view).setVisibility(View.VISIBLE);
			findViewById(R.id.setting_startup_walk_ll).setVisibility(View.VISIBLE);

			// Sends the unit, startup-mode and walk-mode queries at 0, 300 and 500 ms. Each reply
			// updates its own controls through checkCarStyle.
			if(LFBluetootService.getInstent()!=null) {
				LFBluetootService.getInstent().sendString("+UNIT=?");
				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LFBluetootService.getInstent().sendString("+ZSST=?");
					}
				}, 300);

				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LFBluetootService.getInstent().sendString("+CRZE=?");
					}
				}, 500);
			}

		} else {
			findViewById(R.id.setting_car_h3).setVisibility(View.GONE);
			findViewById(R.id.slideView).setVisibility(View.VISIBLE);
			findViewById(R.id.setting_items01).setVisibility(View.VISIBLE);
			findViewById(R.id.setting_items02).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_setting_cruising_mode).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_shutdown_time).setVisibility(View.VISIBLE);
			findViewById(R.id.shutdown_time_view).setVisibility(View.VISIBLE);
			findViewById(R.id.setting_startup_walk_ll).setVisibility(View.GONE);
		}

		// The message is handled on the main thread after onResume returns, so the bar range is
		// also set here directly. KPH gives a range of 0..9 and MPH 0..6, matching the lengths of
		// the two speed tables in onStopTrackingTouch.
		if (mUnit.equals("KPH")) {
			mHandler.sendEmptyMessage(FUNC_SET_KPH);
			seekBar_max.setMax(9);
			((TextView) findViewById(R.id.setting_max_speed_style)).setText(getText(R.string.setting_max_speed_kph));
		} else {
			mHandler.sendEmptyMessage(FUNC_SET_MPH);
			seekBar_max.setMax(6);
			((TextView) findViewById(R.id.setting_max_speed_style)).setText(getText(R.string.setting_max_speed_mph));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregister broadcast listeners
		unregisterReceiver(mReceiver);
		// Shutting the executor down stops further runs of SlideShowTask, so it no longer posts
		// AUTO_PLAY to a destroyed screen.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

    /**
     * Every tappable row and button routes here. Device-facing entries check isConnect first and
     * otherwise open SystemUtility.disconnectDialog; the unit buttons, startup tips and back do
     * not check it.
     */
    @Override
    public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.ll_setting_change_blu_name:
			if(isConnect){
				showReName();
			}else{
				SystemUtility.disconnectDialog(this);
			}

			break;
		case R.id.ll_setting_change_blu_pwd:

			if(isConnect){
				intent = new Intent(SettingActivity.this, ChangePasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				SystemUtility.disconnectDialog(this);
			}

			break;
		case R.id.ll_setting_shutdown_time:
			if(isConnect){
				showTimerDialog();
			}else{
				SystemUtility.disconnectDialog(this);
			}

			break;
		case R.id.ll_setting_system_information:
			if(isConnect){
				intent = new Intent(SettingActivity.this, SystemInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				SystemUtility.disconnectDialog(this);
			}

			break;
		case R.id.ll_setting_self_check:

			if(isConnect){
				// Styles that use the two-wheel check screen. This list must stay in step with the
				// onResume branches for the same styles.
				if(carStyle.equals("toml04") || carStyle.equals("toml05") || carStyle.equals("toml08")
						|| carStyle.equals("toml12") || carStyle.equals("toml26") || carStyle.equals("toml27")){
					intent = new Intent(SettingActivity.this, CheckInfoLiangLunActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else {
					intent = new Intent(SettingActivity.this, CheckInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}else{
				SystemUtility.disconnectDialog(this);
			}

			break;
		case R.id.ll_setting_light:

			break;
		case R.id.setting_cruising_mode_btn:

			if(isConnect){
				// Sends a fixed command without changing the button. The button state changes only
				// when the device's 0xA1 frame arrives; clearing isClickCru 200 ms later lets that
				// frame update it.
				LFBluetootService.getInstent().sendHexString("AA040601A9BB");

				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isClickCru = false;
					}
				}, 200);
			}else{
				SystemUtility.disconnectDialog(this);
			}

			break;

		case R.id.setting_km:
			if (!isClick) {
				isClick = true;
				// For these styles the unit is stored on the device: "+UNIT=0" is sent, and a
				// query 300 ms later brings the reply that checkCarStyle applies. Other styles
				// change only the local preference, at once. This case does not check isConnect.
				if( carStyle.equals("toml08") || carStyle.equals("toml12") || carStyle.equals("toml26") || carStyle.equals("toml27") ||  carStyle.equals("toml31")){
					LFBluetootService.getInstent().sendString("+UNIT=0");

					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendString("+UNIT=?");
							isClick = false;
						}
					}, 300);
				}else{
					selectKPH();
					isClick = false;
				}

			}

			break;
		case R.id.setting_mile:
			if (!isClick) {
				isClick = true;
				// Same flow as the km button, but with "+UNIT=1".
				if( carStyle.equals("toml08") || carStyle.equals("toml12") || carStyle.equals("toml26") || carStyle.equals("toml27") ||  carStyle.equals("toml31")){
					LFBluetootService.getInstent().sendString("+UNIT=1");

					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendString("+UNIT=?");
							isClick = false;
						}
					}, 300);
				}else{
					selectMPH();
					isClick = false;
				}
			}

			break;
		case R.id.startup_zero:
			if(isConnect){
				if (!isClick) {
					isClick = true;

					// The buttons are flipped before the device confirms. The "+ZSST=?" reply 300
					// ms later goes through checkCarStyle and resets them to whatever the device
					// reports.
					startupZeroIb.setSelected(true);
					startupNonIb.setSelected(false);
					LFBluetootService.getInstent().sendString("+ZSST=0");

					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendString("+ZSST=?");
							isClick = false;
						}
					}, 300);

				}
			}else{
				SystemUtility.disconnectDialog(this);
			}

			break;
		case R.id.startup_non:
			if(isConnect){
				if (!isClick) {
					isClick = true;
					startupZeroIb.setSelected(false);
					startupNonIb.setSelected(true);
					LFBluetootService.getInstent().sendString("+ZSST=1");

					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendString("+ZSST=?");
							isClick = false;
						}
					}, 300);

				}
			}else{
				SystemUtility.disconnectDialog(this);
			}

			break;
		case R.id.setting_walk_mode:
			if(isConnect){
				if (!isClick) {
					isClick = true;
					// The new state is the inverse of walkMode. The tap itself does not change
					// walkMode; it changes only when the "+CRZE=?" reply reaches checkCarStyle.
					if(walkMode.equals("1")){
						LFBluetootService.getInstent().sendString("+CRZE=0");
						walkModeBtn.setSelected(false);
					}else{
						walkModeBtn.setSelected(true);
						LFBluetootService.getInstent().sendString("+CRZE=1");
					}

					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendString("+CRZE=?");
							isClick = false;
						}
					}, 300);

				}
			}else{
				SystemUtility.disconnectDialog(this);
			}
			break;
		case R.id.setting_startup_tips:
			startupTips();
			break;
		}
	}

	/**
	 * Information dialog. Outside-touch cancel is off, so only its OK button closes it.
	 */
	private void startupTips(){
		final Dialog dialog = new Dialog(SettingActivity.this,
				R.style.dialog_warn);
		LayoutInflater inflater = LayoutInflater.from(this);
		View alertDialog = inflater.inflate(R.layout.dialog_tips, null);
		dialog.setContentView(alertDialog);
		alertDialog.findViewById(R.id.dialog_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Used both for local taps and for "+UNIT=1" replies. It saves the unit, posts FUNC_SET_MPH so
	 * mHandler updates the buttons and labels, and limits the speed bar to 0..6.
	 */
	private void selectMPH() {
		mUnit = "MPH";
		mEditor.putString(Constants.PREFERENCES_PREFERENCE_UNIT, mUnit);
		mEditor.commit();
		mHandler.sendEmptyMessage(FUNC_SET_MPH);

		seekBar_max.setMax(6);
		((TextView) findViewById(R.id.setting_max_speed_style)).setText(getText(R.string.setting_max_speed_mph));

	}

	/**
	 * Counterpart of selectMPH for "+UNIT=0" replies and local taps, with a speed bar range of
	 * 0..9.
	 */
	private void selectKPH() {
		mUnit = "KPH";
		mEditor.putString(Constants.PREFERENCES_PREFERENCE_UNIT, mUnit);
		mEditor.commit();
		mHandler.sendEmptyMessage(FUNC_SET_KPH);

		seekBar_max.setMax(9);
		((TextView) findViewById(R.id.setting_max_speed_style)).setText(getText(R.string.setting_max_speed_kph));
	}

	private void showTimerDialog() {
		// 默认选中项与当前关机时间一致
		indexWhich = min;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.setting_shutdown_time_title));
		builder.setSingleChoiceItems(types, min, dialogChoiseListener);
		builder.setPositiveButton(R.string.ok,
				new CitySetListener());
		builder.setNegativeButton(R.string.cancel,
				new NegativeListener());

		dialog = builder.create();
		dialog.show();

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Read again because a device reply may have changed the unit through selectKPH or
		// selectMPH since the last read.
		mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT,
				"KPH");
		switch (seekBar.getId()) {
		case R.id.seekBar_max:
			if(isConnect){
				seekBarStyle = "1";
				// The bar index selects an entry from the table for the current unit: 10 entries
				// for KPH (range 0..9) and 7 for MPH (range 0..6).
				progress_sudu = seekBar_max.getProgress();
				Log.d(TAG, "progress_sudu==" + progress_sudu);
				String[] firstStep;
				if (mUnit.equals("KPH")) {
					firstStep = new String[] { "AA6F0608BB", "AA6F0707BB",
							"AA6F0809BB", "AA6F0908BB", "AA6F0A08BB",
							"AA6F0B07BB", "AA6F0C08BB", "AA6F0D07BB",
							"AA6F0E07BB", "AA6F0F06BB" };

				} else {
					firstStep = new String[] { "AA6F0608BB", "AA6F0707BB",
							"AA6F0809BB", "AA6F0A08BB", "AA6F0C08BB",
							"AA6F0D07BB", "AA6F0F06BB" };
				}
				// Nothing is sent yet; the command goes out only when the confirm dialog's OK is
				// pressed.
				showDialog(seekBarStyle, firstStep[progress_sudu]);

				break;
			}else {
				// When disconnected, the bar snaps back to 0 so it does not show a value that was
				// never sent.
				seekBar_max.setProgress(0);
				SystemUtility.disconnectDialog(this);
			}
			break;
		case R.id.seekBar_power:

			if(isConnect){
				seekBarStyle = "2";
				progress_force = seekBar_power.getProgress();
				// Seven commands indexed by the force bar position.
				String[] secondStep = new String[] { "AA5F000ABB", "AA5F0109BB",
						"AA5F0209BB", "AA5F0308BB", "AA5F0409BB", "AA5F0508BB",
						"AA5F0608BB" };
				showDialog(seekBarStyle, secondStep[progress_force]);
				break;
			}else{
				seekBar_power.setProgress(0);
				SystemUtility.disconnectDialog(this);
			}
			break;
		case R.id.seekBar_sensitivity:
			if(isConnect){
				seekBarStyle = "3";
				progress_sensivity = seekBar_sensitivity.getProgress();
				// Eleven commands for positions 0..10. Values received from the device are clamped
				// to 1..10 in mReceiver.
				String[] thirdStep = new String[] { "AA7F0009BB", "AA7F0108BB",
						"AA7F0208BB", "AA7F0307BB", "AA7F0408BB", "AA7F0507BB",
						"AA7F0607BB", "AA7F0706BB", "AA7F0808BB", "AA7F0907BB",
						"AA7F0A07BB" };
				showDialog(seekBarStyle, thirdStep[progress_sensivity]);
			}else{
				seekBar_sensitivity.setProgress(0);
				SystemUtility.disconnectDialog(this);
			}

			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	/**
	 * flag "1" shows top speed, "2" shows force, and any other value shows sensitivity.
	 * command_hex is sent only from the OK button.
	 */
	private void showDialog(String flag, final String command_hex) {
		final Dialog dialog = new Dialog(SettingActivity.this,
				R.style.dialog_warn);
		LayoutInflater inflater = LayoutInflater.from(this);
		View alertDialog = inflater.inflate(R.layout.dialog_confirm, null);
		dialog.setContentView(alertDialog);

		if (flag.equals("1")) {
			if (mUnit.equals("KPH")) {
				speed_unit = "km/h";
				// Converts the bar index to the displayed speed. For example, a KPH bar at 3 shows
				// "9 km/h" and an MPH bar at 3 shows "6 mph"; the shift is stored back into
				// progress_sudu.
				progress_sudu += 6;
			} else {
				speed_unit = "mph";
				progress_sudu += 3;
			}
			((TextView) (dialog.findViewById(R.id.tv_speed_text)))
					.setText(getText(R.string.seekbar_highest_speed));
			((TextView) (dialog.findViewById(R.id.tv_speed_value))).setText(progress_sudu + " " + speed_unit);
		} else if (flag.equals("2")) {
			((TextView) (dialog.findViewById(R.id.tv_speed_text)))
					.setText(getText(R.string.seekbar_force));
			((TextView) (dialog.findViewById(R.id.tv_speed_value))).setText(String.valueOf(progress_force));
		} else {
			((TextView) (dialog.findViewById(R.id.tv_speed_text)))
					.setText(getText(R.string.seekbar_sensivity));
			((TextView) (dialog.findViewById(R.id.tv_speed_value))).setText(String.valueOf(progress_sensivity));
		}
		dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sent with sendHexString. Cancel only dismisses, and a command is sent at
						// most once per dialog.
						LFBluetootService.getInstent().sendHexString(command_hex);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 dialog.dismiss();
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Main-thread handler for the unit messages (from onResume, selectKPH and selectMPH) and for
	 * AUTO_PLAY from the slideshow thread. The ViewPager is moved only here, never from the
	 * background thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FUNC_SET_KPH:
				// Besides setting num and the bar range, this switches between the KPH and MPH
				// max-speed labels.
				num = 1;
				seekBar_max.setMax(9);
				mUnitKMH.setSelected(true);
				mUnitMPH.setSelected(false);
				findViewById(R.id.max_speed_kph).setVisibility(View.VISIBLE);
				findViewById(R.id.max_speed_mph).setVisibility(View.GONE);
				break;
			case FUNC_SET_MPH:
				num = 0.6;
				seekBar_max.setMax(6);
				mUnitKMH.setSelected(false);
				mUnitMPH.setSelected(true);
				findViewById(R.id.max_speed_kph).setVisibility(View.GONE);
				findViewById(R.id.max_speed_mph).setVisibility(View.VISIBLE);
				break;
			case AUTO_PLAY:
				// SlideShowTask has already advanced currentItem on its own thread before posting
				// this message.
				mviewPager.setCurrentItem(currentItem);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set to 1 under KPH and 0.6 under MPH by mHandler.
	 */
	private double num = 1;

	/**
	 * Only records the tapped row; sending waits for the positive button.
	 */
	private DialogInterface.OnClickListener dialogChoiseListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			indexWhich = which;
			Log.e("orderwhich", indexWhich + "");
		}
	};

	/**
	 * Sends orders[indexWhich] for the chosen shutdown time. AlertDialog closes itself after a
	 * button press.
	 */
	class CitySetListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 调用发送指定时间指令
			LFBluetootService.getInstent().sendHexString(orders[indexWhich]);

		}

	}

	class NegativeListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}

	}

	/**
	 * Rename dialog. The device name is sent as "SN+" followed by the typed text.
	 */
	private void showReName() {
		final Dialog dialog = new Dialog(SettingActivity.this,
				R.style.dialog_warn);
		LayoutInflater inflater = LayoutInflater.from(this);
		View alertDialog = inflater.inflate(R.layout.dialog_rename, null);
		dialog.setContentView(alertDialog);
		dialog.findViewById(R.id.change_name_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String mName = ((EditText) (dialog
								.findViewById(R.id.bluetooth_new_name)))
								.getText().toString();
						// Whitespace-only input is rejected, but non-blank input is sent
						// untrimmed. The dialog closes in both cases, and the success toast
						// appears without waiting for any reply.
						if (mName.trim().isEmpty()) {
							Toast.makeText(SettingActivity.this, R.string.empty_name, Toast.LENGTH_SHORT).show();
						}else{
							LFBluetootService.getInstent().sendString("SN+"+mName);
							Toast.makeText(SettingActivity.this, R.string.change_name_succeed, Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.change_name_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 根据响应更新单位、启动模式和步行模式
	 * **/

	private void checkCarStyle(String result){
		// Called with every data packet decoded as text. Each prefix is matched by contains and
		// then by exact equality. A "+UNIT=" reply other than 0 or 1 leaves mUnit as it was but
		// still writes it back.
		if(result.contains("+UNIT=")){

			if(result.equals("+UNIT=0")){
				selectKPH();
			}else if(result.equals("+UNIT=1")){
				selectMPH();
			}
			mEditor.putString(Constants.PREFERENCES_PREFERENCE_UNIT, mUnit).commit();
		}

		if(result.contains("+ZSST=")) {
			// Anything other than exactly "+ZSST=1", including trailing characters, is treated as
			// mode "0". The same rule applies to "+CRZE=" below.
			if(result.equals("+ZSST=1")){
				startupMode = "1";
				startupZeroIb.setSelected(false);
				startupNonIb.setSelected(true);
			}else{
				startupMode = "0";
				startupZeroIb.setSelected(true);
				startupNonIb.setSelected(false);
			}

			mEditor.putString(Constants.PREFERENCES_STARTUP_MODE, startupMode).commit();
		}

		if(result.contains("+CRZE=")) {
			if(result.equals("+CRZE=1")){
				walkMode = "1";
				walkModeBtn.setSelected(true);
			}else{
				walkMode = "0";
				walkModeBtn.setSelected(false);
			}
			mEditor.putString(Constants.PREFERENCES_WALK_MODE, walkMode).commit();
		}
	}

	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
				case BluetoothDevice.BOND_BONDED:
					Log.e(TAG, "BluetoothDevice bonded");
					break;
				case BluetoothDevice.BOND_BONDING:
					Log.e(TAG, "BluetoothDevice bonding");
					break;
				case BluetoothDevice.BOND_NONE:
					Log.e(TAG, "BluetoothDevice not bonded");
					break;
				}
			}else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				if(D)Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				if(D)Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
				isConnect = false;//断开链接
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				// Service discovery also clears isConnect. Only a data broadcast sets it true, so
				// device controls stay blocked until the first packet arrives.
				isConnect = false;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
				if(D)Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				isConnect = true;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
				if(D)Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);


				if(D)Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
				if(D)Log.d("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
				final byte[] rawValue = intent
						.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				if(D)Log.d("LFBluetooth_rawValue=", String.valueOf(rawValue));
				// Every packet, binary or text, goes to checkCarStyle first, decoded with the
				// platform default charset. Only text containing "+UNIT=", "+ZSST=" or "+CRZE="
				// changes anything there.
				String result=new String(rawValue);

				checkCarStyle(result);
				// 巡航模式状态
				if (rawValue.length == 10 && (rawValue[0] & 0xff) == 0xAA
						&& (rawValue[9] & 0xff) == 0xBB) {
					int yihuoCruisingV = YiHuoUtil.getXor(rawValue);
					if (!((yihuoCruisingV & 0xff) == (rawValue[8] & 0xff))) {
						return;
					}else{
						int resultType = (rawValue[1] & 0xff);
						// Byte 7 is formatted as two hex digits, and cruising counts as off when
						// the first digit is "0". For example, 0x05 gives "05", which is off, and
						// 0x10 gives "10", which is on.
						String cruisingV = Integer.toHexString(rawValue[7] & 0xff);
						if (cruisingV.length() < 2) {
							cruisingV = "0" + cruisingV;
						}
						if(resultType == 0xA1){
							// Only the first 0xA1 frame after start, or after a cruising-button
							// tap, updates the button. The tap's 200 ms runnable clears the latch
							// again.
							if(!isClickCru){
								isClickCru = true;
								Log.i(TAG, "cruisingV==" + cruisingV);
								if(cruisingV.substring(0, 1).equals("0")){
									cruisingModeOn = false;
								}else{
									cruisingModeOn = true;
								}
								findViewById(R.id.setting_cruising_mode_btn).setSelected(cruisingModeOn);
							}

						}
					}


				} else if (rawValue.length == 6
						&& (rawValue[0] & 0xff) == 0xAA
						&& (rawValue[5] & 0xff) == 0xBB) {
					// A 6-byte frame with the same 0xAA and 0xBB framing; byte 1 selects the type
					// and bytes 2 and 3 carry values. There is no XOR check for this length.
					isConnect = true ;
					int resultType = (rawValue[1] & 0xff);
					int resultValueA = (rawValue[2] & 0xff);
					int resultValueB = (rawValue[3] & 0xff);
					byte[] temp = {rawValue[2], rawValue[3]}; // 两字节合成16位数值
					if(D)Log.d("value=", String.valueOf(((temp[0] & 0xff) << 8) + (temp[1] & 0xff)));
					// Padding to two hex digits keeps the substring nibble extraction valid. For
					// example, 0x5 becomes "05" instead of "5".
					String resultValueAi = Integer.toHexString(resultValueA);
					if (resultValueAi.length() < 2) {
						resultValueAi = "0" + resultValueAi;
					}
					if(D)Log.d("resultValueAi==",resultValueAi);

					String resultValueBi = Integer.toHexString(resultValueB);
					if (resultValueBi.length() < 2) {
						resultValueBi = "0" + resultValueBi;
					}
					if(D)Log.d("resultValueBi==",resultValueBi);

					switch (resultType) {
					case 0xf6:// 力量、灵敏度、限速
						// The low nibble of byte 2 is force, the high nibble of byte 3 is
						// sensitivity, and the low nibble of byte 3 is top speed; the high nibble
						// of byte 2 is only logged. Example: bytes 0x05 and 0x37 give force 5,
						// sensitivity 3 and speed 7.
						String ia = resultValueAi.substring(0, 1);
						String ib = resultValueAi.substring(1, 2);
						String ic = resultValueBi.substring(0, 1);
						String id = resultValueBi.substring(1, 2);

						if(D)Log.i("ia", "" + Integer.parseInt(ia, 16));
						if(D)Log.i("ib", "" + Integer.parseInt(ib, 16));
						if(D)Log.i("ic", "" + Integer.parseInt(ic, 16));

						// This local shadows the field of the same name, so the field keeps its
						// value from the last bar release.
						int progress_force = Integer.parseInt(ib, 16);
						int progress_hightestSpeed = Integer.parseInt(id, 16);
						int progress_sensitive = Integer.parseInt(ic, 16);

						// Clamps to 1..10; for example, a nibble of 0 becomes 1, and 0xF becomes
						// 10.
						if (progress_sensitive > 10) {
							progress_sensitive = 10;
						} else if (progress_sensitive < 1) {
							progress_sensitive = 1;
						}


						Log.i("id", "progress_sudu--------------" + progress_force+"------"+progress_hightestSpeed+"-------"+progress_sensitive);
						seekBar_power.setProgress(progress_force);

						// Under KPH the bar is set to speed minus 1, so 7 gives bar 6, shown as 12
						// km/h. Under MPH, speeds 1..4 give bars 0..3, 5 and 6 give 3, 7 gives 4,
						// 8 gives 5 and 9 or more give 6. For example, 7 gives bar 4, shown as 7
						// mph.
						if(mUnit.equals("KPH")){
							seekBar_max.setProgress(progress_hightestSpeed-1);
						}else{
							if(progress_hightestSpeed<5){
								seekBar_max.setProgress(progress_hightestSpeed-1);
							}else if(progress_hightestSpeed<7){
								seekBar_max.setProgress(3);
							}else if(progress_hightestSpeed<8){
								seekBar_max.setProgress(4);
							}else if(progress_hightestSpeed<9){
								seekBar_max.setProgress(5);
							}else{
								seekBar_max.setProgress(6);
							}

						}


						seekBar_sensitivity.setProgress(progress_sensitive);


						break;

					case 0xfa:// 自动关机
						// Integer division turns the value into a types index, capped at 4. For
						// example, 90 gives 3 (the "90" label), 45 gives 1, and 255 gives 8,
						// capped to 4.
						min = resultValueA / 30;
						if (min < 0) {
							min = 0;
						} else if (min > 4) {
							min = 4;
						}
						break;

					}
				}

			}

			}
		};


		/**
		 * 设定圆点的背景
		 */

		private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
			/**
			 * Separate from the activity's field of the same name. It is false after DRAGGING and
			 * true once SETTLING is seen, so it tells whether the last gesture made the pager
			 * settle.
			 */
			boolean isAutoPlay = false;
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
					case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
						isAutoPlay = false;
						break;
					case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
						isAutoPlay = true;
						break;
					// Wrap-around on IDLE when no settling followed the drag: staying on the last
					// page jumps to the first, and staying on the first jumps to the last.
					case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
						// 当前为最后一张，此时从右向左滑，则切换到第一张
						if (mviewPager.getCurrentItem() ==  mviewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
							mviewPager.setCurrentItem(0);
						}
						// 当前为第一张，此时从左向右滑，则切换到最后一张
						else if (mviewPager.getCurrentItem() == 0 && !isAutoPlay) {
							mviewPager.setCurrentItem( mviewPager.getAdapter().getCount() - 1);
						}
						break;
				}
			}

			@Override
			public void onPageSelected(int pos) {
				// Keeps SlideShowTask continuing from this page.
				currentItem = pos;
				for (int i = 0; i < dotViewList.size(); i++) {
					if (i == pos) {
						dotViewList.get(pos).setBackgroundResource(R.mipmap.dots_normal);
					} else {
						dotViewList.get(i).setBackgroundResource(R.mipmap.dots_light);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
	        int positionOffsetPixels) {
			}
		}


		// 开始自动轮播
	private void startPlay() {
		// A single background thread runs the task first after 1 s and then every 4 s, until
		// onDestroy shuts it down.
		scheduledExecutorService = Executors .newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(),1, 4, TimeUnit.SECONDS);
	}
	/**
	 * 页面变换任务：自动切换到下一页
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			synchronized (mviewPager) {
				// Wraps modulo the four slides, so 3 becomes 0. Only the index changes on this
				// thread; the page move itself happens in mHandler on the main thread.
				currentItem = (currentItem + 1) % list.size();
				mHandler.sendEmptyMessage(AUTO_PLAY);
			}
		}
	}


	private ViewPager  mviewPager;
	/**
	 * Kept distinct from FUNC_SET_KPH (0) and FUNC_SET_MPH (1), because mHandler switches on all
	 * three.
	 */
	private static final int AUTO_PLAY = 100;
	private  List<ImageView> list;
	private int currentItem = 0;
	// 自动轮播定时器
	private ScheduledExecutorService scheduledExecutorService;
	private final static int FUNC_SET_KPH = 0;
	private final static int FUNC_SET_MPH = 1;
}
