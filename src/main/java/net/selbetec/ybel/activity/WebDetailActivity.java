/*
 * Shows a product web page whose URL, product id and title arrive as Intent extras, and reports
 * MobclickAgent analytics events around it. Every resume logs a click event plus a
 * "__submit_payment" event with a freshly generated order id. The first navigation to a URL other
 * than the starting one sets the static COUNT to "1", broadcasts "OPENPAGE" and logs a
 * "__finish_payment" event, and the times flag limits this to once per activity instance. The
 * toolbar back button and the hardware back key both step back through web history first. When
 * there is no history left, they broadcast "EXITBACK", return result 2 and finish. Downloads are
 * handed to another app through an ACTION_VIEW intent.
 */
package net.selbetec.ybel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.selbetec.ybel.R;

/**
 * @describe 网页详情页面
 */
public class WebDetailActivity extends AppCompatActivity implements View.OnClickListener {
    //各个控件
    private TextView mTitle;
    private ImageView mBack;
    private WebView mWeb;
    //传递过来的网址
    private String productUrl;
    //商品
    private String productId;
    private String title;
    /**
     * Static, so the value is shared by every instance and outlives the activity. initWeb resets
     * it to "0", and the first outbound navigation sets it to "1".
     */
    public static String COUNT;
    private Integer pid;
    public static String count;
    /**
     * Stays 0 until the first navigation away from productUrl, then becomes 1 so the events below
     * fire only once.
     */
    private int times = 0;

    /**
     * initViews comes first because setListener and initWeb both use the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detail);
        initViews();
        setListener();
        initEvents();
    }

    /**
     * 添加监听
     */
    private void setListener() {
        mBack.setOnClickListener(this);
    }

    /**
     * 数据加载
     */
    private void initEvents() {
        initWeb();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onCreate always runs before the first onResume, so title and productId are already
        // filled in by initWeb. Every return from the background counts as another click.
        statisticalClick();
    }

    private void statisticalClick() {
        //点击某个商品的次数啊
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("product_name", title);
        map.put("all", "all");
        // Math.random() lies in [0,1), so (r*9+1)*10 000 000 cast to int falls in [10 000 000, 99
        // 999 999].
        MobclickAgent.onEventValue(this, "product_onclick", map, (int) ((Math.random()
                * 9 + 1) * 10000000));

        long now = System.currentTimeMillis();

        String str = now + "";

        // Dropping the last three digits of the millisecond time gives whole seconds, for example
        // "12345678" becomes "12345".
        String seconds = str.substring(0, str.length() - 3);
        // The order id has the form "ybel-<PID>-<seconds>-<n>". (r*9+1)*10000 makes n a 5-digit
        // number from 10000 to 99999.
        String orderid = "ybel-" + productId + "-" + seconds + "-" + (int) ((Math.random() * 9 + 1) * 10000);

        Map<String, String> payMap = new HashMap<String, String>();
        payMap.put("userid", productId);
        payMap.put("orderid", orderid);
        payMap.put("item", this.title);
        payMap.put("amount", "1");
        MobclickAgent.onEvent(WebDetailActivity.this, "__submit_payment", payMap);
        Log.e("SSS", "拍下product_onclick" + payMap.toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化网页
     */
    private void initWeb() {
        COUNT = "0";
        //记录传过来的网址
        Intent intent = getIntent();
        productUrl = intent.getStringExtra("URL");
        productId = intent.getStringExtra("PID");
        count = intent.getStringExtra("COUNT");
        // Integer.valueOf throws NumberFormatException when the PID extra is missing or not a
        // decimal integer, so callers must always supply it.
        pid = Integer.valueOf(productId);

        title = intent.getStringExtra("TITLE");
        //设置标题
        mTitle.setText(title);
        //设置网页属性
        WebSettings settings = mWeb.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 自适应手机屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 存储用户密码
        settings.setSavePassword(true);
        // 保存表单数据
        settings.setSaveFormData(true);
        // 加入本地存储
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(getFilesDir().getPath());
        settings.setDomStorageEnabled(true);
        // 加载已设定的url
        mWeb.loadUrl(productUrl);
        // 导航选项
        mWeb.setWebChromeClient(new WebChromeClient());
        // 设置下载监听
        mWeb.setDownloadListener(new MyWebViewDownLoadListener());
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Navigations back to the starting URL are not counted. The first different URL
                // sets times to 1, so later navigations skip this block.
                if (times == 0 && !productUrl.equals(url)) {
                    times = 1;
                    COUNT = "1";
                    Intent intent = new Intent();
                    intent.setAction("OPENPAGE");
                    sendBroadcast(intent);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("product_name", title);
                    map.put("all", "all");
                    MobclickAgent.onEventValue(WebDetailActivity.this, "product_regist", map, (int) ((Math.random() * 9 + 1) * 10000000));
                    long now = System.currentTimeMillis();

                    String str = now + "";

                    String seconds = str.substring(0, str.length() - 3);
                    String orderid = "ybel-" + productId + "-" + seconds + "-" + (int) ((Math.random() * 9 + 1) * 10000);

                    Map<String, String> payMap = new HashMap<String, String>();
                    payMap.put("userid", productId);

                    payMap.put("orderid", orderid);
                    payMap.put("item", title);
                    payMap.put("amount", "1");


                    MobclickAgent.onEvent(WebDetailActivity.this, "__finish_payment", payMap);
                    Log.e("SSS", "付费" + payMap.toString());
                }
                // Returning the default result lets the WebView load the URL itself instead of the
                // app handling it.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        // The page's JavaScript can reach this object under the name "JsBridge". Only methods
        // marked @JavascriptInterface are callable.
        mWeb.addJavascriptInterface(new JsBridge(), "JsBridge");
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mBack = findViewById(R.id.webDetail_back);
        mTitle = findViewById(R.id.webDetail_title);
        mWeb = findViewById(R.id.webDetail_web);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webDetail_back:
                if (mWeb.canGoBack()) {
                    mWeb.goBack();
                } else {
                    Intent intent = new Intent();
                    intent.setAction("EXITBACK");
                    sendBroadcast(intent);
                    // Result code 2 tells the starting activity that the user left this page with
                    // the back action.
                    setResult(2, new Intent());
                    finish();
                }
                break;
        }
    }


    /**
     * Mirrors the toolbar back button. Returning true consumes the key, so the default back
     * handling does not also finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (mWeb.canGoBack()) {
                mWeb.goBack();
            } else {
                Intent intent = new Intent();
                intent.setAction("EXITBACK");
                sendBroadcast(intent);
                setResult(2, new Intent());
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private class JsBridge {
        @JavascriptInterface
        public void getSystemInfo() {

        }

    }

    /**********************************************************************
     * 内部类：设置WEBVIEW下载监听
     **********************************************************************/
    private class MyWebViewDownLoadListener implements DownloadListener {
        /**
         * The URL is opened by whichever app handles ACTION_VIEW for it, and the other arguments
         * are not used. If no app can handle the URL, startActivity throws
         * ActivityNotFoundException.
         */
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentlength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
