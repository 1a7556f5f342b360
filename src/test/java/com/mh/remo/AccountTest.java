/*
 * Tests the cloud account flows against the Standins cloud and discovery list: sign up, forgotten
 * password, login and logout, the three sign-in services, and the settings screen. setUp empties
 * the cloud and takes the sensor hub off the local network, so config.sr can only be filled by
 * logging in to an account that lists the hub. The app answers from background threads, so the
 * helpers fill a form, click, and then poll config state or the latest toast through
 * Harness.waitFor. tearDown puts the hub and the main URL back, so later tests see the default
 * network.
 */
package com.mh.remo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Locale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;
import standin.SensorHub;
import standin.Standins;

/** The cloud account: sign up, forgotten password, log in and out, Facebook, QQ and Weibo, settings screen. */
@RunWith(AppRunner.class)
public class AccountTest {

	/**
	 * The account most tests use; accountWithCloudOnlyHub registers it at the cloud with the hub
	 * as its only device.
	 */
	static final String USER = "ann@home.example", PASS = "secret1";
	AppCtrlActivity app;

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		Standins.cloud.clear();
		// With the hub off the network, a hub entry in config.sr proves the login and the cloud
		// device list worked.
		Standins.discovery.devices.remove(Standins.hub); // the hub is only in the cloud account
		app = Harness.startApp();
	}

	@After
	public void tearDown() {
		// Guarded so the hub is never listed twice when it is already back on the list.
		if (!Standins.discovery.devices.contains(Standins.hub))
			Standins.discovery.devices.add(1, Standins.hub);
		// Some tests point main_url at an address where nothing answers; restoring it keeps later
		// tests talking to the cloud.
		config.main_url = Cloud.URL;
		Standins.cloud.clear();
	}

	/**
	 * Waits up to 5 s for the newest toast to show the string. The reset afterwards stops a later
	 * call from matching an old toast with the same text.
	 */
	static void toast(int id) {
		String text = org.robolectric.RuntimeEnvironment.getApplication().getString(id);
		Harness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
		ShadowToast.reset();
	}

	/** An account at the cloud that holds the sensor hub, which the network does not show. */
	static void accountWithCloudOnlyHub() {
		Cloud.Account a = new Cloud.Account(USER, PASS);
		a.devices.add(Standins.hub.sn);
		Standins.cloud.accounts.put(USER, a);
	}

	/** Types the account into the login screen and presses its OK button. */
	static void typeLogin(loginActivity log, String user, String pass) {
		((TextView) log.findViewById(R.id.usertext)).setText(user);
		((TextView) log.findViewById(R.id.passtext)).setText(pass);
		log.findViewById(R.id.btnok).performClick();
	}

	static loginActivity logIn() {
		loginActivity log = Robolectric.buildActivity(loginActivity.class).setup().get();
		typeLogin(log, USER, PASS);
		// Logged in means isServer is set and the hub, the account's only device, is the single
		// remote entry.
		Harness.waitFor(() -> config.isServer && config.sr.size() == 1, 10000);
		return log;
	}

	static void signUp(registe reg, String user, String pass, String confirm) {
		((TextView) reg.findViewById(R.id.newuser)).setText(user);
		((TextView) reg.findViewById(R.id.newpass)).setText(pass);
		((TextView) reg.findViewById(R.id.confirmpass)).setText(confirm);
		reg.findViewById(R.id.button1).performClick();
	}

	@Test
	public void signUpChecksTheFormInOrderAndRegistersAtTheCloud() {
		registe reg = Robolectric.buildActivity(registe.class).setup().get();
		Button ok = reg.findViewById(R.id.button1);
		// The OK button stays disabled until the policy box is checked.
		assertFalse(ok.isEnabled());
		((CheckBox) reg.findViewById(R.id.sign_up_policy_cb)).setChecked(true);
		assertTrue(ok.isEnabled());

		reg.findViewById(R.id.button_policy).performClick();
		Intent policy = shadowOf(reg).getNextStartedActivity();
		// Language 3 selects the policy page of that language. It is set back to 0 so later
		// screens use the default.
		config.lang = 3;
		ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, policy).setup().get();
		assertEquals("http://www.vendor.example/politique-de-confidentialite.html",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		config.lang = 0;

		// Each bad form gives one toast, showing the order of the checks: empty account, not a
		// mail address, passwords that differ, empty password. The last pair is equal and empty,
		// so it passes the match check and fails on emptiness.
		signUp(reg, "", "a", "b");
		toast(R.string.accountisempty);
		signUp(reg, "ann", "a", "b");
		toast(R.string.accountnotmail);
		signUp(reg, USER, "a", "b");
		toast(R.string.diffuser);
		signUp(reg, USER, "", "");
		toast(R.string.passwordisempty);

		signUp(reg, USER, PASS, PASS);
		Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && reg.getString(R.string.registerokmsg)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 5000);
		// The cloud now holds the account with the typed password.
		assertEquals(PASS, Standins.cloud.accounts.get(USER).password);

		signUp(reg, USER, PASS, PASS);
		// Registering the same address a second time is refused as a conflict.
		toast(R.string.userconflit);

		// With no server answering, sign-up fails and the password field is cleared.
		config.main_url = "https://www.plugcloud.example:4431/services/ajax.html"; // nothing answers
		signUp(reg, "bob@home.example", PASS, PASS);
		toast(R.string.regfailed);
		assertEquals("", ((TextView) reg.findViewById(R.id.newpass)).getText().toString());
	}

	@Test
	public void forgottenPasswordAsksTheCloud() {
		Standins.cloud.accounts.put(USER, new Cloud.Account(USER, PASS));
		forgotActivity f = Robolectric.buildActivity(forgotActivity.class).setup().get();
		TextView user = f.findViewById(R.id.usertext);
		user.setText("nobody@home.example");
		// An unknown address gives a failure toast and the screen stays open; a known one gives
		// the reset message and finishes the screen.
		f.OnOK(null);
		toast(R.string.failed);
		assertFalse(f.isFinishing());
		user.setText(USER);
		f.OnOK(null);
		toast(R.string.forgotpass);
		assertTrue(f.isFinishing());
	}

	@Test
	public void logInRegistersTheLocalStripAndListsTheAccountsDevices() {
		accountWithCloudOnlyHub();
		assertTrue(config.sr.isEmpty());
		loginActivity log = Robolectric.buildActivity(loginActivity.class).setup().get();
		// The form checks in this order: empty account, empty password, wrong password, account
		// not activated.
		typeLogin(log, "", "");
		toast(R.string.accountisempty);
		typeLogin(log, USER, "");
		toast(R.string.passwordisempty);
		typeLogin(log, USER, "wrong");
		toast(R.string.accountfailed);
		Standins.cloud.accounts.get(USER).activated = false;
		typeLogin(log, USER, PASS);
		toast(R.string.accountactivate);
		Standins.cloud.accounts.get(USER).activated = true;
		// None of the refused attempts logged in.
		assertFalse(config.isServer);

		typeLogin(log, USER, PASS);
		// After the login, slave_url comes from the cloud, and the hub is listed as remote,
		// reached through that URL and online (isLineTimes 0). The local strip was added to the
		// account's devices.
		Harness.waitFor(() -> config.isServer && config.sr.size() == 1, 10000);
		assertEquals(Cloud.URL, config.slave_url);
		config.hswitch hub = config.sr.get(0);
		assertEquals(Standins.hub.sn, hub.m_id);
		assertFalse(hub.isLocal);
		assertEquals(Cloud.URL, hub.m_url);
		assertEquals(0, hub.isLineTimes); // online
		assertTrue(Standins.cloud.accounts.get(USER).devices.contains(Standins.strip.sn));

		// The OK button turns into a red logout button, and the form gives way to the account name
		// and type.
		Harness.waitFor(() -> log.getString(R.string.logout)
				.equals(((Button) log.findViewById(R.id.btnok)).getText().toString()), 5000);
		assertEquals(Color.RED, ((Button) log.findViewById(R.id.btnok)).getCurrentTextColor());
		assertEquals(USER, ((TextView) log.findViewById(R.id.textaccount)).getText().toString());
		assertEquals(View.VISIBLE, log.findViewById(R.id.layouttype).getVisibility());
		assertTrue(app.findViewById(R.id.camerabtn).isEnabled());
		assertTrue(app.findViewById(R.id.srbtn).isEnabled());
		assertEquals(R.drawable.account,
				shadowOf(app.findViewById(R.id.accbtn).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aLoginWithNoReadableAnswerStaysLoggedOut() {
		accountWithCloudOnlyHub();
		config.slave_url = "https://www.plugcloud.example:4431/services/ajax.html"; // nothing answers
		loginActivity log = Robolectric.buildActivity(loginActivity.class).setup().get();
		typeLogin(log, USER, PASS);
		Harness.waitFor(log::isFinishing, 10000);
		assertFalse(config.isServer);
	}

	@Test
	public void aHubOnlyInTheAccountIsReadThroughTheCloud() {
		accountWithCloudOnlyHub();
		logIn();
		long before = System.currentTimeMillis();
		// The sensor poll runs every 10 s on the main looper, so advancing the clock fires it. The
		// reading changes with time, so either the value from before the poll or the current one
		// is accepted; a raw 1235 shows as "23.5".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the sensor poll
		TextView temp = app.findViewById(R.id.sensortemp);
		Harness.waitFor(() -> temp.getText().length() > 0, 5000);
		String now = String.format("%.1f", (SensorHub.reading(SensorHub.TEMPERATURE, System.currentTimeMillis()) - 1000) / 10f);
		String then = String.format("%.1f", (SensorHub.reading(SensorHub.TEMPERATURE, before) - 1000) / 10f);
		assertTrue(temp.getText() + " is not " + now, temp.getText().toString().equals(now)
				|| temp.getText().toString().equals(then));
	}

	@Test
	public void theNextStartLogsInByItself() {
		accountWithCloudOnlyHub();
		logIn();
		// Reset and start again act as a new app start: the saved credentials log in without the
		// form.
		Harness.reset();
		app = Harness.startApp();
		Harness.waitFor(() -> config.isServer && config.sr.size() == 1, 10000);
		assertEquals(USER, config.account);
		assertTrue(app.findViewById(R.id.camerabtn).isEnabled());
	}

	@Test
	public void anExpiredSessionLogsInAgain() {
		accountWithCloudOnlyHub();
		logIn();
		// With the sessions cleared, the cloud rejects the old session. Message 1005 asks for the
		// device list, and a new session shows the app logged in again.
		Standins.cloud.sessions.clear();
		config.AppHandler.sendEmptyMessage(1005); // the device list, which now answers 401
		Harness.waitFor(() -> Standins.cloud.sessions.size() == 1 && config.isServer, 10000);
	}

	@Test
	public void logOutGoesBackToTheFormAndDropsRemoteDevices() {
		accountWithCloudOnlyHub();
		loginActivity log = logIn();
		// The user field is hidden while logged in.
		Harness.waitFor(() -> log.findViewById(R.id.usertext).getVisibility() == View.GONE, 5000);
		log.findViewById(R.id.btnok).performClick();
		assertFalse(config.isServer);
		// loginmode 0 is the logged-out state; it is kept across the restart below.
		assertEquals(0, config.loginmode);
		assertTrue(config.sr.isEmpty());
		assertEquals(Standins.strip.sn, config.sw.get(0).m_id); // the local strip stays
		assertEquals(View.VISIBLE, log.findViewById(R.id.usertext).getVisibility());
		assertEquals(log.getString(R.string.login), ((Button) log.findViewById(R.id.btnok)).getText().toString());
		Harness.reset();
		app = Harness.startApp();
		assertEquals(0, config.loginmode); // the next start stays logged out
	}

	@Test
	public void theServerUrlFallsBackToTheOneSavedForTheAccount() {
		// the cloud has no entry for this name (code 0): the url saved for it is used
		String saved = "https://www.plugcloud.example:443/services/ajax.html";
		// This name is unknown to the cloud. saveurl stores slave_url for the account, and
		// slave_url is cleared so that its value after the login can only come from the saved one.
		config.account = "ghost@home.example";
		config.slave_url = saved;
		config.saveurl();
		config.slave_url = "";
		loginActivity log = Robolectric.buildActivity(loginActivity.class).setup().get();
		typeLogin(log, "ghost@home.example", PASS);
		toast(R.string.accountfailed); // the login at the saved url: an unknown account
		assertEquals(saved, config.slave_url);
	}

	@Test
	public void facebookSignInLogsInToTheCloudAgainAtTheNextStartAndOutOfTheSession() {
		// An open session from an earlier test would skip the sign-in, so it is closed first.
		Session old = Session.getActiveSession();
		if (old != null && old.isOpened())
			old.closeAndClearTokenInformation();
		loginActivity log = Robolectric.buildActivity(loginActivity.class).setup().get();
		log.OnFbLogin(null);
		Harness.waitFor(() -> config.isServer, 10000);
		String token = Session.getActiveSession().getAccessToken();
		// Mode 3 is the Facebook sign-in. The account is the FB_-prefixed id, the access token
		// serves as its password, and the cloud gets the account created.
		assertEquals(3, config.loginmode);
		assertTrue(config.account.startsWith("FB_"));
		assertEquals(token, config.password);
		assertTrue(Standins.cloud.accounts.containsKey(config.account));
		Harness.waitFor(() -> config.showname
				.equals(((TextView) log.findViewById(R.id.textaccount)).getText().toString()), 5000);
		assertEquals("Facebook user " + config.account.substring(3), config.showname);
		String account = config.account;
		// The hub is added so the login on the next start can be seen as one entry in config.sr.
		Standins.cloud.accounts.get(account).devices.add(Standins.hub.sn);

		Harness.reset(); // the next start logs in with the saved token (nocheck 0)
		app = Harness.startApp();
		Harness.waitFor(() -> config.isServer && config.sr.size() == 1, 10000);
		assertEquals(account, config.account);

		loginActivity next = Robolectric.buildActivity(loginActivity.class).setup().get();
		// On a logged-in screen the button logs out, which also closes the Facebook session.
		next.findViewById(R.id.btnok).performClick();
		assertFalse(Session.getActiveSession().isOpened());
		assertFalse(config.isServer);
		// Signing in again gives the same account with a new token as its password.
		next.OnFbLogin(null); // the same person again, with a new token
		Harness.waitFor(() -> config.isServer, 10000);
		assertEquals(account, config.account);
		assertNotEquals(token, config.password);
	}

	/** The login screen's sign-in button: 0 QQ, 1 Facebook, 2 Weibo. */
	static View signInButton(loginActivity log, int i) {
		ViewGroup sign = log.findViewById(R.id.layoutsign);
		// The last child of the sign-in layout holds the service buttons in the order QQ,
		// Facebook, Weibo.
		return ((ViewGroup) sign.getChildAt(sign.getChildCount() - 1)).getChildAt(i);
	}

	/** Signs in with a button, starts the app again, and gives the login screen of that start. */
	loginActivity signInAndStartAgain(int button) {
		signInButton(Robolectric.buildActivity(loginActivity.class).setup().get(), button).performClick();
		Harness.waitFor(() -> config.isServer, 10000);
		assertTrue(Standins.cloud.accounts.containsKey(config.account));
		String account = config.account;
		Harness.reset(); // the next start logs in with the saved token (nocheck 0)
		app = Harness.startApp();
		// The camera button is only enabled once logged in, so it marks the automatic login of
		// this start.
		Harness.waitFor(() -> app.findViewById(R.id.camerabtn).isEnabled(), 10000); // logged in
		assertEquals(account, config.account);
		return Robolectric.buildActivity(loginActivity.class).setup().get();
	}

	static void shows(loginActivity log, int icon, String name) {
		assertEquals(name, ((TextView) log.findViewById(R.id.textaccount)).getText().toString());
		assertEquals(icon, shadowOf(((ImageView) log.findViewById(R.id.imagetype)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void qqSignInShowsTheNicknameLogsInAgainAtTheNextStartAndSignsOutOfQq() {
		loginActivity log = signInAndStartAgain(0);
		// The account is "QQ_" plus the SDK's openid, and the shown name uses the first six
		// characters of the openid.
		String openid = Tencent.createInstance(config.qqid, app).getQQToken().getOpenId();
		assertEquals("QQ_" + openid, config.account);
		assertEquals(2, config.loginmode);
		shows(log, R.drawable.qqicon, "QQ user " + openid.substring(0, 6));
		log.findViewById(R.id.btnok).performClick();
		// Idling lets the logout's posted work reach the QQ SDK, which then holds no openid.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Tencent.createInstance(config.qqid, app).getQQToken().getOpenId());
	}

	@Test
	public void weiboSignInShowsTheNameAndLogsInAgainAtTheNextStart() {
		loginActivity log = signInAndStartAgain(2);
		assertTrue(config.account.startsWith("SINA_"));
		assertEquals(4, config.loginmode);
		shows(log, R.drawable.sinaicon1, "Weibo user " + config.account.substring(5));
	}

	@Test
	public void aCancelledQqOrWeiboSignInEndsTheWaitAndStaysLoggedOut() {
		loginActivity log = Robolectric.buildActivity(loginActivity.class).setup().get();
		for (int button : new int[] { 0, 2 }) {
			// Each flag makes the next sign-in of its service cancel. Each cancel must end with
			// the failure toast, the waiting dialog closed, and no login.
			Tencent.cancelNext = button == 0;
			WBAPIFactory.cancelNext = button == 2;
			signInButton(log, button).performClick();
			toast(R.string.accountfailed);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(config.isServer);
			assertEquals(0, config.loginmode);
		}
	}

	@Test
	public void settingsOpenTheAccountFeedbackAndLanguage() {
		configActivity c = Robolectric.buildActivity(configActivity.class).setup().get();
		c.OnAccount(null);
		assertEquals(loginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		c.OnFeedToUs(null);
		// Feedback needs a login, so nothing is started while logged out.
		toast(R.string.needlogin);
		assertNull(shadowOf(c).getNextStartedActivity());
		config.isServer = true;
		c.OnFeedToUs(null);
		Intent mail = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@remo.example", mail.getDataString());
		config.isServer = false;

		// A one-element array lets the handler record the message. AppHandler is replaced to catch
		// what confirming a language sends, which is 5000.
		int[] ended = { 0 };
		config.AppHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				ended[0] = msg.what;
			}
		};
		c.OnLanguage(null);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Five languages are offered, and item 2 is German.
		assertEquals(5, choice.getListView().getCount());
		shadowOf(choice).clickOnItem(2); // German
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.getString(R.string.languagemsg), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.waitFor(() -> ended[0] == 5000, 1000);

		try {
			AppCtrlActivity next = Harness.startApp();
			assertEquals("de", next.getResources().getConfiguration().locale.getLanguage());
		} finally {
			// Switching back in finally keeps later tests from running in German.
			app.switchLanguage(Locale.US);
		}
	}
}
