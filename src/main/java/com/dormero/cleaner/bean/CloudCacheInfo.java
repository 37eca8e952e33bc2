/*
 * Turns a JSON response into cache-path records grouped by package name. getCloudCacheInfoMaps
 * matches entries of the "lib" array to the packages list by index. It builds one record per
 * element of each entry's "m" array, and rethrows any parsing failure unchecked through
 * sneakyThrow.
 */
package com.dormero.cleaner.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudCacheInfo {
    String pkgId;
    String detial;
    int pathtype;
    int pathid;
    String dir;
    int cleanType;
    int cleanAdv;
    int cleanLevel;
    String language;
    String createTime;
    Map<String, String> brief;

    public static Map<String, List<CloudCacheInfo>> getCloudCacheInfoMaps(List<String> packages, String jsonData) {
        Map<String, List<CloudCacheInfo>> maps = new HashMap<>();
        try {
            JSONObject data = new JSONObject(jsonData);
            // Any status other than 1 produces an empty map rather than an error.
            if (data.getInt("status") == 1) {
                JSONArray lib = data.getJSONArray("lib");
                for (int i = 0; i < lib.length(); i++) {
                    JSONObject jo = lib.getJSONObject(i);
                    // Entries with an "x" key are skipped, so their packages get no map entry:
                    // packages [p0, p1] with lib [{x}, {m}] give a map holding only p1.
                    if (jo.has("x")) {
                        continue;
                    }

                    // Index i of lib must line up with index i of packages; a lib array longer
                    // than the list throws IndexOutOfBoundsException.
                    String packageName = packages.get(i);
                    List<CloudCacheInfo> infoList = new ArrayList<>();
                    JSONArray m = jo.getJSONArray("m");
                    for (int j = 0; j < m.length(); j++) {
                        JSONObject item = m.getJSONObject(j);

                        CloudCacheInfo info = new CloudCacheInfo();
                        // Each of these keys is required; a missing one throws JSONException and
                        // aborts the whole parse, not just this item.
                        info.pathid = item.getInt("a");
                        info.pathtype = item.getInt("b");
                        info.cleanType = item.getInt("c");
                        info.cleanLevel = item.getInt("d");
                        info.cleanAdv = item.getInt("e");
                        info.dir = item.getString("g");
                        info.createTime = item.getString("j");
                        try {
                            JSONArray k = item.getJSONArray("k");
                            Map<String, String> map = new HashMap<>(k.length());
                            for (int k_i = 0; k_i < k.length(); k_i++) {
                                JSONObject ko = k.getJSONObject(k_i);
                                // Each "k" element maps its "u" value to its "k" value; when a "u"
                                // value repeats, the last one wins.
                                map.put(ko.getString("u"), ko.getString("k"));
                            }
                            info.brief = map;
                        } catch (Exception e) {
                            throw e;
                        }

                        info.pkgId = packageName;
                        infoList.add(info);
                    }

                    // A package name listed twice replaces its earlier list with the later one.
                    maps.put(packageName, infoList);
                }
            }
            return maps;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
