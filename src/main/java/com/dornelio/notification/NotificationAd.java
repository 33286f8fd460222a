/*
 * Posts a status bar ad at most once per 24 hours, skipping packages already in its record, which
 * is kept as one Base64 JSON line on external storage. initNotificationAd stores the context and,
 * off the main thread, asks Command for advertisers when the record allows it, passing the shared
 * list and handler with message 1. That message picks an uninstalled, not yet notified advertiser.
 * It then either shows the ad at once or starts its icon download, after which message 4097
 * re-checks and shows it. popupNotification posts the notification, updates the record and reports
 * the impression.
 */
package com.dornelio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.dornelio.DorneLio;
import com.dornelio.R;
import com.dornelio.command.Command;
import com.dornelio.model.PayAdvertiser;
import com.dornelio.util.Base64;
import com.dornelio.util.IOUtil;
import com.dornelio.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAd {
	private static final int SHOW_NOTIFICATION = 1;
	
	/**
	 * 24 hours in ms, measured from the time saved in the record.
	 */
	private static final long NOTIFICATION_GAP = 86400000;
	/**
	 * Key for the last show time. It sits in the same JSON object as the package names, each of
	 * which maps to the notification id it was shown with.
	 */
	private static final String NOTIFY_TIME = "notify.time";
	/**
	 * The record lives in this file under NOTIFY_DIRECTORY on external storage, as a single Base64
	 * line of JSON.
	 */
	private static final String NOTIFY_FILE = "rndata";
	private static final String NOTIFY_DIRECTORY = "droidhen";
	
	/**
	 * Set by initNotificationAd, which must run first because the handler and popupNotification
	 * use it.
	 */
	private static Context context;
	private static List<PayAdvertiser> payAdvertisers = new ArrayList<PayAdvertiser>();
	private static PayAdvertiser payAdvertiser;
	private static Bitmap bitmap;
	
	private static List<String> fromPackages = new ArrayList<String>();
	private static List<String> toPackages = new ArrayList<String>();
	
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_NOTIFICATION: {
				// Conditions are checked again here because the record may have changed since
				// showNotification requested the list.
				JSONObject jsonObject = retriveJSONObject();
				if (isEnoughTimePast(jsonObject)) {
					List<String> allPackageNames = Util.getInstalledPackageNames(context);
					// The first advertiser in list order that passes both checks is taken.
					for (PayAdvertiser paAdvertiser : payAdvertisers) {
						/**
						 * 为保证Notification的良好用户体验，当前Notification不显示以下两种广告信息：<br>
						 * <ul>
						 * <li>目标应用已安装</li>
						 * <li>该目标已推送过</li>
						 */
						if (!allPackageNames.contains(paAdvertiser.getPackageName()) && isNeedNotify(paAdvertiser.getPackageName(), jsonObject)) {
							payAdvertiser = paAdvertiser;
							break;
						}
					}
					if (payAdvertiser != null) {
						if (payAdvertiser.getAppIcon().isIconDownload()) {
							popupNotification(payAdvertiser);
						} else {
							// The handler is given to the download; message 4097 below re-checks
							// the record and install state before showing.
							payAdvertiser.getAppIcon().downloadIcon(handler);
						}
					}
				}
				break;
			}
			case 4097: {
				JSONObject jsonObject = retriveJSONObject();
				// The same checks run again because the gap or the install state can change while
				// the icon downloads.
				if (isEnoughTimePast(jsonObject) && payAdvertiser != null) {
					String pkgName = payAdvertiser.getPackageName();
					if (isNeedNotify(pkgName, jsonObject) && !Util.isTargetAppInstalled(pkgName)) {
						popupNotification(payAdvertiser);
					}
				}
				break;
			}
			}
		}
	};
	
	public static void initNotificationAd() {
		// The context is captured before the thread starts, since both handler paths rely on it.
		context = DorneLio.getContext();
		
		new Thread(new Runnable() {
            public void run() {
            	showNotification();
			}
        }).start();
	}
	
	private static void showNotification() {
		// Skipped entirely without mounted external storage, because the record lives there.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			JSONObject jsonObject = retriveJSONObject();
			if (isEnoughTimePast(jsonObject)) {
				Command.getNotificationAd(SHOW_NOTIFICATION, payAdvertisers, handler);
			}
		}
	}
	
	public static void popupNotification(PayAdvertiser payAdvertiser) {
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = new Notification();
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.r_statusbar);
		view.setTextViewText(R.id.title, payAdvertiser.getAppName());
		view.setTextViewText(R.id.description, payAdvertiser.getDescription());
		bitmap = payAdvertiser.getAppIcon().getBitmapFromFile();
		view.setImageViewBitmap(R.id.icon, bitmap);
		// The notification is removed once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentView = view;
		notification.icon = R.drawable.r_icon;
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payAdvertiser.getAppUrl()));
		// Tapping opens the advertiser's URL in whatever app handles ACTION_VIEW.
		notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		// The fixed id 1 means a newer ad replaces any earlier one still in the status bar.
		notificationManager.notify(SHOW_NOTIFICATION, notification);
		
		// 保存该状态条当天已推送，以避免一天内重复推送
		saveNotify(payAdvertiser.getPackageName(), SHOW_NOTIFICATION);
		
		// 向平台报告显示广告
		fromPackages.add(context.getPackageName());
		// One pair per report. The lists are cleared even when reporting throws, since both
		// exceptions are caught.
		toPackages.add(payAdvertiser.getPackageName());
		try {
			Command.shownAd(fromPackages, toPackages, Command.AdType.NOTIFICATION);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fromPackages.clear();
		toPackages.clear();
	}
	
	private static void saveNotify(String packageName, int notifyId) {
		JSONObject jsonObject = retriveJSONObject();
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}
		// optInt gives 0 for an absent key, so a first show with id 1 writes. A package already
		// stored with 1 writes nothing, not even a new time.
		int existingNotifyId = jsonObject.optInt(packageName);
		if (notifyId > existingNotifyId) {
			try {
				jsonObject.put(packageName, notifyId);
				jsonObject.put(NOTIFY_TIME, System.currentTimeMillis());
				// Any failure while writing is only printed; by this point the notification has
				// already been posted.
				save(jsonObject);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private static boolean isEnoughTimePast(JSONObject jsonObject) {
		boolean result = true;

		if (jsonObject != null) {
			// A missing time reads as 0, which counts as long past. For example, shown at T and
			// checked at T plus 23 h gives 82800000 ms, which is not above the gap, so the result
			// is false.
			long notifyTime = jsonObject.optLong(NOTIFY_TIME);
			long currentTime = System.currentTimeMillis();
			if ((currentTime - notifyTime) > NOTIFICATION_GAP) {
				result = true;
			} else {
				result = false;
			}
		} 

		return result;
	}
	
	private static boolean isNeedNotify(String packageName, JSONObject jsonObject) {
		boolean result = true;

		if (jsonObject != null) {
			// Any nonzero id means the package was already notified; an absent key gives 0.
			int notifyId = jsonObject.optInt(packageName);
			if (notifyId != 0) {
				result = false;
			}
		}

		return result;
	}
	
	private static byte[] getBytes(String passport) {
		byte[] source;
		
		try {
			// Tries UTF-8 first and falls back to the platform default charset.
			source = passport.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			source = passport.getBytes();
		}
		
		return source;
	}
	
	private static void save(JSONObject jsonObject) {
		BufferedWriter bw = null;
		
		try {
			byte[] source = getBytes(jsonObject.toString());
			String destination = Base64.encode(source);
			
			File extFile = Environment.getExternalStorageDirectory();
			if (extFile != null) {
				StringBuilder stringBuilder = new StringBuilder(extFile.getAbsolutePath());
				stringBuilder.append("/").append(NOTIFY_DIRECTORY);
				File directory = new File(stringBuilder.toString());
				if (directory.exists() || directory.mkdirs()) {
					if (directory.exists()) {
						stringBuilder.append("/").append(NOTIFY_FILE);
						File toLinkFile = new File(stringBuilder.toString());
						if (! toLinkFile.exists()) {
							toLinkFile.createNewFile();
						}
						// FileWriter without append overwrites the file, so it only ever holds the
						// latest record.
						bw = new BufferedWriter(new FileWriter(toLinkFile));
						bw.write(destination);
						bw.newLine();
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			IOUtil.closeQuiet(bw);
		}
	}
	
	private static JSONObject retriveJSONObject() {
		JSONObject jsonObject = null;

		File extFile = Environment.getExternalStorageDirectory();
		if (extFile != null) {
			StringBuilder stringBuilder = new StringBuilder(extFile.getAbsolutePath());
			stringBuilder.append("/").append(NOTIFY_DIRECTORY).append("/").append(NOTIFY_FILE);
			File toLinkFile = new File(stringBuilder.toString());
			if (toLinkFile.exists()) {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(toLinkFile));
					// Only the first line is read, matching the single line that save writes. A
					// missing file or any failure returns null, which callers treat as having no
					// record.
					String line = br.readLine();
					String notifyStr = new String(Base64.decode(line));
					jsonObject = new JSONObject(notifyStr);
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					IOUtil.closeQuiet(br);
				}
			}
		}
		
		return jsonObject;
	}
}
