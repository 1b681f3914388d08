/*
 * Drives the account screens under Robolectric by clicking buttons and filling fields, with
 * HttpStub answering the requests. The screens' requests run off the main thread, so tests use
 * waitFor, which idles the main looper until a toast, dialog, started activity or preference shows
 * up. Started activities are not launched by Robolectric: started takes the next started intent
 * and open builds that activity from it, which is how one screen leads to the next. setUp resets
 * the stub and the static server and account-change fields, since static fields outlive a single
 * test.
 */
package com.talrerio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrerio.stubs.StubRunner;
import com.talrerio.stubs.Stubs;
import com.talrerio.stubs.server.HttpStub;
import com.telvatix.common.http.HttpClientFactory;
import com.telvatix.common.http.task.RequestUrl;
import com.telvatix.preferences.SyncPreferences;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts over HTTP through the screens, against HttpStub: log in (from a tab, from the main
 * menu's relogin, by itself at the next start, by token), register with the SMS code, get the
 * password back; then the field checks and the reply codes the screens branch on.
 */
@RunWith(StubRunner.class)
public class AccountTest {
	private static final String MOBILE = "13800000001";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Stubs.start();
		HttpStub.reset();
		// The one existing account. MOBILE is its number.
		HttpStub.addUser("alice01", MOBILE, "secret");
		// each test is a fresh process: no chosen server, no account change under way
		RequestUrl.httpServer.clear();
		RequestUrl.currentHttpServer = null;
		LoginActivity.isChangeAccount = false;
		// the server list counts as just fetched, but for the test of its refresh
		prefs().edit().putLong("refresh_ip_time", System.currentTimeMillis()).commit();
	}

	@After
	public void tearDown() {
		// Brings the stub back up after a test that took it down.
		HttpStub.setDown(false);
	}

	// ---- the jobs ----

	@Test
	public void logInFromATabThatNeedsAnAccount() throws Exception {
		TalreRioActivity host = Robolectric.buildActivity(TalreRioActivity.class).setup().get();
		((ViewGroup) host.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
		idle();
		host.getLocalActivityManager().getCurrentActivity().findViewById(R.id.sync_cont_rl).performClick();
		// With no account saved, the sync control only shows this toast, and LoginActivity is
		// expected to start next.
		assertEquals(str(R.string.str_login_first), ShadowToast.getTextOfLatestToast());

		login(open(LoginActivity.class), "alice01", "secret");
		started(TalreRioActivity.class);
		SyncPreferences.load(app);
		assertEquals("alice01", SyncPreferences.getUsername());
		// The stored password is getHbtdPass of the typed one, not the typed text.
		assertEquals(LoginActivity.getHbtdPass("secret"), SyncPreferences.getPassword());
		assertTrue(SyncPreferences.getIfHasLogin());
	}

	@Test
	public void wrongPasswordAndNetworkFailureToast() throws Exception {
		LoginActivity form = relogin();
		login(form, "alice01", "wrong");
		waitForToast(R.string.loginerror);
		// With the stub down, the right password gets the network-failure toast, and no screen
		// starts.
		HttpStub.setDown(true);
		login(form, "alice01", "secret");
		waitForToast(R.string.login_resp_toast2);
		assertNull(shadowOf(app).getNextStartedActivity());
		SyncPreferences.load(app);
		assertEquals("", SyncPreferences.getUsername());
	}

	@Test
	public void nextStartLogsInByItself() throws Exception {
		login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice01", "secret");
		started(TalreRioActivity.class);
		// the next start without extras (the sync's login-error notification): no form, LoginTask
		HttpClientFactory.getHttpClient().getCookieStore().clear();
		synchronized (HttpStub.class) { // the server answers once the screen is up: the login runs off the screen's thread
			Robolectric.buildActivity(LoginActivity.class).setup();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		started(TalreRioActivity.class);
		boolean session = false;
		// Looks through the client's cookies for one named session_id.
		for (Cookie c : HttpClientFactory.getHttpClient().getCookieStore().getCookies())
			session |= c.getName().equals("session_id");
		assertTrue(session);
	}

	@Test
	public void registerThroughActivationThenLogIn() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.id_goregister_btn).performClick();
		register(open(RegisterActivity.class), "Bob123", "13900000002", "secret1", "secret1");
		waitForToast(R.string.str_get_veryfycode_via_sms);
		RegisterActive active = open(RegisterActive.class);
		// The code the stub recorded as sent by SMS to the new number.
		type(active, R.id.reg_active_verifycode, HttpStub.lastSmsCode("13900000002"));
		active.findViewById(R.id.reg_active_ok_btn).performClick();
		open(RegisterResultActivity.class).findViewById(R.id.result_ok_btn).performClick();

		LoginActivity form = open(LoginActivity.class);
		assertEquals("bob123", text(form, R.id.id_login_user_edit));
		form.findViewById(R.id.id_gologin_btn).performClick(); // the saved account as the form shows it, lower-cased
		started(TalreRioActivity.class);
		SyncPreferences.load(app);
		assertEquals("Bob123", SyncPreferences.getUsername()); // as the server names it
	}

	@Test
	public void passwordResetThenLogIn() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.layout_forgetpwd).performClick();
		FindbackpwdActivity find = open(FindbackpwdActivity.class);
		type(find, R.id.useraccountoremail, MOBILE);
		find.findViewById(R.id.id_submitpwd_btn).performClick();
		// ProgressDialog is a subclass of AlertDialog, so excluding it waits past the spinner for
		// the reply dialog. That dialog's positive button then leads to ResetPwdActivity.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		resetPassword(open(ResetPwdActivity.class), HttpStub.lastSmsCode(MOBILE), "newpass1");

		LoginActivity form = open(LoginActivity.class);
		assertEquals(str(R.string.operate_success), ShadowToast.getTextOfLatestToast());
		login(form, "alice01", "newpass1");
		started(TalreRioActivity.class);
	}

	/** The screen is gone (turned, or left) before the code is sent: its dialogs go with it, no answer shows on it. */
	@Test
	public void passwordCodeAnsweredAfterTheScreenIsGone() throws Exception {
		ActivityController<FindbackpwdActivity> find = Robolectric.buildActivity(FindbackpwdActivity.class).setup();
		type(find.get(), R.id.useraccountoremail, MOBILE);
		find.get().findViewById(R.id.id_submitpwd_btn).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The screen is paused, stopped and destroyed while the request is still out.
		find.pause().stop().destroy();
		assertFalse(progress.isShowing());
		// Once the stub has sent the code, the reply is on its way. The loop then idles about one
		// second (25 × 40 ms) so any late callback has run, and the latest dialog must still be
		// the progress one.
		waitFor(() -> HttpStub.lastSmsCode(MOBILE) != null);
		for (int i = 0; i < 25; i++) {
			Thread.sleep(40);
			idle();
		}
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}

	// ---- rules and reply codes ----

	@Test
	public void rememberPasswordAndAutoLoginAreKept() throws Exception {
		login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice01", "secret");
		started(TalreRioActivity.class);
		LoginActivity form = relogin();
		// With the password remembered, the relogin form is filled with the stored getHbtdPass
		// value. Clicking choose_auto toggles auto login, and the next form must show it
		// unchecked.
		assertEquals(LoginActivity.getHbtdPass("secret"), text(form, R.id.id_login_pwd_edit));
		form.findViewById(R.id.choose_auto).performClick();

		LoginActivity.isChangeAccount = false; // a new process
		form = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNull(shadowOf(app).getNextStartedActivity()); // the form, no auto login
		assertFalse(((CheckBox) form.findViewById(R.id.choose_auto)).isChecked());
		assertEquals(LoginActivity.getHbtdPass("secret"), text(form, R.id.id_login_pwd_edit));
		// Toggling choose_password makes the next form keep the user name and leave the password
		// empty.
		form.findViewById(R.id.choose_password).performClick();

		form = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("alice01", text(form, R.id.id_login_user_edit));
		assertEquals("", text(form, R.id.id_login_pwd_edit));
	}

	@Test
	public void startWithTokenLogsInByToken() throws Exception {
		HttpStub.addToken("tok-1", "alice01");
		// An unknown token fails with the login error toast. tok-1 was added above and logs in.
		Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("tokenid", "tok-9")).setup();
		waitForToast(R.string.loginerror);
		Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("tokenid", "tok-1")).setup();
		started(TalreRioActivity.class);
		SyncPreferences.load(app);
		assertEquals("alice01", SyncPreferences.getUsername());
	}

	@Test
	public void serverListFetchedWhenOlderThanEightHours() throws Exception {
		// fresh is 7 hours old and old is 9 hours old, on either side of the eight-hour limit the
		// test is named for.
		long hour = 3600 * 1000L, fresh = System.currentTimeMillis() - 7 * hour, old = fresh - 2 * hour;
		prefs().edit().putLong("refresh_ip_time", fresh).putString("httpServer", "http://sync.server.example").commit();
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals(Arrays.asList("http://sync.server.example"), RequestUrl.httpServer); // the saved list is used
		// Gives a fetch time to run, had one started, before checking that the refresh time was
		// left alone.
		Thread.sleep(300);
		assertEquals(fresh, prefs().getLong("refresh_ip_time", 0)); // and not fetched again

		prefs().edit().putLong("refresh_ip_time", old).commit();
		Robolectric.buildActivity(LoginActivity.class).setup();
		// A fetch moves the refresh time past old and saves both server addresses from the stub.
		waitFor(() -> prefs().getLong("refresh_ip_time", 0) > old);
		assertEquals("http://sync.app-server.example", prefs().getString("httpServer", null));
		assertEquals("sync.service.example:10000", prefs().getString("syncServer", null));
	}

	@Test
	public void registerFieldChecks() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String invalid = str(R.string.str_account_invalid_toast) + "\n" + str(R.string.str_account_hint);
		// Each row holds an account, mobile, password, repeat and the expected toast. The rows
		// cover an empty field; an account that starts with a digit or holds an underscore;
		// accounts of 5 and 21 characters; a mobile that does not start with 1, has 10 digits or
		// contains a letter; passwords of 5 and 17 characters; and a repeat that differs.
		String[][] cases = { { "", "13900000002", "secret1", "secret1", str(R.string.str_input_cant_be_null) },
				{ "bob123", "13900000002", "secret1", "", str(R.string.str_input_cant_be_null) },
				{ "1bob23", "13900000002", "secret1", "secret1", invalid },
				{ "bob_123", "13900000002", "secret1", "secret1", invalid },
				{ "bob12", "13900000002", "secret1", "secret1", str(R.string.str_account_short) },
				{ "bob123456789012345678", "13900000002", "secret1", "secret1", str(R.string.str_account_long) },
				{ "bob123", "23900000002", "secret1", "secret1", str(R.string.str_mobile_error) },
				{ "bob123", "1390000000", "secret1", "secret1", str(R.string.str_mobile_error) },
				{ "bob123", "1390000000x", "secret1", "secret1", str(R.string.str_mobile_error) },
				{ "bob123", "13900000002", "12345", "12345", str(R.string.str_password_error) },
				{ "bob123", "13900000002", "12345678901234567", "12345678901234567", str(R.string.str_password_error) },
				{ "bob123", "13900000002", "secret1", "secret2", str(R.string.register_passwdnotsame) } };
		for (String[] c : cases) {
			// Reset so that a toast left from the previous row cannot pass this one.
			ShadowToast.reset();
			register(reg, c[0], c[1], c[2], c[3]);
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[4], ShadowToast.getTextOfLatestToast());
		}
		// No row may reach another screen or cause an SMS to be sent.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(HttpStub.lastSmsCode("13900000002"));
	}

	@Test
	public void registerTakenNameOrMobileAndWrongCode() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The existing name, then the existing mobile, must each be refused by the server.
		register(reg, "alice01", "13900000002", "secret1", "secret1");
		waitForToast(R.string.str_username_already_exist);
		register(reg, "bob123", MOBILE, "secret1", "secret1");
		waitForToast(R.string.str_mobile_already_exist);
		register(reg, "bob123", "13900000002", "secret1", "secret1");
		RegisterActive active = open(RegisterActive.class);
		// Picks a code that always differs from the one sent: 111111 if the real code is 000000,
		// otherwise 000000.
		type(active, R.id.reg_active_verifycode, HttpStub.lastSmsCode("13900000002").equals("000000") ? "111111" : "000000");
		active.findViewById(R.id.reg_active_ok_btn).performClick();
		RegisterResultActivity result = open(RegisterResultActivity.class);
		// A wrong code ends on the result screen with the error title, and no account is saved.
		assertEquals(str(R.string.register_error), text(result, R.id.title));
		SyncPreferences.load(app);
		assertEquals("", SyncPreferences.getUsername());
	}

	@Test
	public void passwordResetUnknownMobileAndWrongCode() throws Exception {
		FindbackpwdActivity find = Robolectric.buildActivity(FindbackpwdActivity.class).setup().get();
		type(find, R.id.useraccountoremail, "13900000002");
		find.findViewById(R.id.id_submitpwd_btn).performClick();
		// A number with no account gets this toast, and the screen closes itself.
		waitForToast(R.string.accout_not_exist);
		assertTrue(find.isFinishing());

		Intent i = new Intent(app, ResetPwdActivity.class).putExtra("mobile", MOBILE);
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, i).setup().get();
		reset.findViewById(R.id.id_backreg_btn).performClick(); // send the code (again)
		waitForToast(R.string.operate_success);
		String code = HttpStub.lastSmsCode(MOBILE);
		// Picks a wrong code the same way as the registration test.
		resetPassword(reset, code.equals("000000") ? "111111" : "000000", "newpass1");
		waitForToast(R.string.code_error);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// ---- helpers ----

	private SharedPreferences prefs() {
		// The preference file that holds refresh_ip_time and the server addresses.
		return app.getSharedPreferences("talrerioPref", Context.MODE_PRIVATE);
	}

	private String str(int id) {
		return app.getString(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until cond holds: the screens' tasks run on their own threads. */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Checks first, so a condition that already holds returns at once. Otherwise it polls
		// every 20 ms for up to 30 s, idling each time, and fails with "timed out".
		for (long end = System.currentTimeMillis() + 30000; !cond.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	private void waitForToast(int id) throws InterruptedException {
		// Matches by text, so an earlier toast with the same text also counts.
		waitFor(() -> str(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	private Intent started(Class<? extends Activity> cls) throws InterruptedException {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so each started intent is seen
		// only once.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private <T extends Activity> T open(Class<T> cls) throws InterruptedException {
		// Built from the intent that started it, so its extras reach the new screen.
		return Robolectric.buildActivity(cls, started(cls)).setup().get();
	}

	/** The main menu's relogin, from the tabs. */
	private LoginActivity relogin() throws InterruptedException {
		TalreRioActivity host = Robolectric.buildActivity(TalreRioActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(host);
		// Fills the menu so the relogin item can be found by its title.
		host.onPrepareOptionsMenu(menu);
		host.onOptionsItemSelected(menu.findMenuItem(str(R.string.relogin_button)));
		// Relogin closes the tab host, and LoginActivity is expected to start.
		assertTrue(host.isFinishing());
		return open(LoginActivity.class);
	}

	private static void login(LoginActivity form, String user, String password) {
		type(form, R.id.id_login_user_edit, user);
		type(form, R.id.id_login_pwd_edit, password);
		form.findViewById(R.id.id_gologin_btn).performClick();
	}

	private static void register(RegisterActivity reg, String account, String mobile, String pwd, String repeat) {
		type(reg, R.id.et_account, account);
		type(reg, R.id.et_mobile, mobile);
		type(reg, R.id.et_password, pwd);
		type(reg, R.id.et_repassword, repeat);
		reg.findViewById(R.id.id_doreg_btn).performClick();
	}

	private static void resetPassword(ResetPwdActivity reset, String code, String password) {
		type(reset, R.id.ret_code, code);
		type(reset, R.id.ret_password, password);
		type(reset, R.id.ret_repassword, password);
		reset.findViewById(R.id.id_doreg_btn).performClick();
	}
}
