/*
 * Drives the registration and login screens against the in-JVM backend. register fills
 * RegisterActivity in, reading the SMS code from the activity's own field. The tests then check
 * sign-in, the order of validation messages, the code countdown, the agreement screens, and a
 * login that fails while offline. Each step's outcome is asserted through the toast that click
 * returns once settle has let requests answer.
 */
package com.soltenia.android.edinburghtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.soltenia.android.edinburghtravel.activity.EdinburghtravelActivity;
import com.soltenia.android.edinburghtravel.activity.LoginActivity;
import com.soltenia.android.edinburghtravel.activity.RegisterActivity;
import com.soltenia.android.edinburghtravel.activity.YonghuxieyiActivity;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.LoadingDialog;
import com.soltenia.android.edinburghtravel.utils.MyApplication;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Register, read the agreement, log in. */
public class AccountTest extends AppTest {

	/** Registers through RegisterActivity, reading the SMS code the way the screen keeps it. */
	static void register(String phone, String nickname, String password) throws Exception {
		// setup() takes the activity through create, start and resume, so its views and listeners
		// are ready.
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.register_phone, phone);
		a.findViewById(R.id.register_buttoncode).performClick();
		// The code request must answer before codeString is set, so the field is read only after
		// settle.
		settle();
		type(a, R.id.register_code, (String) field(a, "codeString"));
		type(a, R.id.register_password, password);
		type(a, R.id.register_name, nickname);
		// A finishing activity afterwards shows that a successful registration closes the screen.
		assertEquals("注册成功", click(a, R.id.register_button));
		assertTrue(a.isFinishing());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		register("13800000001", "张三1", "secret");

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen arrives already filled with the phone that was just registered.
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.login_phone)).getText().toString());
		type(login, R.id.login_code, "secret");
		assertEquals("登录成功", click(login, R.id.login_button));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(EdinburghtravelActivity.class.getName(), next.getComponent().getClassName());
		// After login, the role flag "0" and an empty upstat are expected for an ordinary user.
		assertEquals("0", new UserSharedPreferences(login).getLoginFalg());
		assertEquals("", MyApplication.upstat);
		assertTrue(login.isFinishing());
		// the chat account is the user's own: signed in with the password just chosen
		assertEquals("13800000001", EMClient.getInstance().getCurrentUser());
		// The chat account uses the phone as its user name and the chosen password.
		assertTrue(chatSignsIn("13800000001", "secret"));
		// Every endpoint the account flow uses, including the payment notify URL, must be https.
		for (String url : new String[] { HttpUtils.getCodeString, HttpUtils.registerString, HttpUtils.loginString, HttpUtils.paymontyString }) {
			assertTrue(url, url.startsWith("https://"));
		}
	}

	/** Whether the chat service signs that phone in with that password. */
	private static boolean chatSignsIn(String phone, String password) {
		// A one-element array lets the anonymous callback set a value that this method can read.
		final boolean[] in = new boolean[1];
		EMClient.getInstance().login(phone, password, new EMCallBack() {
			public void onSuccess() {
				in[0] = true;
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		// The result is true only if onSuccess ran before login returned, since the flag is read
		// right away.
		return in[0];
	}

	@Test
	public void registerChecks() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The messages assume this check order: empty phone, bad phone, empty password, nickname
		// characters, and finally the code.
		assertEquals("请输入手机号码", click(a, R.id.register_buttoncode));
		type(a, R.id.register_phone, "12345678901");
		assertEquals("请输入正确的手机号码", click(a, R.id.register_buttoncode));
		type(a, R.id.register_phone, "");
		assertEquals("请输入手机号", click(a, R.id.register_button));
		type(a, R.id.register_phone, "13800000002");
		assertEquals("请输入密码", click(a, R.id.register_button));
		type(a, R.id.register_password, "pw");
		type(a, R.id.register_name, "bob");
		// The Latin nickname "bob" is refused, while "李四" passes.
		assertEquals("请输入汉字或数字组成", click(a, R.id.register_button));
		type(a, R.id.register_name, "李四");
		assertEquals("请输入验证码", click(a, R.id.register_button));
		a.findViewById(R.id.register_buttoncode).performClick();
		settle();
		type(a, R.id.register_code, "wrong");
		// A wrong code keeps the screen open and leaves the code that was sent in place.
		assertEquals("验证码错误，请重试", click(a, R.id.register_button));
		// Moving the clock 180 seconds ahead runs the countdown to its end, which resets the
		// button to "重发" and clears codeString.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		assertEquals("重发", text(a, R.id.register_buttoncode));
		assertNull(field(a, "codeString"));
		assertTrue(!a.isFinishing());
	}

	@Test
	public void agreementAndNotice() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each link starts YonghuxieyiActivity with its own intent; both intents are captured
		// before either is built.
		a.findViewById(R.id.register_tv_color).performClick();
		Intent agreement = shadowOf(a).getNextStartedActivity();
		a.findViewById(R.id.title_button_right).performClick();
		Intent notice = shadowOf(a).getNextStartedActivity();

		// The same activity shows different titles and text depending on the intent it receives.
		YonghuxieyiActivity shown = Robolectric.buildActivity(YonghuxieyiActivity.class, agreement).setup().get();
		assertEquals("旅淘淘用户协议", text(shown, R.id.titlebar_textview));
		assertTrue(text(shown, R.id.yonghuxieyi_content).contains("用户协议"));
		shown = Robolectric.buildActivity(YonghuxieyiActivity.class, notice).setup().get();
		assertEquals("注册须知", text(shown, R.id.titlebar_textview));
		assertTrue(text(shown, R.id.yonghuxieyi_content).contains("注册"));
	}

	@Test
	public void loginChecks() throws Exception {
		register("13800000003", "王五", "right");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_phone, "");
		assertEquals("请输入手机号", click(a, R.id.login_button));
		// A seven-digit number fails the format check before the password is looked at.
		type(a, R.id.login_phone, "1380000");
		assertEquals("请输入正确的手机号码", click(a, R.id.login_button));
		type(a, R.id.login_phone, "13800000003");
		assertEquals("请输入账号密码", click(a, R.id.login_button));
		type(a, R.id.login_code, "wrong");
		assertEquals("密码错误，请重新输入", click(a, R.id.login_button));
		// With the proxy pointed at a closed port, the request fails. The screen must show the
		// retry toast, close its loading dialog, start nothing and stay open.
		offline(() -> a.findViewById(R.id.login_button).performClick());
		assertEquals("登录失败，请重试！", ShadowToast.getTextOfLatestToast());
		assertNull(LoadingDialog.mydialog);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(!a.isFinishing());
	}
}
