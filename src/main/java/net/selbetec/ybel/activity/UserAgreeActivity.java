/*
 * Shows the user agreement and reports the answer to the screen that started it for a result. The
 * agree button finishes it with result code 2 and the disagree button with 3, each with an empty
 * Intent. onCreate inflates the layout, looks up both buttons, then registers this activity as
 * their one click listener.
 */
package net.selbetec.ybel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import net.selbetec.ybel.R;

/**
 * @describe 用户协议界面：同意返回 2，不同意返回 3
 */
public class UserAgreeActivity extends AppCompatActivity implements View.OnClickListener {
    //各个控件
    private Button mAgree;
    private Button mDisagree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agree);
        initViews();
        setListener();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mAgree = findViewById(R.id.agree_button);
        mDisagree = findViewById(R.id.disagree_button);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        mAgree.setOnClickListener(this);
        mDisagree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share one listener, so the view id picks the answer; any other id matches
        // no case and the screen stays open.
        switch (v.getId()) {
            case R.id.agree_button://同意
                setResult(2, new Intent());
                finish();
                break;
            case R.id.disagree_button://不同意
                setResult(3, new Intent());
                finish();
                break;
        }
    }
}
