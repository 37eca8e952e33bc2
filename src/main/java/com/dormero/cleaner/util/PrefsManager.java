/*
 * Keeps the app's settings in one private SharedPreferences file behind a lazily created
 * singleton. Named accessors map each setting to a fixed key and default and go through the
 * generic put/get pairs at the end. getBoostSaved and setBoostSaved store a timestamp and a memory
 * amount together in one "time_memory" string, so the amount expires a day after the last write.
 */
package com.dormero.cleaner.util;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

public class PrefsManager {
	private static PrefsManager instance;
	private SharedPreferences prefs;
	private Context context;

	private PrefsManager(Context cxt){
		// Holding the application context keeps the singleton from retaining an Activity passed
		// in.
		this.context = cxt.getApplicationContext();
		prefs = this.context.getSharedPreferences("com.best.clean.phone.boost.util.prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Created on the first call and reused after; the context given to later calls is ignored.
	 */
	public static PrefsManager getInstance(Context cxt){
		if(instance==null){
			instance = new PrefsManager(cxt);
		}
		return instance;
	}

	public void setAutoClean(boolean status){
		putBoolean("auto_clean", status);
	}
	
	public void setBatteryPushTime(long time){
		putLong("notification_battery_push_time", time);
	}
	
	public long getBatteryPushTime(){
		return getLong("notification_battery_push_time", 0);
	}
	
	public boolean isDeleteGuide(){
		// Defaults to true, so the guide shows until dismissDeleteGuide writes false.
		return getBoolean("notification_delete_guide", true);
	}
	
	public void dismissDeleteGuide(){
		putBoolean("notification_delete_guide", false);
	}
	
	public int getNotificationTheme(){
		return getInt("notification_theme", 1);
	}
	
	public void setNotificationTheme(int theme){
		putInt("notification_theme", theme);
	}
	
	public boolean isQuietNotifications(){
		// Quiet notifications are on by default when nothing is stored.
		return getBoolean("quiet_notifications_switch", true);
	}
	
	public void setQuietNotifications(boolean flag){
		putBoolean("quiet_notifications_switch", flag);
	}
	
	public String getQuietNotificationsBackList(){
		// Stored as one string, empty by default; its format is left to callers.
		return getString("quiet_notifications_back_list", "");
	}
	
	public void setQuietNotificationsBackList(String s){
		putString("quiet_notifications_back_list", s);
	}
	
	public String getLanguage(){
		// "auto" is returned until a language is set.
		return getString("language_set", "auto");
	}
	
	public void setLanguage(String s){
		putString("language_set", s);
	}
	
	public long getMemoryClickTime(){
		return getLong("memory_notification_click_time", 0l);
	}
	
	public void recordMemoryClickTime(){
		// Stores the current wall-clock time in milliseconds; getMemoryClickTime returns 0 until
		// the first record.
		putLong("memory_notification_click_time", System.currentTimeMillis());
	}

	public long getCpuClickTime(){
		return getLong("cpu_notification_click_time", 0l);
	}

	public void recordCpuClickTime(){
		putLong("cpu_notification_click_time", System.currentTimeMillis());
	}
	
	public String getCheckJson(){
		return getString("check_json", "");
	}
	
	public void setCheckJson(String json){
		putString("check_json", json);
	}
	
	public void setCheckUpdateVersionCode(int versionCode){
		putInt("check_update_versioncode",versionCode);
	}
	
	public long getCheckUpdateTime(){
		return getLong("check_update_time", 0l);
	}
	
	public void recordCheckUpdateTime(){
		putLong("check_update_time", System.currentTimeMillis());
	}
	
	public long getJunkScanTime(){
		return getLong("junk_scan_time", 0l);
	}
	
	public void setJunkScanTime(long time){
		putLong("junk_scan_time", time);
	}
	
	public boolean isNotificationToolEnabled(){
		// The key spelling must stay as it is, otherwise values already saved under it are no
		// longer read.
		return getBoolean("notification_tool_eanble", true);
	}
	
	public void setNotificationToolEnabled(boolean isEnable){
		putBoolean("notification_tool_eanble", isEnable);
	}
	
	public void setLastTenMinutesAlarm(long time){
		putLong("lastTenMinutesAlarm", time);
	}
	
	public boolean isShowPrivacyPolicy(){
		return getBoolean("show_privacy_policy", true);
	}
	
	public void dismissPrivacyPolicy(){
		putBoolean("show_privacy_policy", false);
	}
	
	public long getLastTenMinutesAlarm(){
		return getLong("lastTenMinutesAlarm", 0);
	}
	
	public void setAppVersion(int versionCode){
		putInt("appVersion", versionCode);
	}
	
	public int getAppVersion(){
		return getInt("appVersion", 0);
	}
	
	public long getBoostSaved() {
		// The default "0_0" has time 0, more than a day ago, so an empty store returns 0.
		String saved = getString("boost_saved", "0_0");
		if(!TextUtils.isEmpty(saved)) {
			String vars[] = saved.split("_");
			if(vars.length==2) {
				// Long.parseLong throws NumberFormatException on a malformed part; it is not
				// caught here and reaches the caller.
				long time= Long.parseLong(vars[0]);
				long memory = Long.parseLong(vars[1]);
				// Example: saved "1000_52428800"; read an hour after time 1000 gives 52428800,
				// read 25 hours after gives 0.
				if(System.currentTimeMillis()-time<AlarmManager.INTERVAL_DAY) {
					return memory;
				} 
			} 
		}
		
		return 0;
	}
	
	public void setBoostSaved(long memory, boolean add) {
		// With add, the previous amount counts only while still within its day, e.g. 100 stored an
		// hour ago plus 50 writes "now_150". Either way the timestamp moves to now, so each write
		// restarts the one-day window.
		if(add) {
			long pre = getBoostSaved();
			putString("boost_saved", System.currentTimeMillis()+"_"+(pre+memory));
		} else {
			putString("boost_saved", System.currentTimeMillis()+"_"+memory);
		}
	}
	
	public void setReceiveNotifications(boolean flag){
		putBoolean("receive_notifications", flag);
	}
	
	public boolean isReceiveNotifications(){
		return getBoolean("receive_notifications", true);
	}
	
	public void setCpuTempType(int type){
		putInt("cpu_temp_type", type);
	}
	
	public int getCpuTempType(){
		return getInt("cpu_temp_type", 0);
	}

	public boolean isGrantRootPermission(){
		// Defaults to true when nothing is stored; the key can be written through putBoolean.
		return getBoolean("grant_root_permission",true);
	}

	/** 保存Int值 */
	public void putInt(String key,int value){
		Editor editor = prefs.edit();
		editor.putInt(key, value);
		// commit writes to disk synchronously before returning, unlike apply, so the value is
		// persisted when this method ends.
		editor.commit();
	}

	/** 取得Int值 */
	public int getInt(String key,int defv){
		// getInt throws ClassCastException if the key holds another type, e.g. a value written
		// with putLong.
		return prefs.getInt(key, defv);
	}

	/** 保存Long值 */
	public void putLong(String key,long value){
		Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/** 取得Long值 */
	public long getLong(String key,long defv){
		return prefs.getLong(key, defv);
	}

	/** 保存String值 */
	public void putString(String key,String value){
		Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/** 取得String值 */
	public String getString(String key,String defv){
		return prefs.getString(key, defv);
	}

	/** 保存Boolean值 */
	public void putBoolean(String key,boolean value){
		Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/** 取得Boolean值 */
	public boolean getBoolean(String key,boolean defv){
		return prefs.getBoolean(key, defv);
	}
}
