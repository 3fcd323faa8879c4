/*
 * Robolectric tests of the shell around the game in MyActivity: the back-key exit dialog, the
 * prompt shown without a network, the platform session reaching the game login, feedback tagging,
 * the answer to a recharge, and the update check with its download. Each test builds the activity
 * through start(), which drains the main looper so that dialogs and toasts posted during setup
 * exist before any assertion. The update tests set the umeng.update.* system properties before
 * start(). tearDown clears those properties and stops the local HTTP server, so one test's
 * settings do not carry into the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;

import cn.uc.gamesdk.UCGameSDK;

import com.sun.net.httpserver.HttpServer;
import com.umeng.fb.FeedbackAgent;

import fantastic.dpol.uc.MyActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShellTest {
	/**
	 * Only the download test creates a server; tearDown stops it when it is non-null.
	 */
	private HttpServer server;

	/** The app's received bytes grow with every read, as during a download. */
	@Implements(TrafficStats.class)
	public static class GrowingTraffic {
		/**
		 * Static, so every call through the shadow adds to the same running total.
		 */
		static final AtomicLong received = new AtomicLong();

		@Implementation
		protected static long getUidRxBytes(int uid) {
			// addAndGet returns the new total, so successive reads give 1024, 2048, 3072 and so
			// on, whatever uid is asked for.
			return received.addAndGet(1024);
		}
	}

	@After
	public void tearDown() {
		if (server != null) {
			// A delay of 0 stops the server at once, without waiting for open exchanges to finish.
			server.stop(0);
		}
		// System properties are JVM-wide, so a value left here would change the update check of
		// every later test.
		System.clearProperty("umeng.update.version");
		System.clearProperty("umeng.update.url");
		System.clearProperty("umeng.update.size");
	}

	private static MyActivity start() {
		// Gives every data source a 1000 ms duration and no preparation delay, so any media the
		// activity opens can be prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		// Runs the tasks that the activity's startup posted, such as dialogs and toasts, before
		// the caller inspects them.
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first shown AlertDialog that is still showing and has this exact title, or null
	 * if there is none. The isShowing check matters because getShownDialogs also lists dialogs
	 * that were dismissed earlier. String.valueOf turns a null title into "null" instead of
	 * throwing.
	 */
	private static AlertDialog dialogTitled(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void backAsksBeforeLeavingAndOnlyConfirmEndsTheProcess() {
		MyActivity activity = start();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = dialogTitled("提示");
		assertEquals("你确定要离开游戏？", shadowOf(dialog).getMessage().toString());
		// Cancelling must close the dialog and leave the process alive.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first dialog was dismissed, so the second back press is checked through a freshly
		// shown one.
		dialogTitled("提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// ShadowProcess records the pid passed to killProcess, so this proves that only the
		// positive button ends the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void withoutNetworkThePlatformOffersTheNetworkSettings() {
		MyActivity activity = start();
		// Passing null as the active network makes the device look offline to the next
		// connectivity check.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// bind is called again after start(), so its network check sees the offline state set
		// above.
		VersionFlags.adapter.bind(activity.gameView, GameClient.instance);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button must start the system wireless-settings screen.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void platformLoginHandsItsSessionToTheGameLogin() {
		start();
		String sid = UCGameSDK.defaultSDK().getSid();
		assertNotNull(sid);
		// The sid the SDK reports after login must be the exact value placed in the game's name
		// input.
		assertEquals(sid, RandomUtil.nameInput);
	}

	@Test
	public void feedbackCarriesThePlatformAreaAndPlayerTag() {
		start();
		GameClient.player.areaId = 3;
		GameClient.player.label = "hero";
		GameView.showFeedback();
		// The first log line under the feedback tag must carry the area id 3 and the label "hero"
		// set above, in the bracketed form this test expects.
		assertTrue(ShadowLog.getLogsForTag(FeedbackAgent.TAG).get(0).msg.contains("plain=[10][3][hero]"));
	}

	@Test
	public void rechargeAnswerReachesThePaymentWhichAnswersUnpaid() throws Exception {
		start();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// writeUTF writes a two-byte length and then the text, which is the framing a readUTF on
		// the other side expects.
		new DataOutputStream(answer).writeUTF("player&1");
		GameClient.netConnection.dispatch(GameConnection.RECHARGE,
				new DataInputStream(new ByteArrayInputStream(answer.toByteArray())));
		// The toast is posted to the main looper, so it has to be drained before the check.
		idle();
		assertEquals("您已退出充值,未完成支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckAnswersNoUpdateWhenTheNamedVersionIsNotNewer() {
		// A version of "0" is not newer than the app's version. The test therefore expects no
		// update dialog, and the URL on port 9 is not expected to be fetched.
		System.setProperty("umeng.update.version", "0");
		System.setProperty("umeng.update.url", "http://127.0.0.1:9/none.apk");
		start();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您使用的是最新版本"));
		assertEquals(null, dialogTitled("更新提示"));
	}

	@Test
	@Config(shadows = GrowingTraffic.class)
	public void updateCheckAnswersUpdateAndDownloadsFromThisMachine() throws Exception {
		// A 3000-byte payload of zeros; only its length is checked against the saved file.
		final byte[] apk = new byte[3000];
		// Port 0 lets the OS pick a free port, which is then read back with getAddress().getPort()
		// when the URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			// The Content-Length is sent as exactly the payload size.
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		System.setProperty("umeng.update.version", "99.0");
		System.setProperty("umeng.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
		// The announced size matches the payload, so the expected and the received byte counts
		// agree.
		System.setProperty("umeng.update.size", "" + apk.length);
		MyActivity activity = start();

		AlertDialog update = dialogTitled("更新提示");
		assertTrue(shadowOf(update).getMessage().toString().startsWith("最新版本：99.0"));
		// off Wi-Fi the download asks once more before using mobile data
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
		// Confirming the update while off Wi-Fi brings up a second confirmation dialog rather than
		// starting the download.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Polls for up to 100 × 50 ms, about 5 s, and idles the looper on each pass so that the
		// toast posted from the download's thread can appear.
		for (int i = 0; i < 100 && !ShadowToast.showedToast("download result : 1"); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(ShadowToast.showedToast("download result : 1"));
		// The file must be saved in the cache directory under the version's name, with the full
		// 3000 bytes.
		assertEquals(apk.length, new File(activity.getCacheDir(), "update-99.0.apk").length());
	}
}
