package com.mh.remo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.lib_skiptomipc.MipcCtrl;
import com.fenletro.lib_skiptomipc.MipcCtrlCtx;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;
import standin.Standins;

/** The camera button, adding a camera by hand or by its QR code, editing a camera. */
@RunWith(AppRunner.class)
public class CameraTest {

	/**
	 * The main screen that setUp starts fresh for each test; viewerPackage and the first test
	 * click its camera button.
	 */
	AppCtrlActivity app;

	@Before
	public void setUp() throws Exception {
		// Runs first because it drains threads left by the previous test and sets config back; the
		// clears below then act on that state.
		Harness.setUp();
		Standins.cloud.clear();
		// Emptied before startApp so the main screen's first start lists no cameras.
		config.camDevices.clear();
		app = Harness.startApp();
	}

	@After
	public void tearDown() {
		config.camDevices.clear();
		config.main_url = Cloud.URL;
		Standins.cloud.clear();
	}

	/** The viewer app's package, as the main screen's camera button names it to the store. */
	String viewerPackage() {
		// With no viewer installed, the button starts a store intent; getNextStartedActivity
		// consumes it, so later checks see only later starts.
		app.OnCamera(null);
		Intent market = shadowOf(app).getNextStartedActivity();
		// The data string is the failure message, so a wrong intent shows its actual URI.
		assertTrue(market.getDataString(), market.getDataString().startsWith("market://details?id="));
		return market.getData().getQueryParameter("id");
	}

	/** Installs the viewer app with an activity for its launch and view intents. */
	static void installViewer(String pkg) {
		// Registers the package and then a component inside it, so the package manager can resolve
		// intents for pkg.
		PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(pm).installPackage(info);
		ComponentName viewer = new ComponentName(pkg, pkg + ".Viewer");
		shadowOf(pm).addActivityIfNotPresent(viewer);
		// The MAIN/LAUNCHER filter is what lets a plain launch of pkg resolve, as MipcCtrl does
		// below when there is no login.
		IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(viewer, launch);
	}

	static String md5(String pass) throws Exception {
		// ISO-8859-1 maps each byte to exactly one char (0 to 255) and back, so the 16 digest
		// bytes become a 16-char string with no hex encoding.
		byte[] md = MessageDigest.getInstance("MD5").digest(pass.getBytes(StandardCharsets.ISO_8859_1));
		// It is compared with the decoded "pass" parameter, so the app must put the raw digest
		// bytes in this same form.
		return new String(md, StandardCharsets.ISO_8859_1);
	}

	static void toast(int id) {
		String text = org.robolectric.RuntimeEnvironment.getApplication().getString(id);
		// Waits up to 5 s because the toast can come from an answer on another thread; the main
		// looper runs while it waits.
		Harness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
		// Clears the latest toast, so a second toast call with the same id cannot pass on the old
		// one.
		ShadowToast.reset();
	}

	@Test
	public void theCameraButtonOpensTheStoreOrTheViewerWithTheAccountsCameraLogin() throws Exception {
		String user = "ann@home.example";
		Standins.cloud.accounts.put(user, new Cloud.Account(user, "secret1"));
		loginActivity log = Robolectric.buildActivity(loginActivity.class).setup().get();
		AccountTest.typeLogin(log, user, "secret1");
		// The camera button is enabled only after the login has finished, which takes up to 10 s.
		Harness.waitFor(() -> app.findViewById(R.id.camerabtn).isEnabled(), 10000);

		String pkg = viewerPackage(); // the viewer is missing: its store page
		installViewer(pkg);
		app.findViewById(R.id.camerabtn).performClick();
		// The start follows a cloud request for the camera login, so it may come later; peeking
		// waits without consuming the intent.
		Harness.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(pkg, view.getPackage());
		Uri uri = view.getData();
		String[] login = Cloud.camera(user);
		// The scheme must equal the default target of a fresh MipcCtrlCtx.
		assertEquals(new MipcCtrlCtx().target, uri.getScheme());
		assertEquals("mipc", uri.getHost());
		assertEquals("pc", uri.getQueryParameter("m"));
		assertEquals(login[0], uri.getQueryParameter("u"));
		// An empty sn: this account login opens no single camera.
		assertEquals("", uri.getQueryParameter("sn"));
		assertEquals(md5(login[1]), uri.getQueryParameter("pass"));
		assertEquals("com.mh.remo", uri.getQueryParameter("settings.shopPackageName"));

		config.main_url = "https://www.plugcloud.example:4431/services/ajax.html"; // nothing answers
		app.findViewById(R.id.camerabtn).performClick();
		// The request fails, so the app shows the failed toast, and the assert below checks that
		// no activity starts.
		toast(R.string.failed);
		assertNull(shadowOf(app).getNextStartedActivity());

		// The library is called directly here, with no app screen in between.
		MipcCtrlCtx ctx = new MipcCtrlCtx(); // no camera login: the viewer just starts
		ctx.context = app;
		ctx.user = "";
		ctx.pass = "";
		new MipcCtrl(ctx);
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, start.getAction());
		assertEquals(pkg, start.getComponent().getPackageName());

		// disableHistory true adds the parameter as "1", but disableVideo false adds no parameter
		// at all, so the query returns null.
		ctx.user = login[0]; // a caller that disables the history and keeps the video
		ctx.pass = login[1];
		ctx.sn = "";
		ctx.disableHistory = true;
		ctx.disableVideo = false;
		new MipcCtrl(ctx);
		uri = shadowOf(app).getNextStartedActivity().getData();
		assertEquals("1", uri.getQueryParameter("settings.disableHistory"));
		assertNull(uri.getQueryParameter("settings.disableVideo"));
	}

	@Test
	public void aCameraAddedByHandIsSavedAndOpened() {
		// Only learns the package name, so the view intent below can be checked against it.
		String pkg = viewerPackage();
		AddCamDevicesActivity add = Robolectric.buildActivity(AddCamDevicesActivity.class).setup().get();
		// With no device ID typed, Next shows input_error and the screen stays open.
		add.OnNext(null);
		toast(R.string.input_error);
		((TextView) add.findViewById(R.id.device_id)).setText("CAM0001");
		EditText password = add.findViewById(R.id.password);
		password.setText("pw1");
		ImageView eye = add.findViewById(R.id.add_cam_display);
		// Each call toggles the eye: the first shows the password and sets the ic_hide icon, and
		// the second masks it again and sets ic_display.
		add.OnDisplay(eye);
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		assertEquals(R.drawable.ic_hide, shadowOf(eye.getDrawable()).getCreatedFromResId());
		add.OnDisplay(eye);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(R.drawable.ic_display, shadowOf(eye.getDrawable()).getCreatedFromResId());

		add.OnNext(null);
		// A valid Next saves the camera and closes the add screen.
		assertTrue(add.isFinishing());
		assertEquals("CAM0001", config.camDevices.get(0).id);
		// No name was typed, so the stored name defaults to the ID.
		assertEquals("[{\"id\":\"CAM0001\",\"name\":\"CAM0001\",\"password\":\"pw1\"}]",
				config.sharedPreferences.getString("camDevices", null));
		Intent view = shadowOf(add).getNextStartedActivity();
		assertEquals(pkg, view.getPackage());
		assertEquals("mining.mipc", view.getData().getScheme());
		// A camera added by hand uses its ID both as the viewer user "u" and as the camera "sn".
		assertEquals("CAM0001", view.getData().getQueryParameter("u"));
		assertEquals("CAM0001", view.getData().getQueryParameter("sn"));
		// reset empties config.camDevices, so the camera seen after startApp must come from shared
		// preferences, password included.
		Harness.reset(); // the next start reads the camera back
		Harness.startApp();
		assertEquals("CAM0001", config.camDevices.get(0).id);
		assertEquals("pw1", config.camDevices.get(0).password);
	}

	/** A preview frame (NV21, 640x480) that shows the text as a QR code, or nothing. */
	static byte[] frame(String text) throws Exception {
		// An NV21 frame is 640*480 luma bytes followed by half as many chroma bytes, 460800 bytes
		// in all; chroma 128 means no colour.
		byte[] f = new byte[640 * 480 * 3 / 2];
		Arrays.fill(f, (byte) 128);
		// Luma 200 makes a plain light-grey background; frame(null) returns just this frame.
		Arrays.fill(f, 0, 640 * 480, (byte) 200);
		if (text != null) {
			// The 300x300 code is centred: the offsets are (640-300)/2 = 170 and (480-300)/2 = 90,
			// so it covers x 170..469 and y 90..389.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					f[(90 + y) * 640 + 170 + x] = (byte) (code.get(x, y) ? 20 : 230);
		}
		return f;
	}

	/** The scan screen as the add screen starts it, with its preview surface up. */
	static MipcaCaptureActivity capture(Intent intent) throws Exception {
		// This is the intent the add screen sent, so the scan screen runs with the extras it would
		// get in the app.
		MipcaCaptureActivity scan = Robolectric.buildActivity(MipcaCaptureActivity.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow
				.extract(scan.findViewById(R.id.preview_view))).getFakeSurfaceHolder();
		// Robolectric never creates the surface on its own, so each registered callback gets
		// surfaceCreated; the test then expects the preview to run. The loop iterates over an
		// array copy of the callbacks.
		for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
			cb.surfaceCreated(holder);
		return scan;
	}

	static Camera camera(MipcaCaptureActivity scan) throws Exception {
		// Reads the activity's private camera field so the test can reach its shadow and feed
		// frames to the preview callback.
		Field f = MipcaCaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		return (Camera) f.get(scan);
	}

	@Test
	public void aScannedCodeFillsTheCameraAndOpensTheViewer() throws Exception {
		AddCamDevicesActivity add = Robolectric.buildActivity(AddCamDevicesActivity.class).setup().get();
		add.OnScan(null);
		// Kept, because its intent is needed later to send the scan result back to the add screen.
		ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(MipcaCaptureActivity.class.getName(), request.intent.getComponent().getClassName());
		MipcaCaptureActivity scan = capture(request.intent);
		Camera camera = camera(scan);
		assertTrue(shadowOf(camera).isPreviewing());

		// Each click on the flash button toggles the camera between torch and off.
		scan.findViewById(R.id.mipca_flash_tv).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		scan.findViewById(R.id.mipca_flash_tv).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

		shadowOf(camera).invokePreviewCallback(frame(null));
		assertFalse(scan.isFinishing()); // no code: it keeps scanning
		// The text is split at its first comma: "CAM0002" becomes the ID, and everything after it,
		// "pw,2", becomes the password.
		shadowOf(camera).invokePreviewCallback(frame("CAM0002,pw,2"));
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		Intent result = shadowOf(scan).getResultIntent();
		assertEquals("CAM0002", result.getStringExtra("ID"));
		assertEquals("pw,2", result.getStringExtra("PASSWORD"));

		// Sends the scan result back to the add screen as if the scan screen had returned.
		shadowOf(add).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals("CAM0002", ((TextView) add.findViewById(R.id.device_id)).getText().toString());
		add.OnNext(null);
		assertEquals("CAM0002", shadowOf(add).getNextStartedActivity().getData().getQueryParameter("u"));

		// Each case needs a new scan screen, because the last one has finished; with no comma, the
		// password is an empty string, not null.
		scan = capture(request.intent); // a code without a comma is all ID
		shadowOf(camera(scan)).invokePreviewCallback(frame("CAM0003"));
		assertEquals("CAM0003", shadowOf(scan).getResultIntent().getStringExtra("ID"));
		assertEquals("", shadowOf(scan).getResultIntent().getStringExtra("PASSWORD"));

		scan = capture(request.intent);
		// The back button returns RESULT_CANCELED.
		scan.findViewById(R.id.mipca_back_tv).performClick();
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
	}

	@Test
	public void aCameraIsEditedAndSaved() {
		config.camDevice cam = new config.camDevice();
		cam.id = cam.name = "CAM0001";
		cam.password = "pw1";
		// The camera goes straight into the list; the edit screen finds it by the "position"
		// extra, index 0.
		config.camDevices.add(cam);
		EditPasswordCamActivity edit = Robolectric.buildActivity(EditPasswordCamActivity.class,
				new Intent().putExtra("position", 0)).setup().get();
		EditText name = edit.findViewById(R.id.input_name);
		EditText password = edit.findViewById(R.id.input_password);
		assertEquals("CAM0001", name.getText().toString());
		assertEquals("pw1", password.getText().toString());
		ImageView eye = edit.findViewById(R.id.input_display);
		edit.OnDisplay(eye);
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		assertEquals(R.drawable.ic_hide, shadowOf(eye.getDrawable()).getCreatedFromResId());

		// A name made of only a space is rejected like an empty one.
		name.setText(" ");
		edit.OnNext(null);
		toast(R.string.input_error);
		name.setText("Garage");
		password.setText("pw2");
		edit.OnNext(null);
		assertTrue(edit.isFinishing());
		assertEquals("Garage", config.camDevices.get(0).name);
		// The ID stays, while the name and password are replaced both in the list and in the
		// stored JSON.
		assertEquals("[{\"id\":\"CAM0001\",\"name\":\"Garage\",\"password\":\"pw2\"}]",
				config.sharedPreferences.getString("camDevices", null));
	}
}
