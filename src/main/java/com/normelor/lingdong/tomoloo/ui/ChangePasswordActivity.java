/*
 * Lets the user change the password used for the Bluetooth connection. Tapping save reads the
 * three input boxes and checks the old entry against the value stored under
 * PREFERENCES_BLUETOOTH_PASSWORD. changePassword then checks the new entry, and if a
 * LFBluetootService instance exists it sends "SC+" plus the password, stores it in the shared
 * preferences and closes the screen. Every failed check shows a toast and leaves both the device
 * and the stored value unchanged.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.bluetooth.LFBluetootService;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

/**
 * 更改蓝牙连接连接密码的界面
 */

public class ChangePasswordActivity extends Activity implements View.OnClickListener {

    private TextView mTitle;
    private EditText oldPasswordEt;
    private EditText newPasswordEt;
    private EditText confirmPaswordEt;
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    /**
     * Set in initEvent from MyApplication.preferences. The save handler reads the stored password
     * through it, and changePassword writes through editor.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Read again on every save tap, so the comparison always uses the value stored at that moment.
     */
    private String oldPWD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        SystemUtility.setWindowStatusBarColor(ChangePasswordActivity.this,
                R.color.top_bg_color);
        initView();
        initEvent();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setText(getText(R.string.change_password_title));
        oldPasswordEt = (EditText) findViewById(R.id.enter_old_password);
        newPasswordEt = (EditText) findViewById(R.id.enter_new_password);
        confirmPaswordEt = (EditText) findViewById(R.id.confirm_new_password);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.change_password_save).setOnClickListener(this);
        findViewById(R.id.ble_pwd_ll).setOnClickListener(this);
        preferences = MyApplication.preferences;
        editor = preferences.edit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.change_password_save:// 保存按钮

                ChangeBluetoothPwd();
                break;
            case R.id.ble_pwd_ll:
                // Tapping the surrounding layout only closes the soft keyboard and changes no
                // password state.
                SystemUtility.hideInputMethod(ChangePasswordActivity.this, v);
                break;
        }

    }

    private void ChangeBluetoothPwd() {
        oldPassword = oldPasswordEt.getText().toString();
        newPassword = newPasswordEt.getText().toString();
        confirmPassword = confirmPaswordEt.getText().toString();
        // When nothing has been stored yet, the old password must be "000000".
        oldPWD = preferences.getString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, "000000");
        // Only blank inputs are rejected here. The trimmed text is used just for this test, while
        // the untrimmed text is what gets compared, checked for length and sent.
        if (oldPassword.trim().isEmpty() || newPassword.trim().isEmpty()
                || confirmPassword.trim().isEmpty()) {
            Toast.makeText(ChangePasswordActivity.this,
                    R.string.label_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // Exact, case-sensitive match against the stored value; the new password is not looked at
        // until this passes.
        if (oldPassword.equals(oldPWD)) {
            changePassword(newPassword, confirmPassword);
        } else {
            Toast.makeText(ChangePasswordActivity.this,
                    R.string.validation_error_old_password, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 检测输入的密码是否可用，可用则发送SC+（修改后的密码）给蓝牙
     */
    private boolean changePassword(String newPassword,
                                   String pwd) {

        if (newPassword.isEmpty()) {
            Toast.makeText(ChangePasswordActivity.this,
                    R.string.validation_error_password_empty, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        // Together with the next check, the new password must be exactly 6 characters: "12345"
        // fails as too short and "1234567" as too long.
        if (newPassword.length() < 6) {
            Toast.makeText(ChangePasswordActivity.this,
                    R.string.validation_error_password_too_short,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (newPassword.length() > 6) {
            Toast.makeText(ChangePasswordActivity.this,
                    R.string.validation_error_password_too_long,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // pwd is the confirmation entry, which must equal the new password exactly.
        if (!newPassword.equals(pwd)) {
            Toast.makeText(
                    ChangePasswordActivity.this,
                    R.string.validation_error_password_not_match,
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // Without a service instance nothing is sent or stored, and a disconnect dialog is shown
        // instead.
        if (LFBluetootService.getInstent() == null) {
            SystemUtility.disconnectDialog(this);
            return false;
        }
        // For "123456" the device receives "SC+123456".
        LFBluetootService.getInstent()
                .sendString("SC+" + newPassword);
        // 密码正确，修改蓝牙连接密码
        editor.putString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, newPassword);
        // The stored value changes only after the command is handed to the service, so later saves
        // must enter this new password as the old one. commit writes synchronously before the
        // screen closes.
        editor.commit();
        Log.d("BluPwdActivity", "pwdChanged");
        Toast.makeText(ChangePasswordActivity.this,
                R.string.validation_password_success, Toast.LENGTH_SHORT).show();
        finish();
        return true;
    }
}
