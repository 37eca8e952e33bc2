/*
 * Builds and posts the app's status-bar notifications and offers a few helpers launched from them.
 * A lazily created singleton holds the application context and a NotificationManagerCompat. Each
 * notification kind uses its own fixed id, so posting again replaces only that kind and the
 * matching cancel method removes it. The boost and CPU pushes are throttled against click times
 * stored in PrefsManager. Buttons on the home notification post broadcasts such as
 * "notification_calculator", and openCalculator tries package launches before an action intent. A
 * background scan saves user-installed package names, minus excluded ones, as a comma-separated
 * preference.
 */
package com.dormero.cleaner.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dormero.cleaner.activity.BatteryActivity;
import com.dormero.cleaner.activity.MainActivity;
import com.dormero.cleaner.activity.MemoryBoostActivity;
import com.dormero.cleaner.activity.NotificationManagerActivity;
import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.bean.OptimizerConfig;
import com.dormero.cleaner.bean.OptionItem;
import com.dormero.cleaner.bean.UpdateInfo;
import com.dormero.cleaner.net.NetworkStatus;
import com.dormero.cleaner.service.BackService;
import com.dormero.cleaner.service.NotificationMonitorService;
import com.dormero.cleaner.util.BitmapUtil;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.PrefsManager;
import com.dormero.cleaner.util.ThreadManager;
import com.rushos.booster.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {
	/**
	 * Three hours, which is 10,800,000 milliseconds; showBoostNotification and showCpuNotification
	 * compare elapsed time since the stored click time against it.
	 */
	private final long notifyIntervalMillis = 3 * 60 * 60 * 1000;
	private final long reminderIntervalMillis = 3 * 60 * 60 * 1000;

	/**
	 * Each notification kind has a distinct id, so posting one kind never replaces another.
	 */
	private final int homeNotificationId = 16;
	private final int boostNotificationId = 32;
	private final int progressNotificationId = 48;
	private final int spareNotificationId = 64;
	private final int cpuNotificationId = 80;
	private final int monitorNotificationId = 96;
	private final int batteryNotificationId = 112;

	/**
	 * Created on first use; the context passed to the first getInstance call determines the stored
	 * application context, and later contexts are ignored.
	 */
	private static NotificationHelper instance = null;

	private Context appContext = null;
	private Notification progressNotification;
	/**
	 * Passed to setWhen on the cached progress notification, so its timestamp stays constant
	 * across progress updates.
	 */
	final long fixedTimeStamp = 1234567890;

	public NotificationManagerCompat notificationManager = null;

	private NotificationHelper(Context context) {
		// Only the application context is kept, so the singleton does not hold on to an activity.
		appContext = context.getApplicationContext();
		notificationManager = NotificationManagerCompat.from(appContext);
	}

	public static NotificationHelper getInstance(Context context) {
		if(instance == null) {
			instance = new NotificationHelper(context);
		}
		return instance;
	}

	//通知监听的弹出
	public void showMonitorNotifications() {
		// Nothing is posted when the monitored list is null or empty.
		if(NotificationMonitorService.notificationList != null
				&& NotificationMonitorService.notificationList.size() != 0){
			Intent intent = new Intent(appContext, NotificationManagerActivity.class);
			intent.putExtra("canbackhome", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 120, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.c7);
			// Up to three icon slots are used: the second shows from two entries and the third
			// from three, and unused slots are hidden.
			rv.setViewVisibility(R.id.iq, NotificationMonitorService.notificationList.size()>=2?View.VISIBLE:View.GONE);
			rv.setViewVisibility(R.id.ir, NotificationMonitorService.notificationList.size()>=3?View.VISIBLE:View.GONE);

			if(NotificationMonitorService.notificationList.size() >= 1){
				setAppIcon(rv, NotificationMonitorService.notificationList.get(0).getPkg(), R.id.ip);
			}
			if(NotificationMonitorService.notificationList.size() >= 2){
				setAppIcon(rv, NotificationMonitorService.notificationList.get(1).getPkg(), R.id.iq);
			}
			if(NotificationMonitorService.notificationList.size() >= 3){
				setAppIcon(rv, NotificationMonitorService.notificationList.get(2).getPkg(), R.id.ir);
			}
			// The entry count is formatted into the title string, and the red span starts at the
			// first place that count text appears. For example, with five entries, the text from
			// "5" to the end is red and the rest is black.
			String count = String.valueOf(NotificationMonitorService.notificationList.size());
			String str = appContext.getString(R.string.d5, count);
			SpannableString ss = new SpannableString(str);
			ss.setSpan(new ForegroundColorSpan(Color.BLACK),
					0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.RED),
					str.indexOf(count), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			rv.setTextViewText(com.facebook.ads.R.id.title, ss);

			// Ongoing, so the user cannot swipe it away; it is removed only through
			// cancelMonitorNotification or another cancel on its id.
			Notification notification = new NotificationCompat.Builder(appContext)
					.setSmallIcon(R.drawable.e0) //图标
					.setCustomBigContentView(rv)
					.setContent(rv)
					.setContentIntent(pendingIntent)
					.setOngoing(true)
					.build();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification.priority = Notification.PRIORITY_HIGH;
			}

			notificationManager.notify(monitorNotificationId, notification);
		}
	}
	/**
	 * Loads the app icon for the package and scales it to a 50 by 50 bitmap for the given image
	 * slot.
	 */
	private void setAppIcon(RemoteViews rv, String pkn, int id){
		Bitmap rBitmap;
		try {
			PackageInfo pi = appContext.getPackageManager().getPackageInfo(pkn, PackageManager.GET_UNINSTALLED_PACKAGES);
			Drawable icon = pi.applicationInfo.loadIcon(appContext.getPackageManager());
			if (icon != null) {
				rBitmap = BitmapUtil.drawableToBitmap(icon, 50, 50);
			}else{
				rBitmap = BitmapUtil.drawableToBitmap(appContext.getPackageManager().getDefaultActivityIcon(), 50, 50);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An unknown package or a null icon both fall back to the system default activity
			// icon.
			rBitmap = BitmapUtil.drawableToBitmap(appContext.getPackageManager().getDefaultActivityIcon(), 50, 50);
		}
		rv.setImageViewBitmap(id, rBitmap);
	}
	public void cancelMonitorNotification(){
		notificationManager.cancel(monitorNotificationId);
	}
	/**
	 * 首页通知
	 */
	public void showHomeNotification() {
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RemoteViews rv;
		// Theme value 1 selects one layout; every other value selects the second.
		int notiStyle = PrefsManager.getInstance(appContext).getNotificationTheme();
		if(notiStyle == 1) {
			rv = new RemoteViews(appContext.getPackageName(), R.layout.cg);
		} else{
			rv = new RemoteViews(appContext.getPackageName(), R.layout.ch);
		}
		bindHomeViews(rv);

		Notification notification = new NotificationCompat.Builder(appContext)
				.setSmallIcon(R.drawable.e4) //图标
				.setCustomBigContentView(rv).setContent(rv)
				.setOngoing(true)
				.build();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification.priority = Integer.MAX_VALUE;
		}

		// The shared BackService flag is set true here and cleared in cancelHomeNotification, so
		// it reflects whether this notification was last shown or cancelled.
		BackService.isStarted = true;
		notificationManager.notify(homeNotificationId, notification);
	}
	/**
	 * Fills the home RemoteViews with labels, wifi and ringer state, CPU temperature and memory
	 * use, and wires each button to its own PendingIntent.
	 */
	private void bindHomeViews(RemoteViews rv) {
		rv.setTextViewText(com.facebook.ads.R.id.home, appContext.getString(R.string.c0));
		rv.setTextViewText(R.id.jg, appContext.getString(R.string.bt));
		rv.setTextViewText(R.id.jk, appContext.getString(R.string.bw));
		rv.setTextViewText(R.id.jm, appContext.getString(R.string.bu));
		boolean isWifiEnabled = NetworkStatus.getInstance().isWifiEnabled(appContext);
		if(isWifiEnabled) {
			rv.setImageViewResource(R.id.jr, R.drawable.e8);
		}else{
			rv.setImageViewResource(R.id.jr, R.drawable.e7);
		}

		AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		// The silent-ringer icon and label are used only when the ringer mode is silent; a missing
		// AudioManager falls through to the other state.
		if(audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			rv.setImageViewResource(R.id.jo, R.drawable.e2);
			rv.setTextViewText(R.id.jp, appContext.getString(R.string.c5));
		} else {
			rv.setImageViewResource(R.id.jo, R.drawable.e3);
			rv.setTextViewText(R.id.jp, appContext.getString(R.string.c6));
		}

		int temp = DisplayUtils.getCpuTemperature(appContext);
		// Type 0 shows the reading with one unit suffix; any other type shows it with the second
		// suffix.
		if(PrefsManager.getInstance(appContext).getCpuTempType() == 0) {
			String formatText = temp + appContext.getString(R.string.db);
			rv.setTextViewText(R.id.jj, formatText);
		}else {
			String formatText = temp + appContext.getString(R.string.dc);
			rv.setTextViewText(R.id.jj, formatText);
			// After the text is set, the Fahrenheit-to-Celsius formula is applied only for picking
			// the icon. For example, 100 becomes (100 - 32) / 1.8 = 37.7, truncated to 37, which
			// selects the middle icon.
			temp = (int) ((temp - 32) / 1.8F);
		}

		// Three bands: 25 or below, 26 to 49, and 50 or above.
		if(temp <= 25) {
			rv.setImageViewResource(R.id.ji, R.drawable.dj);
		} else if(temp > 25 && temp < 50) {
			rv.setImageViewResource(R.id.ji, R.drawable.dk);
		} else {
			rv.setImageViewResource(R.id.ji, R.drawable.dl);
		}

		Intent intent = new Intent(appContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("notification_click_event_action", "BtnNotificationHome");
		// Each PendingIntent uses its own request code (10 to 60), so FLAG_UPDATE_CURRENT updates
		// only the matching one.
		PendingIntent appIntent = PendingIntent.getActivity(appContext, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.jc, appIntent);

		Intent cpuIntent = new Intent(appContext, MemoryBoostActivity.class);
		cpuIntent.putExtra("notification_cpu_click", true);
		cpuIntent.putExtra("notification_click_event_action", "BtnNotificationCpu");
		rv.setOnClickPendingIntent(R.id.jh, PendingIntent.getActivity(appContext, 20, cpuIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		Intent boostIntent = new Intent(appContext, MemoryBoostActivity.class);
		boostIntent.putExtra("notification_from_click", true);
		boostIntent.putExtra("notification_click_event_action", "BtnNotificationBoost");
		rv.setOnClickPendingIntent(R.id.jd, PendingIntent.getActivity(appContext, 30, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		// These three buttons post broadcasts rather than open activities; the matching receivers
		// handle the calculator, wifi and ringer actions.
		rv.setOnClickPendingIntent(R.id.jl, PendingIntent.getBroadcast(appContext, 40, new Intent("notification_calculator"), PendingIntent.FLAG_UPDATE_CURRENT));
		rv.setOnClickPendingIntent(R.id.jq, PendingIntent.getBroadcast(appContext, 50, new Intent("notification_wifi"), PendingIntent.FLAG_UPDATE_CURRENT));
		rv.setOnClickPendingIntent(R.id.jn, PendingIntent.getBroadcast(appContext, 60, new Intent("notification_set_ringer"), PendingIntent.FLAG_UPDATE_CURRENT));

		long total = DisplayUtils.getTotalMemory(appContext);
		long available = DisplayUtils.getAvailableMemory(appContext);
		// The arithmetic is done in longs before conversion, so the percent is always a whole
		// number. For example, total 4000 and available 1000 give 3000 * 100 / 4000 = 75. A total
		// of zero makes the long division throw ArithmeticException.
		float percent = (total - available) * 100 / total;
		rv.setTextViewText(R.id.jf, (int)percent + "%");
		// Since the percent is whole, the bands 0-16, 17-33, 34-50, 51-67 and 68-84 leave no gaps.
		// Anything above 84, or a negative value, takes the last icon.
		if(percent >= 0 && percent <= 16) {
			rv.setImageViewResource(R.id.je, R.drawable.dm);
		}else if(percent >= 17 && percent <= 33) {
			rv.setImageViewResource(R.id.je, R.drawable.dn);
		}else if(percent >= 34 && percent <= 50) {
			rv.setImageViewResource(R.id.je, 2130837710);
		}else if(percent >= 51 && percent <= 67) {
			rv.setImageViewResource(R.id.je, R.drawable.dp);
		}else if(percent >= 68 && percent <= 84) {
			rv.setImageViewResource(R.id.je, R.drawable.dq);
		}else{
			rv.setImageViewResource(R.id.je, R.drawable.dr);
		}
	}
	public void cancelHomeNotification() {
		BackService.isStarted = false;
		notificationManager.cancel(homeNotificationId);
	}

	public void showBatteryNotification(int level) {
		Intent intent = new Intent(appContext, BatteryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("notification_from_click", true);
		// FLAG_ONE_SHOT lets this PendingIntent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 120, intent,
				PendingIntent.FLAG_ONE_SHOT);

		RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.ai);
		String sLevel = String.valueOf(level) + "%";
		String str = String.format(appContext.getString(R.string.bs),sLevel);
		SpannableString ss = new SpannableString(str);
		// The text is split at an ASCII comma, a full-width comma, an ideographic comma or a
		// period. The red span starts where the second piece first occurs. With no such separator,
		// index 0 is used and the whole text is red.
		String[] split = str.split(",|，|、|\\.");
		int indexOfSecond = 0;
		if(split.length >= 2){
			indexOfSecond = str.indexOf(split[1]);
		}else{
			indexOfSecond = 0;
		}
		ss.setSpan(new ForegroundColorSpan(Color.BLACK),
				0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.rgb(217, 22, 22)),
				indexOfSecond, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rv.setTextViewText(R.id.f6, ss);
		rv.setTextViewText(R.id.f5, appContext.getString(R.string.br));

		Notification notification = new NotificationCompat.Builder(appContext)
				.setSmallIcon(R.drawable.ds) //图标
				.setTicker(str)
				.setCustomBigContentView(rv).setContent(rv)
				.setContentIntent(pendingIntent)
				.build();
		// Assigning flags replaces whatever the builder set, leaving only auto-cancel, so a tap
		// clears the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = pendingIntent;

		EventTracker.getInstance(appContext).trackNone("NotificationBatteryPush");
		notificationManager.notify(batteryNotificationId, notification);
	}

	/**
	 * 推送提醒手机加速的通知
	 */
	public void showBoostNotification(int memPercent) {
		// Returns without posting if fewer than three hours have passed since the stored memory
		// click time.
		long lastNotifyBoostTime = PrefsManager.getInstance(appContext).getMemoryClickTime();
		if(System.currentTimeMillis() - lastNotifyBoostTime < notifyIntervalMillis) {
			return;
		}
		Intent intent = new Intent(appContext, MemoryBoostActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("memory_notification_click", true);
		intent.putExtra("notification_from_click", true);
		intent.putExtra("notification_click_event_action", "BtnNotificationReceiveClick");
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 110, intent, PendingIntent.FLAG_ONE_SHOT);

		RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.aj);
		String sMemPer = String.valueOf(memPercent) + "%";
		String str = String.format(appContext.getString(R.string.ad), sMemPer);
		SpannableString ss = new SpannableString(str);
		ss.setSpan(new ForegroundColorSpan(Color.BLACK),
				0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Red covers only the first sMemPer.length() characters. For example, with "85%" the first
		// three characters of the formatted text are red, whether or not the percentage sits
		// there.
		ss.setSpan(new ForegroundColorSpan(Color.rgb(217, 22, 22)),
				0, sMemPer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rv.setTextViewText(R.id.f7, ss);

		Notification notification = new NotificationCompat.Builder(appContext)
				.setSmallIcon(R.drawable.e1) //图标
				.setTicker(str)
				.setCustomBigContentView(rv).setContent(rv)
				.setContentIntent(pendingIntent)
				.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = pendingIntent;

		EventTracker.getInstance(appContext).trackNone("NotificationBoostPush");
		notificationManager.notify(boostNotificationId, notification);
	}

	public void showCpuNotification(int temp) {
		long lastNotifyCpuTime = PrefsManager.getInstance(appContext).getCpuClickTime();
		// Same three-hour throttle as the boost push, keyed on the stored CPU click time.
		if(System.currentTimeMillis() - lastNotifyCpuTime < notifyIntervalMillis) {//频繁唤起
			return;
		}
		Intent intent = new Intent(appContext, MemoryBoostActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("notification_cpu_click", true);
		intent.putExtra("cpu_notification_click", true);
		intent.putExtra("notification_click_event_action", "BtnNotificationCpuPushClick");
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 70, intent, PendingIntent.FLAG_ONE_SHOT);

		RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.ao);
		 String sTemp;
	        // The unit suffix follows the same temperature-type preference as the home
	        // notification, but the value is shown unconverted.
	        if (PrefsManager.getInstance(appContext).getCpuTempType() == 0) {
	            sTemp = String.valueOf(temp) + appContext.getString(R.string.db);
	        } else {
	            sTemp = String.valueOf(temp) + appContext.getString(R.string.dc);
	        }
		String str = String.format(appContext.getString(R.string.b2), sTemp);
		SpannableString ss = new SpannableString(str);
		ss.setSpan(new ForegroundColorSpan(Color.BLACK),
				0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Red runs from the first occurrence of the temperature text to the end of the string.
		ss.setSpan(new ForegroundColorSpan(Color.rgb(217, 22, 22)),
				str.indexOf(sTemp), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rv.setTextViewText(R.id.f7, ss);

		Notification notification = new NotificationCompat.Builder(appContext)
				.setSmallIcon(R.drawable.dy) //图标
				.setTicker(str)
				.setCustomBigContentView(rv).setContent(rv)
				.setContentIntent(pendingIntent)
				.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = pendingIntent;

		notificationManager.notify(cpuNotificationId, notification);
		EventTracker.getInstance(appContext).trackNone("NotificationCpuTempPush");
	}
	
	public void showUpdateNotification(UpdateInfo updateInfo) {
		// A tap sends the "pkgUpdate" broadcast rather than opening an activity.
		Intent intent = new Intent("pkgUpdate");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 90, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Falls back to this app's own version name when no update info or version name is given.
		String versionName = DisplayUtils.getVersionName(appContext);
		if(updateInfo != null && updateInfo.versionName != null) {
			versionName = updateInfo.versionName;
		}
		String text = String.format(appContext.getString(R.string.c9), versionName);
		
		Notification notification = new NotificationCompat.Builder(appContext)
				.setSmallIcon(R.drawable.e6) //图标
				.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.a))
				.setContentTitle(appContext.getString(R.string.c_))
				.setContentText(text)
				.setContentIntent(pendingIntent).build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		EventTracker.getInstance(appContext).trackNone("NotificationUpdatePush");
		notificationManager.notify(spareNotificationId, notification);
	}

	public void showProgressNotification(int progress) {
		// The first call builds and caches the base notification. Later calls keep that object and
		// swap in a fresh RemoteViews carrying the new progress.
		if(progressNotification == null) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
			builder.setSmallIcon(R.drawable.dz);
			builder.setWhen(fixedTimeStamp);
			Intent intent = new Intent(appContext, MainActivity.class);
			PendingIntent pd = PendingIntent.getActivity(appContext, 100, intent,
					PendingIntent.FLAG_ONE_SHOT);

			builder.setContentIntent(pd);
			progressNotification = builder.build();
			RemoteViews rm = new RemoteViews(appContext.getPackageName(), R.layout.c4);
			// The bar's maximum is 100, so progress is expected as a percentage.
			rm.setProgressBar(R.id.da, 100, progress, false);
			rm.setTextViewText(R.id.il, progress + "%");
			progressNotification.contentView = rm;
			progressNotification.flags = Notification.FLAG_AUTO_CANCEL;
		} else {
			RemoteViews rm = new RemoteViews(appContext.getPackageName(), R.layout.c4);
			rm.setProgressBar(R.id.da, 100, progress, false);
			rm.setTextViewText(R.id.il, progress + "%");
			progressNotification.contentView = rm;
			progressNotification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		// Reposting under the same id updates the shown notification in place.
		notificationManager.notify(progressNotificationId, progressNotification);
	}

	public void cancelProgressNotification() {
		notificationManager.cancel(progressNotificationId);
	}

	/*启动手机自带的计算机*/
	public void openCalculator(){
		ArrayList<String> pnames = new ArrayList<String>();
		// A package found by scanning installed apps is tried first, then each fixed entry in list
		// order.
		String specialPackage = findInstalledCalculator();
		if(!TextUtils.isEmpty(specialPackage)){
			pnames.add(specialPackage); //通过包名匹配
		}
		pnames.add("com.android.calculator2");
		pnames.add("com.android.calculator2.Calculator");
		pnames.add("com.pantech.app.calculator");
		pnames.add("com.pantech.app.calculator.SkyEngCalculator");
		pnames.add("com.pantech.app.calculator");
		pnames.add("com.pantech.app.calculator.SkyEngCalculator");
		pnames.add("com.htc.calculator");
		pnames.add("com.htc.calculator.Calculator");
		pnames.add("com.sec.android.app.popupcalculator");
		pnames.add("com.sec.android.app.popupcalculator.Calculator");
		pnames.add("com.android.calculator3");
		pnames.add("com.android.calculator3.Calculator");
		pnames.add("com.sec.android.app.calculator");
		pnames.add("com.sec.android.app.calculator.Calculator");
		pnames.add("com.android.calculator2.CalculatorActivity");
		pnames.add("com.meizu.flyme.calculator");
		pnames.add("cn.nubia.calculator2.preset");
		pnames.add("com.sec.android.app.popupcalculator");
		pnames.add("com.htc.calculator.widget");
		
		// Stops at the first name whose launch intent resolves and starts. Names without a launch
		// intent are skipped.
		for(String pname : pnames){
			boolean bSuccess = launchPackage(appContext, pname);
			if(bSuccess){
				return;
			}
		}
		// Runs only when every name in the list failed to launch.
		startCalculatorIntent(appContext);
	}
	/**
	 * Returns the first installed package whose name contains "calculator", in the order the
	 * package manager lists them, or null if none match.
	 */
	private String findInstalledCalculator(){
		List<PackageInfo> packs = appContext.getPackageManager().getInstalledPackages(0);
		if(packs != null){
			for(PackageInfo p : packs){
				String packageName = p.packageName;
				if(packageName.contains("calculator")){
					return packageName;
				}
			}
		}
		return null;
	}
	/**
	 * Tries a calculator action intent; if no activity handles it, collapses the status bar and
	 * shows a toast instead.
	 */
	private void startCalculatorIntent(Context context){
		try {
			Intent intent = new Intent("android.intent.action.Calculator");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			NotificationHelper.collapseStatusBar(context);
			Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.da), Toast.LENGTH_SHORT)
			.show();
		}
	}
	/**
	 * Returns true only when a launch intent exists and startActivity does not throw.
	 */
	private boolean launchPackage(Context context, String packageName){
		boolean bSuccess = false;
		PackageManager pm = context.getPackageManager();
		Intent pack = pm.getLaunchIntentForPackage(packageName);
		if (pack != null) {
			pack.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The status bar is collapsed before the start attempt, even if the start then fails.
			NotificationHelper.collapseStatusBar(context);
			try {
				context.startActivity(pack);
				bSuccess = true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} 
		}
		return bSuccess;
	}
	/**
	 * Collapses the notification shade by calling a hidden method of the "statusbar" service
	 * through reflection. Any failure is printed and ignored.
	 */
	public static void collapseStatusBar(Context context) {
		try {

			Object statusBarService = context.getSystemService("statusbar");
			Method collapse;
			// The method name depends on the platform level: "collapse" up to JELLY_BEAN,
			// "collapsePanels" after.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				collapse = statusBarService.getClass().getMethod("collapse");
			} else {
				collapse = statusBarService.getClass().getMethod("collapsePanels");
			}
			collapse.invoke(statusBarService);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void startAppScanIfNeeded(){
		String backList = PrefsManager.getInstance(appContext).getQuietNotificationsBackList();
		// The scan runs only while the stored list is null or empty. Because an empty scan result
		// is saved as an empty string, the next call scans again.
		if(backList == null || backList.length() == 0) {
			AppScanTask task = new AppScanTask();
			task.executeOnExecutor(ThreadManager.getInstance().getCachedExecutor());
		}
	}

	/**
	 * Scans installed packages on the cached executor, then stores the result from onPostExecute
	 * on the main thread.
	 */
	class AppScanTask extends AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			return scanInstalledApps(params);
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			saveScanResult(result);
		}

		protected ArrayList<String> scanInstalledApps(Void... params) {
			ArrayList<String> packageNameList = new ArrayList<String>();
			PackageManager pm = appContext.getPackageManager();
			List<PackageInfo> pinfos = pm.getInstalledPackages(0);
			List<String> excludedPackages = getExcludedPackages();
			for(int i = 0; i < pinfos.size(); i++) {
				PackageInfo pinfo = pinfos.get(i);

				// A package counts as a user app unless it carries the system flag without the
				// updated-system-app flag, so updated system apps are included.
				boolean isUserApp = true;
				if((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0
						&& (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
					isUserApp = false;//系统附带的app
				}
				String pkgName = pinfo.packageName;
				if(isUserApp) {
					String appLabel = pm.getApplicationLabel(pinfo.applicationInfo).toString();
					OptionItem optionItem = new OptionItem();
					optionItem.key = appLabel;
					optionItem.value = pkgName;
					optionItem.enabled = true;

					// Packages returned by getExcludedPackages are left out of the result.
					if(! excludedPackages.contains(pkgName)) {//不是排除列表中的应用
						packageNameList.add(pkgName);
					}
				} 
			}
			return packageNameList;
		}

		protected void saveScanResult(ArrayList<String> packageNameList) {
			super.onPostExecute(packageNameList);
			// param1,param2,param3,
			StringBuffer sb = new StringBuffer();
			// Each name gets a trailing comma. For example, two packages are stored as "a.b,c.d,",
			// and a null list stores an empty string.
			for(int i = 0; packageNameList != null && i < packageNameList.size(); i++) {
				sb.append(packageNameList.get(i));
				sb.append(",");
			}
			PrefsManager.getInstance(appContext).setQuietNotificationsBackList(sb.toString());
		}
	}
	/**
	 *
	 * 返回排除不扫描的包名
	 */
	public List getExcludedPackages() {
		// Reloads the optimizer config on each call and returns its groups followed by its
		// nc1Packages, as one plain list.
		List<String> list = new ArrayList<String>();
		OptimizerConfig config = OptimizerConfig.getInstance();
		config.loadOptimizerConfig(appContext);
		list.addAll(config.groups);
		list.addAll(config.nc1Packages);
		return list;
	}
}
