/*
 * Phone-number login screen that signs a user in with a verification code. Getting a code and
 * logging in each check the input with ToastUtil and then send a request through RequestManner.
 * The activity itself receives the outcome in requestSuccess. A sent code starts a 60-second
 * countdown that locks the code button, and a successful login broadcasts "USERINFO", returns
 * result 1 and closes the screen. Login is refused until the agreement checkbox is ticked, and
 * that checkbox is also set from the result of the user-agreement screen.
 */
package net.selbetec.ybel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.selbetec.ybel.R;
import net.selbetec.ybel.listener.BaseListener;
import net.selbetec.ybel.request.RequestManner;
import net.selbetec.ybel.utils.ToastUtil;

/**
 * @describe 手机登录界面
 */

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        BaseListener {
    //记录手机号和验证码
    private String phoneNum;
    private String code;
    //各个控件
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private TextView mCodeButton;
    private Button mLoginButton;
    private TextView mUserAgree;
    private ImageView mLoginBack;
    private CheckBox checkBox;
    /**
     * 请求网络的类
     */
    private RequestManner requestManner;
    /**
     * 倒计时
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        // Runs once per second. Integer division truncates, so 59 500 ms left shows "59s". The
        // button stays disabled for the whole countdown, so no second code can be requested until
        // onFinish.
        @Override
        public void onTick(long millisUntilFinished) {
            mCodeButton.setText(millisUntilFinished / 1000 + "s");
            mCodeButton.setEnabled(false);
        }

        // Re-enables the button and restores its original label once the 60 seconds run out.
        @Override
        public void onFinish() {
            mCodeButton.setEnabled(true);
            mCodeButton.setText("获取验证码");
            timer.cancel();
        }
    };

    /**
     * initViews must run before setListener, because the listeners attach to the views it finds.
     * initEvents creates requestManner before any click can reach getCode or login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initEvents();
        setListener();
    }

    /**
     * status is compared with equals, so it must not be null. Any status other than the two
     * handled here is ignored.
     */
    @Override
    public void requestSuccess(Object status, Object json) {
        if (status.equals("SENDSUCCESS")) {
            timer.start();
        } else if (status.equals("LOGINSUCCESS")) {
            Intent intent = new Intent();
            intent.setAction("USERINFO");
            sendBroadcast(intent);
            // Result code 1 tells the activity that started this one that the login succeeded.
            setResult(1, new Intent());
            finish();
        }
    }

    /**
     * A failed request changes nothing on screen. The code button stays enabled, because the timer
     * only starts on "SENDSUCCESS".
     */
    @Override
    public void requestFailure(Object status, Object e) {
    }

    /**
     * 设置监听
     */
    private void setListener() {
        mUserAgree.setOnClickListener(this);
        mLoginBack.setOnClickListener(this);
        mCodeButton.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
    }

    /**
     * 初始化工作
     */
    private void initEvents() {
        //初始化请求网络对象
        requestManner = new RequestManner();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mLoginBack = findViewById(R.id.login_back);
        mPhoneEdit = findViewById(R.id.user_edits);
        mCodeEdit = findViewById(R.id.lock_edits);
        mCodeButton = findViewById(R.id.code_buttom);
        mLoginButton = findViewById(R.id.login_button);
        mUserAgree = findViewById(R.id.login_agree);
        checkBox = findViewById(R.id.check);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.login_agree://用户协议
                // Request code 1 is the one onActivityResult checks to update the checkbox.
                startActivityForResult(new Intent(LoginActivity.this, UserAgreeActivity.class), 1);
                break;
            case R.id.code_buttom://获取验证码
                getCode();
                break;
            case R.id.login_button://登录
                if (checkBox.isChecked()) {
                    login();
                } else {
                    ToastUtil.showToast(this, "同意用户协议才能登录");
                }
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        //获得手机号和验证码
        phoneNum = mPhoneEdit.getText().toString();
        code = mCodeEdit.getText().toString();
        //检查手机号和验证码
        int phoneCheck = ToastUtil.checkUserName(phoneNum);
        int codeCheck = ToastUtil.checkCode(code);
        // The check results mean 0 valid, 1 malformed and 2 empty, as the messages show. Phone
        // errors are reported first: with an empty phone and a bad code, only the phone message
        // appears.
        if (phoneCheck == 0 && codeCheck == 0) {
            requestManner.codeLoginMethod(this, phoneNum, code, 2, this);
        } else if (phoneCheck == 2) {
            ToastUtil.showToast(this, "请输入手机号");
        } else if (phoneCheck == 1) {
            ToastUtil.showToast(this, "请输入正确的手机号");
        } else if (codeCheck == 2) {
            ToastUtil.showToast(this, "请输入验证码");
        } else if (codeCheck == 1) {
            ToastUtil.showToast(this, "请输入4位数字验证码");
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        //记录手机号
        phoneNum = mPhoneEdit.getText().toString();
        //检查手机号是否正确
        int phoneCheck = ToastUtil.checkUserName(phoneNum);
        // Gives the same 0/1/2 phone check as login. Only a valid number sends the code request.
        if (phoneCheck == 2) {
            ToastUtil.showToast(this, "手机号不能为空");
        } else if (phoneCheck == 1) {
            ToastUtil.showToast(this, "请输入正确的手机号");
        } else if (phoneCheck == 0) {
            requestManner.getLoginCodeMethod(this, phoneNum, 2, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so onTick never updates views after the activity is destroyed.
        timer.cancel();
    }

    /**
     * Result 2 from the agreement screen ticks the box and 3 clears it. Any other result, such as
     * returning without a choice, leaves the box as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            checkBox.setChecked(true);
        } else if (requestCode == 1 && resultCode == 3) {
            checkBox.setChecked(false);
        }
    }
}
