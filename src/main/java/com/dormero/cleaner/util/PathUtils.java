/*
 * Builds the keys and match texts used to look up package and folder rules in the rule databases.
 * Package names become a 64-bit hash, folder names become md5 segments joined with "+", and plain
 * folder paths are joined with "/".
 */
package com.dormero.cleaner.util;

import android.text.TextUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The encoding of the rule databases. pkg.pkgid is packageHash of the package name; a rule path
 * in pkgcache.db joins with "+" the md5 of each lowercased folder name (or the plain rest of the
 * path), and "//*" after a parent stands for every folder directly inside it. advfolder.path in
 * adcache.db is the lowercased path relative to external storage, or its parent plus "/*".
 */
public class PathUtils {

    /**
     * The first 16 hex digits of the md5 of the package name, as a long.
     */
    public static long packageHash(String packageName) {
        // Sixteen hex digits make up to 64 bits and longValue keeps them all, so a hash whose
        // first digit is 8 or more comes out negative.
        return new BigInteger(Md5Util.md5(packageName).substring(0, 16), 16).longValue();
    }

    public static ArrayList<String> toDirList(String[] columns) {
        ArrayList<String> dirs = new ArrayList<>();
        for (String column : columns) {
            // Names are lowercased before hashing, so folders match whatever their case.
            dirs.add(Md5Util.md5(column.toLowerCase()));
        }
        return dirs;
    }

    public static String dirLikeText(ArrayList<String> dirs) {
        return TextUtils.join("+", dirs);
    }

    public static String dirLevelText(ArrayList<String> dirs) {
        return TextUtils.join("+", dirs.subList(0, Math.max(dirs.size() - 1, 0))) + "//*";
    }

    public static String columnLikeText(String[] columns) {
        return TextUtils.join("/", columns).toLowerCase();
    }

    public static String columnLevelText(String[] columns) {
        return TextUtils.join("/", Arrays.asList(columns).subList(0, Math.max(columns.length - 1, 0)))
                .toLowerCase() + "/*";
    }
}
