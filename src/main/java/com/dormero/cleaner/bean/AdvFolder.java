/*
 * Loads folder entries from the advfolder table of adcache.db, each paired with a description text
 * in the device's language. loadAdvFolders builds a language key from the default Locale through
 * getSystemLanguage and getSystemCountry, then left-joins the descriptions stored for that key.
 */
package com.dormero.cleaner.bean;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dormero.cleaner.db.DatabaseManager;
import com.dormero.cleaner.db.ResolverUtils;

import java.util.ArrayList;
import java.util.Locale;

public class AdvFolder extends BasePathInfo {
  public String describeInfo;
  public String extra;
  public String describeValue;

  /**
   * Returns one AdvFolder per advfolder row. On any failure it prints the error and returns the
   * rows read so far, possibly none. Example keys: zh_TW gives zh_tw, zh_HK gives zh and then
   * zh_cn, en_US gives en.
   */
  public static ArrayList<AdvFolder> loadAdvFolders(Context context) {
    ArrayList<AdvFolder> infos = new ArrayList<>();
    String lang = null;
    String country = null;
    String language = getSystemLanguage();
    String countryCha = getSystemCountry();

    if (!TextUtils.isEmpty(language)) {
      // Only Taiwan and mainland China get a country suffix; every other region uses the bare
      // language code.
      if ("tw".equalsIgnoreCase(countryCha) || "cn".equalsIgnoreCase(countryCha)) {
        country = countryCha.toLowerCase();
      }
      lang = language.toLowerCase();
      if (!TextUtils.isEmpty(country)) {
        lang += '_' + country;
      }
    }

    if (TextUtils.isEmpty(lang)) {
      lang = "en";
    }
    if (lang.equalsIgnoreCase("zh")) {
      lang = "zh_cn";
    }

    Cursor cursor = null;
    try {
      DatabaseManager manger = DatabaseManager.getInstance(context);
      // The left join keeps folders that have no description in lang, leaving describeValue null
      // for them.
      cursor = manger.getDatabase("adcache.db")
          .rawQuery(
              "select advfolder.path , advfolder.describeinfo , advfolder.extra,describe.value  from advfolder left join " +
                  "(select id ,lang,value from advfolder_describeinfo where lang=?) " +
                  "as describe on advfolder._id=describe.id " , new String[] {lang});
      while (cursor.moveToNext()) {
        AdvFolder info = new AdvFolder();
        // Set to 0 instead of the -1 default inherited from BasePathInfo.
        info.rowId = 0;
        info.path = cursor.getString(cursor.getColumnIndex("path"));
        info.describeInfo = cursor.getString(cursor.getColumnIndex("describeinfo"));
        info.extra = cursor.getString(cursor.getColumnIndex("extra"));
        info.describeValue = cursor.getString(cursor.getColumnIndex("value"));
        infos.add(info);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      ResolverUtils.closeQuietly(cursor);
    }

    return infos;
  }

  public static String getSystemLanguage() {
    String lang = null;
    try {
      lang = Locale.getDefault().getLanguage();
    } catch (Exception ignored) {
    }
    return lang;
  }

  public static String getSystemCountry() {
    String country = null;
    try {
      country = Locale.getDefault().getCountry();
    } catch (Exception ignored) {
    }
    return country;
  }
}
