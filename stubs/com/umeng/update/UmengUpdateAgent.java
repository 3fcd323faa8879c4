/*
 * Unlike the real Umeng service, which asks Umeng's servers, nothing here goes online before
 * startDownload. update() reads the setting and the package info on the calling thread and posts
 * only the answer to the main looper.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Stand-in for Umeng update (not the vendor's code): a small update service of its own. The
 * newest version comes from the properties file named by the system property umeng.update.file
 * (keys version, url, size, target_size, log), each key overridable by a system property
 * umeng.update.KEY. update(context) compares it with the app's versionName and answers the
 * listener on the main thread; startDownload fetches the url into the app's cache directory.
 */
public class UmengUpdateAgent {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setOnDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	public static void update(final Context context) {
		int status;
		UpdateResponse response = null;
		if (updateOnlyWifi && !isWifi(context)) {
			status = 2;
		} else {
			try {
				Properties newest = readSetting();
				response = new UpdateResponse();
				response.version = newest.getProperty("version");
				response.path = newest.getProperty("url");
				response.size = newest.getProperty("size", "0");
				response.target_size = newest.getProperty("target_size", response.size);
				response.updateLog = newest.getProperty("log", "");
				String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				// With no setting file and no overriding properties, version stays null, so the
				// answer is status 1, not 3. compareVersions splits on non-digits, so 1.10 against
				// 1.9 compares 10 with 9 and counts as newer.
				response.hasUpdate = response.version != null && response.path != null
						&& compareVersions(response.version, current) > 0;
				status = response.hasUpdate ? 0 : 1;
			} catch (Exception e) {
				status = 3;
			}
		}
		final int answer = status;
		final UpdateResponse result = response;
		mainHandler.post(new Runnable() {
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(answer, result);
				}
				if (answer == 0 && updateAutoPopup) {
					showUpdateDialog(context, result);
				}
			}
		});
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		if (response == null || !response.hasUpdate) {
			return;
		}
		new AlertDialog.Builder(context).setTitle(response.version).setMessage(response.updateLog)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startDownload(context, response);
					}
				}).setNegativeButton("Cancel", null).show();
	}

	public static void startDownload(final Context context, final UpdateResponse response) {
		final File target = new File(context.getCacheDir(), "update-" + response.version + ".apk");
		new Thread("umeng-update-download") {
			public void run() {
				int result = 0;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(response.path).openConnection();
					try {
						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream in = connection.getInputStream();
							OutputStream out = new FileOutputStream(target);
							byte[] buffer = new byte[8192];
							for (int n; (n = in.read(buffer)) > 0;) {
								out.write(buffer, 0, n);
							}
							out.close();
							in.close();
							result = 1;
						}
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int end = result;
				mainHandler.post(new Runnable() {
					public void run() {
						if (downloadListener != null) {
							downloadListener.OnDownloadEnd(end);
						}
					}
				});
			}
		}.start();
	}

	private static Properties readSetting() throws Exception {
		Properties setting = new Properties();
		String file = System.getProperty("umeng.update.file");
		if (file != null) {
			InputStream in = new FileInputStream(file);
			try {
				setting.load(in);
			} finally {
				in.close();
			}
		}
		for (String key : new String[] { "version", "url", "size", "target_size", "log" }) {
			String value = System.getProperty("umeng.update." + key);
			if (value != null) {
				setting.setProperty(key, value);
			}
		}
		return setting;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+");
		String[] y = (b == null ? "" : b).split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].length() > 0 ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].length() > 0 ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
