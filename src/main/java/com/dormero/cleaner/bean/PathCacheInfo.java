/*
 * Builds the cache-cleaning path rules for a set of installed packages from pkgcache.db and,
 * optionally, from a cached cloud response. loadPathInfos takes package ids mapped to names, loads
 * the dirmd5 id-to-md5 table once through loadPkgMd5Map, and passes each rule's path through
 * resolveMd5Path with that map. Rules with clean level 65535 are dropped from both sources.
 * loadLocalizedName is a separate per-instance step that turns langNameDesc into a display name
 * for the current locale.
 */
package com.dormero.cleaner.bean;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormero.cleaner.db.BaseRecord;
import com.dormero.cleaner.db.DatabaseManager;
import com.dormero.cleaner.db.ResolverUtils;
import com.dormero.cleaner.manager.CacheManager;
import com.dormero.cleaner.util.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 缓存数据路径及联网更新信息
 *
 */
public class PathCacheInfo extends BasePathInfo {
  public int cleanType;
  public int cleanLevel;
  public int cleanAdv;
  public long pathId;
  public long pkgId;
  public String langNameDesc;
  public String pkgName;
  public String localizedName;

  /**
   * Reads each dirmd5 row into a map from _id to md5. On failure it returns what was read so far,
   * and the cursor is closed in every case.
   */
  public static HashMap<Long, String> loadPkgMd5Map(Context context) {
    Cursor cursor = null;
    HashMap<Long, String> pkgMd5Map = new HashMap<>();
    try {
      DatabaseManager manger = DatabaseManager.getInstance(context);
      cursor = manger.getDatabase("pkgcache.db")
          .rawQuery("select dirmd5._id, dirmd5.md5 from dirmd5", null);
      while (cursor.moveToNext()) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String md5 = cursor.getString(cursor.getColumnIndex("md5"));
        pkgMd5Map.put(id, md5);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      ResolverUtils.closeQuietly(cursor);
    }
    return pkgMd5Map;
  }

  /**
   * Replaces numeric segments of a path with their md5 text from md5Map, keeping other segments
   * and the part after '//'. Example: 12+abc//cache with 12 mapped to x1y2 splits into prefix
   * 12+abc and suffix //cache, then into 12 and abc, and becomes x1y2+abc//cache.
   */
  public static String resolveMd5Path(String path, HashMap<Long, String> md5Map) {
    String[] ps = new String[0];
    try {
      ps = new String(path.getBytes(), "utf-8").split("//");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    String suffix = "";
    String pathPrefix;
    // Without a '//' separator, or when ps stays empty after an encoding failure, the whole path
    // is the prefix and the suffix stays empty.
    if (ps.length < 2) {
      pathPrefix = path;
    } else {
      pathPrefix = ps[0];
      suffix = "//" + ps[1];
    }
    String[] mds = pathPrefix.split("\\+");
    int length = mds.length;
    // A prefix made only of '+' characters splits to nothing, and the path is returned unchanged.
    if (length > 0) {
      String md = "";
      for (int i = 0; i < length; i++) {
        if (i > 0) {
          md += "+";
        }
        if (DisplayUtils.isNumeric(mds[i])) {
          long id = Long.parseLong(mds[i]);
          md += md5Map.get(id);
        } else {
          md += mds[i];
        }
      }
      if (suffix.length() > 0) {
        Log.e("junk", md + suffix);
      }
      path = md + suffix;
    }
    return path;
  }

  /**
   * pkgIdMap keys are matched against pkg.pkgid and its values become pkgName; with loadCloud
   * false only database rules are returned. Any exception ends loading and returns the rules
   * gathered so far.
   */
  public static ArrayList<PathCacheInfo> loadPathInfos(Context context,
      HashMap<Long, String> pkgIdMap, boolean loadCloud) {
    Cursor cursor = null;
    StringBuffer sb = new StringBuffer();
    Set<Long> ids = pkgIdMap.keySet();
    int index = 0;
    ArrayList<PathCacheInfo> pathInfos = new ArrayList<>();
    // Builds the comma-separated id list for the in clause; keys 3 and 7 give 3,7.
    for (long id : ids) {
      if (index > 0) {
        sb.append(",");
      }
      sb.append(id);
      ++index;
    }
    HashMap<Long, String> dirMap = loadPkgMd5Map(context);
    // Joins pathinfo to pkg to keep only rules of the requested packages, then to pathdata to turn
    // the stored path id into its dir text.
    String sql =
        "select pathinfo2.pathid as pathid,pathinfo2.pathtype as pathtype,pathdata.dir as path,"
            +
            "pathinfo2.cleantype as cleantype,pathinfo2.cleanlevel as cleanlevel,pathinfo2.cleanadv as cleanadv,pathinfo2.cleanpro as cleanpro,"
            +
            "pathinfo2.langnamedesc as langnamedesc,pathinfo2.pkgid as pkgid from "
            +
            "(select pathinfo.pathid as pathid,pathinfo.pathtype as pathtype,pathinfo.path as path,pathinfo.cleantype as cleantype,pathinfo" +
            ".cleanlevel as cleanlevel,pathinfo.cleanadv as cleanadv,pathinfo.cleanpro as cleanpro,pathinfo.langnamedesc as langnamedesc,"
            +
            "pkg.pkgid as pkgid  from pathinfo left join pkg on pathinfo.pkgid=pkg._id where pkg"
            +
            ".pkgid in ("
            + sb.toString()
            + ")) as pathinfo2 left join pathdata on pathinfo2.path=pathdata._id";
    try {
      DatabaseManager manger = DatabaseManager.getInstance(context);
      cursor = manger.getDatabase("pkgcache.db").rawQuery(sql, null);
      while (cursor.moveToNext()) {
        PathCacheInfo info = new PathCacheInfo();
        info.pathId = cursor.getLong(cursor.getColumnIndex("pathid"));
        info.pathType = cursor.getInt(cursor.getColumnIndex("pathtype"));
        info.path = cursor.getString(cursor.getColumnIndex("path"));
        info.cleanType = cursor.getInt(cursor.getColumnIndex("cleantype"));
        info.cleanLevel = cursor.getInt(cursor.getColumnIndex("cleanlevel"));
        info.cleanAdv = cursor.getInt(cursor.getColumnIndex("cleanadv"));
        info.langNameDesc = cursor.getString(cursor.getColumnIndex("langnamedesc"));
        info.pkgId = cursor.getLong(cursor.getColumnIndex("pkgid"));
        info.pkgName = pkgIdMap.get(info.pkgId);
        // Level 65535 rules are skipped before their path is resolved.
        if (info.cleanLevel == 65535) {
          continue;
        }
        info.path = resolveMd5Path(info.path, dirMap);
        pathInfos.add(info);
      }

      // Cloud rules come from the response cached under the getInfo URL, a JSON object mapping
      // keys to lists of CloudCacheInfo; when no entry is cached, nothing is added.
      if (loadCloud) {
        CacheManager cacheManager = new CacheManager(context);
        Gson gson = new Gson();
        if (cacheManager.get("http://api.junkcloud.example/service/junk-library/getInfo", false) != null) {
          String cloudJson =
              cacheManager.get("http://api.junkcloud.example/service/junk-library/getInfo", false);
          Map<String, List<CloudCacheInfo>> map = gson.fromJson(cloudJson, new TypeToken
              <Map<String, List<CloudCacheInfo>>>() {
          }.getType());
          for (Map.Entry<String, List<CloudCacheInfo>> stringListEntry : map.entrySet()) {
            List<CloudCacheInfo> infos = stringListEntry.getValue();
            for (int i = 0; infos != null && i < infos.size(); i++) {
              CloudCacheInfo cloudCacheInfo = infos.get(i);
              if (cloudCacheInfo.cleanLevel == 65535) {
                continue;
              }
              PathCacheInfo info = new PathCacheInfo();
              info.pathId = cloudCacheInfo.pathid;
              info.pathType = cloudCacheInfo.pathtype;
              info.path = cloudCacheInfo.dir;
              info.cleanType = cloudCacheInfo.cleanType;
              info.cleanLevel = cloudCacheInfo.cleanLevel;
              info.cleanAdv = cloudCacheInfo.cleanAdv;
              // Cloud rules take pkgName straight from the cloud pkgId string and leave pkgId at 0
              // and langNameDesc unset.
              info.pkgName = cloudCacheInfo.pkgId;
              info.path = resolveMd5Path(info.path, dirMap);
              pathInfos.add(info);
            }
          }
        }
        cacheManager.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      ResolverUtils.closeQuietly(cursor);
    }

    return pathInfos;
  }

  /**
   * langNameDesc holds code:name entries separated by '|'. The first entry whose code equals the
   * locale's lowercased language or full locale string wins; otherwise an en entry wins, else the
   * first entry. Example: fr:a|en:b|de:c gives c for German and b for Japanese. The chosen value
   * goes to BaseRecord.AbbrevRecord.findByIds, and its abbrev becomes localizedName; a failure is
   * printed and leaves localizedName unchanged.
   */
  public void loadLocalizedName(Context context) {
    try {
      String[] ss = langNameDesc.split("\\|");
      if (ss != null) {
        int length = ss.length;
        String name = null;
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage().toLowerCase();
        String localeString = locale.toString().toLowerCase();
        for (int i = 0; i < length; i++) {
          String[] s = ss[i].split(":");
          if (language.equals(s[0]) || localeString.equals(s[0])) {
            name = s[1];
            break;
          }
          if (name == null) {
            name = s[1];
          } else {
            if ("en".equals(s[0])) {
              name = s[1];
            }
          }
        }
        BaseRecord.AbbrevRecord abbrev = BaseRecord.AbbrevRecord.findByIds(context, name);
        localizedName = abbrev.abbrev;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      ResolverUtils.closeQuietly(null);
    }
  }
}
