/*
 * Holds package and uid lists read from the JSON asset optimizer.dat in one shared instance.
 * getInstance creates that instance lazily, and loadOptimizerConfig must run before the list
 * fields hold anything but null.
 */
package com.dormero.cleaner.bean;

import android.content.Context;

import com.dormero.cleaner.util.DisplayUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

public class OptimizerConfig {
  public int version;
  public ArrayList<String> musicPackages;
  public ArrayList<String> nc1Packages;
  public ArrayList<String> nc2Packages;
  public ArrayList<String> criticalPackages;
  public ArrayList<String> criticalUids;
  public ArrayList<String> groups;
  public ArrayList<String> nonCriticalPackages;

  private static OptimizerConfig instance = null;

  private OptimizerConfig() {
  }

  public static OptimizerConfig getInstance() {
    if (instance == null) {
      instance = new OptimizerConfig();
    }
    return instance;
  }

  /**
   * Keys are read in order, so a missing key or bad value stops parsing there: earlier fields keep
   * their new values, later ones keep their previous ones (null on first load), and the error is
   * only printed. Example: without criticalUid, version through criticalPackages are set while
   * criticalUids, groups and nonCriticalPackages are not.
   */
  public void loadOptimizerConfig(Context context) {
    try {
      InputStream inputStream = context.getAssets().open("optimizer.dat");
      BufferedReader brin = new BufferedReader(new InputStreamReader(inputStream));
      String datString = "";
      // 按行读取
      String str;
      while ((str = brin.readLine()) != null) {
        // Lines are joined without separators, which JSON accepts because line breaks between
        // tokens are only whitespace.
        datString += str;
      }
      brin.close();
      // 通过json解析器解析字符串，
      // 因为整个字符串是一个对象，所以用JSONObject来解析这个对象
      JSONObject json = new JSONObject(datString);
      version = json.getInt("version");
      musicPackages = DisplayUtils.jsonArrayToList(json.getJSONArray("music"));
      nc1Packages = DisplayUtils.jsonArrayToList(json.getJSONArray("nc1"));
      nc2Packages = DisplayUtils.jsonArrayToList(json.getJSONArray("nc2"));
      criticalPackages = DisplayUtils.jsonArrayToList(json.getJSONArray("criticalPackage"));
      criticalUids = DisplayUtils.jsonArrayToList(json.getJSONArray("criticalUid"));
      groups = DisplayUtils.jsonArrayToList(json.getJSONArray("group"));
      nonCriticalPackages = DisplayUtils.jsonArrayToList(json.getJSONArray("nonCriticalPackage"));

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
