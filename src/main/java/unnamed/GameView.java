/*
 * Hosts the game on an Android SurfaceView. It sets up screen-sized drawing, starts the game
 * thread and passes key and touch input to the GameClient it creates. drawFrame renders the game
 * into an offscreen bitmap through a Canvas2, then copies that bitmap onto the locked surface.
 * Static helpers run the update check, feedback, progress dialogs and Wi-Fi test against
 * GameClient.midlet.activity. Instance methods manage one looping MediaPlayer for background music
 * read from assets. The constructor sets the screen size before creating the game, then starts its
 * thread and the update check, which also creates the shared feedbackAgent.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.umeng.common.Log;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import fantastic.dpol.uc.MyActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	public static String instanceDir = "instance/";
	public static String helpDir = "help/";
	public static String spriteDir = "sprite/";
	public static String openingDir = "opening/";
	public static String pngDir = "png/";
	public static String assetDir = "a/";
	public static String mapPrefix = "map";
	public static String monsterDir = "mn/";
	public static String tpxPrefix = "tpx";
	public static String charPrefix = "ch";
	public static String musicDir = "music/";

	public static String rootDir = "";
	/**
	 * Raw touch position of the latest event, in screen pixels; a release resets both to 0.
	 */
	static int mouseX;
	static int mouseY;
	public static byte tileSize = 32;
	// Cell-to-pixel factor of positions sent in cells, and the divisor of the experience shown.
	public static int scale = tileSize;
	public static int expScale = 1;
	// The display density that MyActivity.initGameView read.
	public static float displayDensity = 0f;
	public static float scaleX = 1f;
	public static float scaleY = 1f;
	/**
	 * Scaled position of the latest press; moves and releases do not update it.
	 */
	int lastTouchX;
	int lastTouchY;
	public static boolean isReady = false;
	public static int density = 160;
	public static FeedbackAgent feedbackAgent;
	public byte musicId;
	static Canvas2 canvas = null;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	public static String debugInfo = "";
	/**
	 * Nothing here changes it, so the constructor calls initCanvas and drawFrame copies the bitmap
	 * to the surface.
	 */
	private boolean offscreen = true;
	private Paint paint;
	private Matrix matrix;
	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	int fallbackSize = 80;
	Image cachedImage = null;
	public static final String[] audioMimeTypes = { "audio/x-wav",
			"audio/midi", "audio/mpeg" };
	public MediaPlayer mediaPlayer = null;

	/**
	 * Writes platform id, area and player label, each in square brackets, into the feedback user's
	 * contact under "plain", then opens the feedback screen. feedbackAgent is created in
	 * checkUpdate, so a GameView must have been constructed first. Other entries of an existing
	 * contact map are kept.
	 */
	public static void showFeedback() {
		UserInfo info = feedbackAgent.getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}

		contact.put("plain", "[" + VersionFlags.adapter.getPlatformId() + "]["
				+ GameClient.player.areaId + "][" + GameClient.player.label + "]");

		info.setContact(contact);

		feedbackAgent.setUserInfo(info);

		feedbackAgent.startFeedbackActivity();
	}

	/**
	 * Auto popup is off, so the check's response reaches UpdateReturnListener instead, and checks
	 * are allowed on any network, not only Wi-Fi. Download results go to DownloadResultListener.
	 * This also creates and syncs the static feedbackAgent that showFeedback uses.
	 */
	private void checkUpdate(final Context context) {

		Toast.makeText(context, "正在检查游戏版本..", Toast.LENGTH_SHORT).show();
		Log.LOG = false;

		UmengUpdateAgent.setUpdateOnlyWifi(false);

		UmengUpdateAgent.setUpdateAutoPopup(false);

		UmengUpdateAgent.setUpdateListener(new UpdateReturnListener(this,
				context));

		UmengUpdateAgent.setOnDownloadListener(new DownloadResultListener(this,
				context));

		UmengUpdateAgent.update(context);

		feedbackAgent = new FeedbackAgent(context);
		feedbackAgent.sync();
	}

	/**
	 * Neither Back nor an outside tap closes this prompt. The confirm button hands the response
	 * and size to DownloadConfirmListener; the cancel button has no listener, so it only closes
	 * the dialog.
	 */
	protected static void showUpdateDialog(final Context context,
			String message, UpdateResponse ur, final String downloadSize) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle("更新提示");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		// An empty message leaves the dialog without a message.
		if (message != null && !message.equals("")) {
			dialog.setMessage(message);
		}

		dialog.setButton("更新",
				new DownloadConfirmListener(context, ur, downloadSize));

		dialog.setButton2("取消", (DialogInterface.OnClickListener) null);
		dialog.show();
	}

	public static void applyOption(GameClient g, String message, short size) {
		MyActivity.applyOption(g, message, size);
	}

	public static void applyOptionIndexed(GameClient g, String key, short title,
			int placeholder) {
		MyActivity.applyOptionIndexed(g, key, title, placeholder);
	}

	/**
	 * The horizontal bar's maximum is the download size, and it starts at 1. The spinner dialog is
	 * built but not shown here, only handed to ProgressHandler. TrafficMonitorThread receives the
	 * size, the bar and that handler.
	 */
	public static void showDownloadProgress(final String downloadSize) {

		final ProgressDialog pd = new ProgressDialog(GameClient.midlet.activity);
		pd.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在下载更新");
		// downloadSize must hold a decimal length, which becomes the progress maximum; a non-number throws
		// NumberFormatException.
		int totalLen = Integer.parseInt(downloadSize);
		pd.setMax(totalLen);
		pd.setProgress(1);
		pd.show();

		final ProgressDialog pd2 = new ProgressDialog(GameClient.midlet.activity);
		pd2.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		pd2.setCanceledOnTouchOutside(false);
		pd2.setCancelable(false);
		pd2.setMessage("正在更新中...,请勿退出客户端...");
		ProgressHandler handler = new ProgressHandler(pd2);

		final TrafficMonitorThread download = new TrafficMonitorThread(downloadSize,
				pd, handler);

		download.start();

	}

	/**
	 * True only when some network reports the type name WIFI and is connected; a missing service
	 * or list gives false.
	 */
	public static boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) GameClient.midlet.activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] ni = cm.getAllNetworkInfo();
			if (ni != null) {
				for (NetworkInfo item : ni) {
					if (item.getTypeName().equals("WIFI") && item.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Sizes everything to MyActivity's screen with a scale of 1, so the matrix leaves the bitmap
	 * unscaled and touch positions need no conversion. The ARGB_8888 bitmap takes 4 bytes per
	 * pixel; for example, 480 by 800 takes 1,536,000 bytes.
	 */
	private void initCanvas() {
		int sw = MyActivity.screenWidth;
		int sh = MyActivity.screenHeight;
		scaleX = 1.0F;
		scaleY = 1.0F;
		screenWidth = sw;
		screenHeight = sh;
		Image.density = 160;
		debugInfo = MyActivity.screenWidth + "," + MyActivity.screenHeight
				+ "--- " + screenWidth + "," + screenHeight + "," + scaleY;
		System.out.println(debugInfo);
		paint = new Paint();
		paint.setColor(ColorHelper.toColor(0xFF000000));
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		bitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		bitmapCanvas = new Canvas(bitmap);
		canvas = new Canvas2(bitmapCanvas, screenWidth, screenHeight);
	}

	private boolean isMusicPlaying() {
		if (mediaPlayer == null)
			return false;
		return mediaPlayer.isPlaying();
	}

	private void prepareMusic() {
		// The type is fixed at 3, so music files are looked up with the .ogg extension.
		int audioType = 3;
		String musicExt = "";
		switch (audioType) {
		case 0:
		default:
			break;
		case 1:
			musicExt = ".mid";
			break;
		case 2:
			musicExt = ".mp3";
			break;
		case 3:
			musicExt = ".ogg";
			break;
		}
		try {
			mediaPlayer = new MediaPlayer();
			// For example, musicId 3 gives the asset path music/3.ogg.
			String musicPath = musicDir + musicId + musicExt;
			AssetFileDescriptor afd = GameClient.midlet.getContext().getAssets()
					.openFd(musicPath);
			// The descriptor's offset and length limit playback to that one asset inside the
			// package file.
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mediaPlayer.setLooping(true);
			afd.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final int toColor(int rgb) {
		return ColorHelper.toColor(rgb);
	}

	/**
	 * Music restarts only when nothing plays or the id changes, so setMusic(3) while track 3 plays
	 * does nothing. Otherwise the old player is released and a new one is built and started.
	 */
	public void setMusic(byte id) {
		if (!isMusicPlaying() || musicId != id) {
			musicId = id;
			stopMusic();
			prepareMusic();
			playMusic();
		}
	}

	public void attach(GameClient game) {
		MyActivity.getInstance().setContentView(this);
	}

	public void setScreen(ScreenState screen) {
		if (screen.equals(GameClient.instance)) {
			// Entering the Game screen clears isFormOpen.
			GameClient.isFormOpen = false;
		}
		ScreenManager.forView(this).setState(screen);
	}

	/**
	 * Any failure, such as no app able to open the link, is printed and ignored.
	 */
	public void openUrl(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			GameClient.midlet.activity.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	GameClient game;
	private SurfaceHolder holder = null;
	private Canvas lockedCanvas = null;
	public MyActivity activity = null;

	/**
	 * Focus in touch mode lets the view receive key events, and keep-screen-on holds the display
	 * awake while the view is shown.
	 */
	public GameView(Context context, MyActivity activity) {
		super(context);
		this.activity = activity;
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setKeepScreenOn(true);

		if (offscreen) {
			initCanvas();
		} else {
			screenWidth = MyActivity.screenWidth;
			screenHeight = MyActivity.screenHeight;
		}
		game = new GameClient(this);
		startGameThread();
		checkUpdate(this.activity);
	}

	/**
	 * A Thread can be started only once, so a second call on the same thread throws
	 * IllegalThreadStateException.
	 */
	public final void startGameThread() {
		GameClient.gameThread.start();
	}

	/**
	 * Unlike openUrl, this uses this view's activity and lets a failure reach the caller.
	 */
	public void openUrlDirect(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(it);
	}

	public AssetManager getAssetManager() {
		return this.getContext().getResources().getAssets();
	}

	public InputStream openAsset(String path) throws IOException {
		// A null path, or one shorter than 2 characters, returns null instead of throwing; for
		// example "/a/map1" opens a/map1.
		if (path == null || path.length() < 2)
			return null;
		// J2ME-style resource paths start with '/'; asset paths do not.
		if (path.startsWith("/"))
			path = path.substring(1);
		return getAssetManager().open(path);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * A new game thread is made only when none is held; an existing one is not restarted.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (GameClient.gameThread == null) {
			GameClient.gameThread = new Thread(game);
			startGameThread();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Locking and posting share the holder's lock, so only one thread draws a frame at a time.
	 * lockCanvas returns null when the surface is not ready, and the frame is then skipped. canvas
	 * is built here only if initCanvas did not make one.
	 */
	public void drawFrame() {

		synchronized (holder) {
			lockedCanvas = holder.lockCanvas();
			if (lockedCanvas != null) {
				if (canvas == null) {
					canvas = new Canvas2((offscreen ? bitmapCanvas
							: lockedCanvas), screenWidth, screenHeight);
				}
				game.render(canvas);
				if (offscreen) {
					// The game drew into the bitmap, so this copy through the matrix is what puts
					// the frame on the surface.
					lockedCanvas.drawBitmap(bitmap, matrix, paint);
				}
				holder.unlockCanvasAndPost(lockedCanvas);
			}
		}
	}

	/**
	 * Returns versionName with versionCode in brackets, such as 1.5(12); any lookup failure leaves
	 * the fallback 2.00.
	 */
	public String getVersionName() {
		String version = "2.00";
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
			version = info.versionName + "("
					+ activity.getPackageManager().getPackageInfo(
							activity.getPackageName(), 0).versionCode + ")";
		} catch (Exception e) {
		}
		return version;
	}

	public boolean isCurrentFocus() {
		return activity.getCurrentFocus() == this;
	}

	public void reserved() {
	}

	// Runs a command of the game on its own thread, as the key it stands for.
	public void perform(int action) {
		game.postEvent(action);
	}

	/**
	 * Releasing and clearing the player makes later stop, play and pause calls do nothing until
	 * prepareMusic builds a new one.
	 */
	public void stopMusic() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * prepare runs synchronously on the calling thread before start; errors are printed and the
	 * music stays silent.
	 */
	public void playMusic() {
		if (mediaPlayer == null || isMusicPlaying()) {
			return;
		}
		try {
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This stops rather than pauses, so playMusic must prepare the player again before it plays.
	 */
	public void pauseMusic() {
		if (mediaPlayer == null || !isMusicPlaying()) {
			return;
		}
		mediaPlayer.stop();
	}

	/**
	 * The game sees every key before the default handling, whose result is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		game.keyDown(keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		game.keyUp(keyCode);
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Positions are divided by the scale and rounded, so with scale 1 an x of 120.6 gives 121.
	 * Press, drag and release go to the game; other actions are ignored, yet every event is
	 * reported as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("eventX=" + event.getX() + ", eventY="
				+ event.getY());
		mouseX = (int) event.getX();
		mouseY = (int) event.getY();
		int realX = Math.round(event.getX() / scaleX);
		int realY = Math.round(event.getY() / scaleY);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			game.onPointerPress(realX, realY);
			lastTouchX = realX;
			lastTouchY = realY;
			break;
		case MotionEvent.ACTION_MOVE:
			game.onPointerDrag(realX, realY);
			break;
		case MotionEvent.ACTION_UP:
			game.onPointerRelease(realX, realY);
			mouseX = 0;
			mouseY = 0;
			break;
		}
		return true;
	}
}
