/*
 * Finds which installed packages handle common roles (settings, dialer, mail, SMS, launcher, input
 * method, top task), launches or installs apps, and reads metadata from APK files that are not
 * installed. The settings, dialer and mail lookups query activities for an intent, take the first
 * match's package, and fall back to a fixed name when nothing resolves. getApkInfo loads an
 * archive's PackageInfo and builds a Resources over the APK through getApkResources to read its
 * icon and label. tryLaunchApp checks isPackageEnabled before asking for a launch intent.
 */
package com.dormero.cleaner.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dormero.cleaner.App;
import com.rushos.booster.R;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PackageUtil{

	/**
	 * Get default system settings app
	 * @return settings package, "com.android.settings" if none found
	 * */
	public static String getSettingsPackage(Context mContext){
		String packageName = "";
		Intent checkIntent = new Intent(Settings.ACTION_SETTINGS);
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity could pick.
        List<ResolveInfo> infos = mContext.getPackageManager().queryIntentActivities(checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if(infos!=null && infos.size()>0){
        	if(infos.get(0).activityInfo!=null){
        		// Only the first resolved activity is considered; an empty package name there
        		// leaves the fallback in effect.
        		if(infos.get(0).activityInfo.packageName.length()>0)
        			packageName = infos.get(0).activityInfo.packageName;
        	}
        }
		if(TextUtils.isEmpty(packageName)){
			packageName = "com.android.settings";
		}
        return packageName;
	}
	
	/**
	 * Uses the same first-match lookup as getSettingsPackage for an ACTION_CALL tel: intent, but
	 * falls back to "android".
	 */
	public static String getDialerPackage(Context mContext){
		String packageName = "";
		Intent checkIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100"));
		List<ResolveInfo> infos = mContext.getPackageManager().queryIntentActivities(checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if(infos!=null && infos.size()>0){
			if(infos.get(0).activityInfo!=null){
				if(infos.get(0).activityInfo.packageName.length()>0)
					packageName = infos.get(0).activityInfo.packageName;
			}
		}
		if(TextUtils.isEmpty(packageName)){
			packageName = "android";
		}
		return packageName;
	}
	
	/**
	 * Resolves an ACTION_SENDTO mailto: intent with the same first-match rule and "android"
	 * fallback.
	 */
	public static String getMailPackage(Context mContext){
		String packageName = "";
		Intent checkIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:user@mail.example"));
		List<ResolveInfo> infos = mContext.getPackageManager().queryIntentActivities(checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if(infos!=null && infos.size()>0){
			if(infos.get(0).activityInfo!=null){
				if(infos.get(0).activityInfo.packageName.length()>0)
					packageName = infos.get(0).activityInfo.packageName;
			}
		}
		if(TextUtils.isEmpty(packageName)){
			packageName = "android";
		}
		return packageName;
	}
	
	public static String getSmsPackage(Context mContext){
		// Tries Telephony.Sms.getDefaultSmsPackage on KitKat and later, then scans the smsto:
		// handlers; the scan can only fill packageName if the first step left it empty.
		String packageName = "";
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			try {
				Class<?> clazz = Class.forName("android.provider.Telephony$Sms");
				Method method = clazz.getMethod("getDefaultSmsPackage", Context.class);
				// Any reflection failure is printed and leaves packageName empty, so the intent
				// scan below decides.
				packageName = (String) method.invoke(null, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Intent checkIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", "", null));
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> infos = pm.queryIntentActivities(checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if(infos!=null && infos.size()>0){
			for(ResolveInfo info:infos){
				if(info!=null){
					List<ComponentName> list = new ArrayList<ComponentName>();
					// getPreferredActivities fills list with the components this package has
					// registered as preferred activities; the filter list passed in is not read
					// afterwards.
					pm.getPreferredActivities(new ArrayList<IntentFilter>(), list, info.activityInfo.packageName);
					// This applies only while packageName is still empty. The first handler with a
					// preferred activity set wins, and later ones cannot override it.
					if(list.size()>0 && TextUtils.isEmpty(packageName)){
						packageName = info.activityInfo.packageName;
					}
				}
			}
		}
		if(TextUtils.isEmpty(packageName)){
			packageName = "android";
		}
		return packageName;
	}

	/**
	 * Get default launcher package
	 * @param mPackMan
	 * @return launcher package, "android" if none found
	 */
	public static String getHomePackage(PackageManager mPackMan){
		String packageName = "";
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);  
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		/*get the default installed launcher*/
		ResolveInfo resolveInfo = mPackMan.resolveActivity(homeIntent, 0);
		if (resolveInfo != null && resolveInfo.activityInfo != null) {
			// When no default launcher is set, resolveActivity can return the system chooser,
			// whose package is "android"; only another package is taken.
			if (!resolveInfo.activityInfo.packageName.equals("android"))
				packageName = resolveInfo.activityInfo.packageName;
		}

		if(TextUtils.isEmpty(packageName)){
			packageName = "android";
		}
		return packageName;
	}
	
	/**
	 * Get default InputMethod Packages
	 * @return input method package, "android" if unknown
	 */
	public static String getInputMethodPackage(){
		String packageName = "android";
		// DEFAULT_INPUT_METHOD holds a flattened component name in "package/class" form, read
		// through the App instance's content resolver rather than a passed context.
		String imeStr = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		if (imeStr != null) {
            try {
                // unflattenFromString returns null for a string without '/', and the resulting
                // exception is caught, keeping "android".
                packageName = ComponentName.unflattenFromString(imeStr).getPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		return packageName;
	}


	/**
	 * Get the package of the top running task
	 * @return package name, "" on failure
	 */
	public static String getTopRunningPackage(Context mContext) {
		String packageName ="";

		try {
			ActivityManager activityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTasks = null;
			// Asks for at most one task, the most recent; on newer Android versions this may list
			// only the caller's own tasks.
			runningTasks = activityManager.getRunningTasks(1);
			if (runningTasks.size() > 0) {
				ActivityManager.RunningTaskInfo topTask = runningTasks.get(0)
						;
				// baseActivity is the task's root activity, so this is the package that started
				// the task. Any exception, including a null service, is logged and leaves "".
				packageName = topTask.baseActivity.getPackageName();
			}
		} catch (Exception e) {
			Log.w("PackageUtil", "getTopRunningApp", e);
		}

		return packageName;
	}
	
	public static boolean isPackageEnabled(Context context, String pkgName){
		// True only for an installed package whose application is enabled; an empty name,
		// NameNotFoundException or any other exception gives false.
		boolean enabled = false;
		try {
			if (!TextUtils.isEmpty(pkgName)) {
					PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName,0);
					if(pi!=null && pi.applicationInfo.enabled){
						enabled = true;
					}
			}
        } catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}
		return enabled;
	}
	
	/**
	 * Install App
	 * @param context
	 * @param url path of the apk file
	 */
	public static void installApk(Context context, String url) {
		try {
			File file = new File(url);
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// The APK MIME type makes the VIEW intent resolve to an installer; any failure, such
			// as no activity to handle it, is printed.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean launchApp(Context context, String packageName) {
		// Delegates with Toast.LENGTH_SHORT as the show time.
		return tryLaunchApp(context, packageName, Toast.LENGTH_SHORT);
	}
	
	/** 
	 * try to launch App
	 * @param context
	 * @param packageName
	 * @return true if the launch intent was started
	 */
	public static boolean tryLaunchApp(Context context, String packageName,
			int toastShowTime) {
		boolean launched = false;
		try {
			// A disabled or missing package never reaches getLaunchIntentForPackage; instead
			// R.string.z goes to App.getInstance().showToast and false is returned.
			if (isPackageEnabled(context, packageName)) {
				Intent lanuchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				// A package without a launcher activity gives a null intent and returns false with
				// no toast.
				if (lanuchIntent != null) {
					// NEW_TASK allows starting from any context; RESET_TASK_IF_NEEDED brings an
					// existing task of the app forward as if launched from the home screen.
					lanuchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					context.startActivity(lanuchIntent);
					launched = true;
				}
			} else {
				App.getInstance().showToast(R.string.z);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return launched;
	}

	/**
	 * Values read from an uninstalled APK by getApkInfo; fields not set stay null or 0.
	 */
	public static class ApkInfo {
		public Drawable icon;
		public String versionName;
		public int versionCode;
		public String packageName;
		public CharSequence label;
	}

	/**
	 * 未安装应用的安装信息
	 * @param mContext
	 * @param uri Uri.fromFile(file)
	 * @return ApkInfo
	 */
	public static ApkInfo getApkInfo(Context mContext, Uri uri) {
		ApkInfo apkInfo = null;
		try {
			String path = uri.getPath();
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo mPackageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			// Resources are built over the archive so the icon and label ids resolve against the
			// APK's own resource table.
			Resources resources = PackageUtil.getApkResources(mContext, path);
			// A path that does not parse as an APK gives null PackageInfo, and the method returns
			// null.
			if (mPackageInfo != null) {
				apkInfo = new ApkInfo();
				apkInfo.icon = resources.getDrawable(mPackageInfo.applicationInfo.icon);
				apkInfo.packageName = mPackageInfo.packageName;
				apkInfo.versionName = mPackageInfo.versionName;
				apkInfo.versionCode = mPackageInfo.versionCode;
				try {
					// labelRes is 0 when the label is a literal string, so getText throws and the
					// fallback asks PackageManager instead.
					apkInfo.label = (String) resources.getText(mPackageInfo.applicationInfo.labelRes);
				} catch (Exception el) {
					el.printStackTrace();
					try {
						// If this also fails, label stays null while the other fields are kept.
						apkInfo.label = packageManager.getApplicationLabel(mPackageInfo.applicationInfo);
					} catch (Exception le) {
						le.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return apkInfo;
	}
	
	
	public static Resources getApkResources(Context mContext, String nApkPath) {
		// Starts from the caller's own Resources, which are returned when the path is empty,
		// missing, or the reflective build fails.
		Resources res = mContext.getResources();
		try {
			if(TextUtils.isEmpty(nApkPath)){
			}else if (!new File(nApkPath).exists()) {
				
			} else {
				AssetManager am = null;
				Class<?>[] resArgs = new Class<?>[1];
				Object[] objArgs = new Object[1];
				Class<?> amc = Class.forName("android.content.res.AssetManager");
				Object amCon = amc.newInstance();
				//共享Res
				resArgs[0] = String.class;
				objArgs[0] = nApkPath;
				// addAssetPath is hidden, so it is found by reflection and invoked on a new
				// AssetManager to load the archive's resources.
				Method method = amc.getDeclaredMethod("addAssetPath", resArgs);
				method.invoke(amCon,objArgs);
				am = (AssetManager) amCon;
				Resources sres = mContext.getResources();
				Class<Resources> ps = Resources.class;
				Constructor<Resources> pc = ps.getConstructor(
						am.getClass(),sres.getDisplayMetrics().getClass(),
						sres.getConfiguration().getClass());
				// Uses this context's display metrics and configuration so density- and
				// locale-specific resources resolve for the current device.
				res=pc.newInstance(am,sres.getDisplayMetrics(),sres.getConfiguration());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}

}
