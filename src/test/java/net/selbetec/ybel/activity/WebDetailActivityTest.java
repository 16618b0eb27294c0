/*
 * Robolectric tests for the web detail screen, started with URL, PID, TITLE and COUNT extras. They
 * read the analytics calls back from Logcat lines tagged MobclickAgent and check the broadcasts
 * the application sent. The cases cover the title and first load, links caught by the WebView's
 * client, back handling with and without WebView history, and handing downloads to another app.
 */
package net.selbetec.ybel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import java.util.List;
import net.selbetec.ybel.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebDetailActivityTest {
    private static final String URL = "http://localhost/product/7";
    private WebDetailActivity activity;
    private WebView web;

    @Before
    public void setUp() {
        Intent intent = new Intent().putExtra("URL", URL).putExtra("PID", "7")
                .putExtra("TITLE", "好物").putExtra("COUNT", "0");
        activity = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.webDetail_web);
    }

    private static String events() {
        // Joins every log line for the tag into one string, so each check is a substring search
        // over all calls made so far.
        return ShadowLog.getLogsForTag("MobclickAgent").toString();
    }

    private List<Intent> broadcasts() {
        return shadowOf(activity.getApplication()).getBroadcastIntents();
    }

    @Test
    public void showsTitleLoadsUrlAndRecordsResumeEvents() {
        assertEquals("好物", ((TextView) activity.findViewById(R.id.webDetail_title)).getText().toString());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(events().contains("onEventValue product_onclick"));
        assertTrue(events().contains("onEvent __submit_payment"));
    }

    @Test
    public void onlyFirstLinkToAnotherPageOpensIt() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Loading the URL already shown does not count as a new page, so COUNT stays at "0".
        client.shouldOverrideUrlLoading(web, URL);
        assertEquals("0", WebDetailActivity.COUNT);
        client.shouldOverrideUrlLoading(web, "http://localhost/register");
        client.shouldOverrideUrlLoading(web, "http://localhost/pay");
        // Two different links leave COUNT at "1" with a single OPENPAGE broadcast, so only the
        // first of them opened a page.
        assertEquals("1", WebDetailActivity.COUNT);
        assertEquals(1, broadcasts().size());
        assertEquals("OPENPAGE", broadcasts().get(0).getAction());
        assertTrue(events().contains("onEventValue product_regist"));
        assertTrue(events().contains("onEvent __finish_payment"));
        assertFalse(web.getSettings().supportMultipleWindows());
    }

    @Test
    public void backWithoutHistoryExitsWithResult2() {
        // With no WebView history, the back button broadcasts EXITBACK and leaves the screen with
        // result code 2.
        activity.findViewById(R.id.webDetail_back).performClick();
        assertEquals("EXITBACK", broadcasts().get(0).getAction());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyWithHistoryGoesBackAndStays() {
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory("http://localhost/register");
        // A full press, down then up, is dispatched; with two history entries exactly one goBack
        // is expected and the screen stays open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void downloadIsHandedToTheSystem() {
        // An empty user agent, disposition and MIME type with length 1 are enough here, since only
        // the URL is checked, as the data of an ACTION_VIEW intent.
        shadowOf(web).getDownloadListener().onDownloadStart("http://localhost/app.apk", "", "", "", 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://localhost/app.apk"), view.getData());
    }
}
