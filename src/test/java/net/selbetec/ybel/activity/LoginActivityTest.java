/*
 * Robolectric tests that drive the login screen through its views against a local HTTP backend on
 * port 8089, whose SENT map records the 4-digit code issued for each phone. Each test starts a
 * fresh server and activity and stops the server afterwards. Input checks are expected to show
 * toasts before any request is made. Replies arrive on a background thread and are posted to the
 * main looper, so await sleeps and idles that looper until a condition holds. The agreement screen
 * is run as a real activity and its result is fed back.
 */
package net.selbetec.ybel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import com.sun.net.httpserver.HttpServer;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import net.selbetec.ybel.R;
import net.selbetec.ybel.listener.BaseListener;
import net.selbetec.ybel.request.RequestManner;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String PHONE = "13800138000";
    private HttpServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // SENT is static and outlives each server, so it is emptied first to keep a code from an
        // earlier test from passing a later login.
        BackendServer.SENT.clear();
        server = BackendServer.start(8089);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Fills both fields, clicks the given button and returns the latest toast text, which is still
     * the previous toast if the click showed none.
     */
    private String tap(int button, String phone, String code) {
        ((EditText) activity.findViewById(R.id.user_edits)).setText(phone);
        ((EditText) activity.findViewById(R.id.lock_edits)).setText(code);
        activity.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the server's reply has done its work, for 5 s at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Sleeping lets the request thread finish, and idling runs the callback it posted; the
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void launcherStartsLoginWithItsViews() {
        assertEquals(LoginActivity.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
        for (int id : new int[] {R.id.login_back, R.id.user_edits, R.id.lock_edits, R.id.code_buttom,
                R.id.login_button, R.id.login_agree, R.id.check}) {
            assertNotNull(activity.findViewById(id));
        }
    }

    @Test
    public void inputIsCheckedBeforeAnyRequest() {
        assertEquals("手机号不能为空", tap(R.id.code_buttom, "", ""));
        // A number that does not start with 1 fails the 11-digit phone pattern.
        assertEquals("请输入正确的手机号", tap(R.id.code_buttom, "23800138000", ""));
        // With the box unticked, login is refused even for valid input, so the agreement check
        // comes before the field checks.
        assertEquals("同意用户协议才能登录", tap(R.id.login_button, PHONE, "1234"));
        ((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
        assertEquals("请输入手机号", tap(R.id.login_button, "", "1234"));
        assertEquals("请输入正确的手机号", tap(R.id.login_button, "1380013800", "1234"));
        assertEquals("请输入验证码", tap(R.id.login_button, PHONE, ""));
        assertEquals("请输入4位数字验证码", tap(R.id.login_button, PHONE, "12345"));
    }

    @Test
    public void codeRequestMakesServerSendCodeAndCountsDown() throws Exception {
        TextView codeButton = activity.findViewById(R.id.code_buttom);
        tap(R.id.code_buttom, PHONE, "");
        // The button turning disabled is taken as the sign that the reply arrived and the
        // countdown began.
        await(() -> !codeButton.isEnabled());
        assertTrue(BackendServer.SENT.get(PHONE).matches("\\d{4}"));
        assertEquals("60s", codeButton.getText().toString());
        // Advancing the main looper's clock by 60 s runs the whole countdown without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());
    }

    @Test
    public void loginWithSentCodeBroadcastsUserInfoAndCloses() throws Exception {
        tap(R.id.code_buttom, PHONE, "");
        await(() -> BackendServer.SENT.containsKey(PHONE));
        ((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
        // Uses the exact code the backend stored, so codeLogin answers 200; the backend removes
        // that code on the match.
        tap(R.id.login_button, PHONE, BackendServer.SENT.get(PHONE));
        await(activity::isFinishing);
        assertEquals("USERINFO", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongCodeAndServerDownComeBackAsFailures() throws Exception {
        Object[] failed = new Object[1];
        BaseListener listener = new BaseListener() {
            public void requestSuccess(Object status, Object json) {
            }

            public void requestFailure(Object status, Object e) {
                failed[0] = status;
            }
        };
        new RequestManner().codeLoginMethod(activity, PHONE, "1234", 2, listener);
        // No code was sent in this test, so the backend answers 403 and the listener gets
        // "codeLogin" as its status.
        await(() -> "codeLogin".equals(failed[0]));
        // With the server stopped, the connection fails and the failure comes back with status
        // "sendCode".
        server.stop(0);
        new RequestManner().getLoginCodeMethod(activity, PHONE, 2, listener);
        await(() -> "sendCode".equals(failed[0]));
    }

    private void answerAgreement(int button) {
        activity.findViewById(R.id.login_agree).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UserAgreeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        UserAgreeActivity agree = Robolectric.buildActivity(UserAgreeActivity.class, started.intent).setup().get();
        agree.findViewById(button).performClick();
        assertTrue(agree.isFinishing());
        // Feeds the agreement screen's result code back to the login screen as if the system had
        // delivered it.
        shadowOf(activity).receiveResult(started.intent, shadowOf(agree).getResultCode(), null);
    }

    @Test
    public void agreeingTicksTheBoxAndDecliningClearsIt() {
        CheckBox box = activity.findViewById(R.id.check);
        answerAgreement(R.id.agree_button);
        assertTrue(box.isChecked());
        answerAgreement(R.id.disagree_button);
        assertFalse(box.isChecked());
    }

    @Test
    public void backClosesTheScreen() {
        activity.findViewById(R.id.login_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
