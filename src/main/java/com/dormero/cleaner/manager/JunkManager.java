/*
 * Finds, reloads, removes and looks up rules for junk files through four background tasks held by
 * one shared manager. A scan measures fixed system paths, per-package cache sizes and media-store
 * folders, sorts the hits into three categories and saves them as records. A database load
 * rebuilds the list adapter's categories from those records, and a clean deletes the checked
 * groups and clears the records. A cloud fetch posts the installed package names that no local
 * path rule covers and caches the server's answer on disk. The scan and the load both add entries
 * through attachJunkItem and containsPath, which group them by package or folder title and keep
 * the size and count totals.
 */
package com.dormero.cleaner.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormero.cleaner.App;
import com.dormero.cleaner.adapter.JunkListAdapter;
import com.dormero.cleaner.bean.AdvFolder;
import com.dormero.cleaner.bean.AppInfo;
import com.dormero.cleaner.bean.AppSimpleInfo;
import com.dormero.cleaner.bean.BasePathInfo;
import com.dormero.cleaner.bean.CloudCache;
import com.dormero.cleaner.bean.CloudCacheInfo;
import com.dormero.cleaner.bean.IgnoreEntry;
import com.dormero.cleaner.bean.JunkCategory;
import com.dormero.cleaner.bean.JunkGroup;
import com.dormero.cleaner.bean.PathCacheInfo;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.db.CleanerRecord;
import com.dormero.cleaner.db.DbProvider;
import com.dormero.cleaner.db.ResolverUtils;
import com.dormero.cleaner.net.HttpController;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.FileUtil;
import com.dormero.cleaner.util.PathUtils;
import com.dormero.cleaner.util.PrefsManager;
import com.dormero.cleaner.util.ShellUtil;
import com.dormero.cleaner.util.ThreadManager;
import com.rushos.booster.R;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class JunkManager {
	/**
	 * Created lazily by getInstance, so the task fields below stay the same across every caller.
	 */
	private static JunkManager instance = null;
	private final String tag = "JunkManager";
	private JunkScanTask scanTask = null;
	private JunkCleanTask cleanTask = null;
	private OkHttpClient httpClient = new OkHttpClient();
	/**
	 * Set after each HTTP response in fetchCloudInfo. When the disk cache is empty, a fetch less
	 * than cloudIntervalMs (600,000 ms, ten minutes) after that time returns null and makes no
	 * request.
	 */
	private long lastCloudFetchTime = 0;
	private final long cloudIntervalMs = 10 * 60 * 1000;
	private JunkDbLoadTask dbLoadTask = null;
	private JunkCloudTask cloudTask;

	/**
	 * The second null check runs inside the class lock, so two threads making the first call at
	 * the same moment don't both build a manager.
	 */
	public static JunkManager getInstance() {
		if (instance == null) {
			synchronized (JunkManager.class) {
				if (instance == null) {
					instance = new JunkManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Any earlier cloud task is passed to ThreadManager.cancelTask before a fresh one replaces it
	 * on the cached executor.
	 */
	public void startCloudFetch(Context context) {
		ThreadManager.cancelTask(cloudTask, true);
		cloudTask = new JunkCloudTask(context);
		cloudTask.executeOnExecutor(ThreadManager.getInstance()
				.getCachedExecutor());
	}

	/**
	 * The adapter passed here supplies the categories whose checked groups the task deletes.
	 */
	public void startClean(Activity activity, JunkListAdapter adapter) {
		ThreadManager.cancelTask(cleanTask, true);
		cleanTask = new JunkCleanTask(activity, adapter);
		cleanTask.executeOnExecutor(ThreadManager.getInstance()
				.getCachedExecutor());
	}
	
	/**
	 * Clearing the field lets startClean build a fresh task the next time it is called.
	 */
	public void stopClean() {
		ThreadManager.cancelTask(cleanTask, true);
		cleanTask = null;
	}

	/**
	 * The current task is cancelled first, so a load still running gives way to this one: its
	 * loading flag, cleared only in onPostExecute, does not hold back a load once it is cancelled.
	 * The placeholder built for a null task has loading false, so the load proceeds.
	 */
	public void startDbLoad(Activity activity, JunkListAdapter adapter,
			JunkLoadListener listener) {
		ThreadManager.cancelTask(dbLoadTask, true);
		if(dbLoadTask == null){
			dbLoadTask = new JunkDbLoadTask(activity, adapter, listener);
		}
		if (dbLoadTask.loading && !dbLoadTask.isCancelled()) {
			// The listener is told zero items, and the running task stays in the field.
			listener.onLoadFinished(0);
			return;
		}
		dbLoadTask = new JunkDbLoadTask(activity, adapter, listener);
		dbLoadTask.executeOnExecutor(ThreadManager.getInstance()
				.getCachedExecutor());
	}
	
	public void stopDbLoad(){
		ThreadManager.cancelTask(dbLoadTask, true);
		dbLoadTask = null;
	}

	/**
	 * Unlike the other start methods, this one doesn't cancel a scan that is running; it ignores
	 * the call. A null field gets a placeholder whose running is false, so a scan starts. The
	 * silent flag is the task's only parameter.
	 */
	public void startScan(Context context, boolean silent) {
		if (scanTask == null) {
			scanTask = new JunkScanTask(context);
		}
		if (scanTask.running)
			return;
		scanTask = new JunkScanTask(context);
		scanTask.executeOnExecutor(ThreadManager.getInstance()
				.getCachedExecutor(), silent);
	}

	/**
	 * Clearing the field means the next startScan doesn't read the running flag of this task.
	 */
	public void stopScan() {
		ThreadManager.cancelTask(scanTask, true);
		scanTask = null;
	}

	/**
	 * Progress runs from 0 to 100. The first 20 cover the fixed paths and the per-package cache
	 * queries, and the last 80 cover the media-store folders.
	 */
	class JunkScanTask extends AsyncTask<Boolean, JunkGroup, String> {
		private int progress = 0;
		private String currentPath = null;
		private Context context = null;
		public boolean running = false;
		/**
		 * Slot 0 holds the current path and slots 1 to 3 hold the system, cache and data
		 * categories. The array goes out with event 24, or with event 32 in silent mode.
		 */
		private Object[] progressArgs = new Object[4];
		private boolean silent;
		private long startTime;

		public JunkScanTask(Context context) {
			this.context = context;
			running = false;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			running = true;
		}

		@Override
		protected String doInBackground(Boolean... params) {
			return scanJunk(params);
		}

		/**
		 * The steps run in this order: load the package list and the path rules, build the three
		 * categories, send a first event 24 with progress 0, measure system caches, walk the media
		 * store, then flatten every group and save it. The groups found so far are saved even
		 * after a cancel, because the loops only stop early.
		 */
		protected String scanJunk(Boolean... params) {
			running = true;
			silent = params[0];
			startTime = System.currentTimeMillis();
			PackageManager packageManager = context.getPackageManager();
			List<PackageInfo> packageList = packageManager
					.getInstalledPackages(PackageManager.GET_META_DATA);
			// The keys are PathUtils.packageHash values and the values are package names.
			// loadPathInfos receives the map with true.
			HashMap<Long, String> packageInfos = buildPackageMap(packageList);
			ArrayList<PathCacheInfo> pathInfos = PathCacheInfo.loadPathInfos(
					context, packageInfos, true);
			ArrayList<AdvFolder> advFolders = AdvFolder.loadAdvFolders(context);

			JunkCategory systemGroup = new JunkCategory(0);
			systemGroup.name = context.getString(R.string.bj);
			JunkCategory cacheGroup = new JunkCategory(1);
			cacheGroup.name = context.getString(R.string.bh);
			// The data category comes ready-made from scanApkFiles; only its name is set here.
			JunkCategory dataGroup = CleanerRecord.scanApkFiles(context);
			dataGroup.name = context.getString(R.string.bi);
			progressArgs[1] = systemGroup;
			progressArgs[2] = cacheGroup;
			progressArgs[3] = dataGroup;
			// No path has been set yet, so slot 0 is still null in this first event.
			DataCenter.sendEvent(24, progress, progressArgs);
			scanCacheSizes(packageManager, systemGroup, packageList);
			scanMediaStore(systemGroup, cacheGroup, pathInfos, advFolders);
			Log.d(tag,
					"loadListFromSystem UseTime="
							+ (System.currentTimeMillis() - startTime));
			ArrayList<JunkGroup> groups = new ArrayList<JunkGroup>();
			groups.addAll(systemGroup.groups);
			groups.addAll(cacheGroup.groups);
			groups.addAll(dataGroup.groups);
			CleanerRecord.JunkRecord.saveJunkFiles(context, groups);
			return null;
		}

		/**
		 * The group argument isn't used. In silent mode nothing is sent from here, and the event
		 * carries only the current progress and path.
		 */
		protected void onProgressUpdate(JunkGroup... groups) {
			super.onProgressUpdate(groups);
			if (silent) {
				return;
			}
			if (isCancelled()) {
				return;
			}
			progressArgs[0] = currentPath;
			DataCenter.sendEvent(24, progress, progressArgs);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			running = false;
			DataCenter.sendEvent(25, 0, null);
		}

		/**
		 * Two phases run here. First, each fixed path is listed: paths under external storage
		 * through File, and the others through a root "ls -l" when root has been granted. Then
		 * each installed package's cache size is asked for through callbacks, and the method waits
		 * for them on a latch. Every hit goes into one cache group at the front of systemGroup.
		 */
		private void scanCacheSizes(PackageManager manager,
				JunkCategory systemGroup, List<PackageInfo> packageList) {
			String extPath = Environment.getExternalStorageDirectory()
					.toString();
			String[] paths = new String[] { "/data/local/tmp/*", "/data/tmp/*",
					"/data/system/usagestats/*",
					"/data/system/appusagestates/*", "/data/tombstones/*",
					"/data/anr/*", "/dev/log/main",
					extPath + File.separator + Environment.DIRECTORY_DCIM
							+ File.separator + ".thumbnails/*" };
			int pathLen = paths.length;
			int packageLen = packageList.size();
			// The group is the item in systemGroup whose pkgName equals the R.string.bk text. If
			// there is none, a new one is put at index 0, and it adds to selectedCount only when
			// it starts out checked.
			AppSimpleInfo group = findCacheGroup(systemGroup);
			if (group == null) {
				group = new AppSimpleInfo();
				group.title = context.getString(R.string.bk);
				group.pkgName = context.getString(R.string.bk);
				systemGroup.groups.add(0, group);
				if(group.checked){
					systemGroup.selectedCount++;
				}
			}
			boolean isRooted = PrefsManager.getInstance(context)
					.isGrantRootPermission();
			for (int i = 0; i < pathLen && !isCancelled(); i++) {
				try {
					String path = paths[i];
					String dirPath = null;
					if (paths[i].endsWith("*")) {
						dirPath = paths[i].substring(0,
								paths[i].lastIndexOf("/*"));
					} else {
						dirPath = paths[i];
					}
					if (dirPath.startsWith(extPath)) {// dir files
						scanDirectory(dirPath, group, systemGroup);
					} else {// ls
						scanLsOutput(isRooted, dirPath, group, systemGroup);
					}
					// The path phase and the package phase share the first 20 percent. With 8
					// paths and 92 packages, i=7 gives 140/100 = 1, so progress hardly moves here.
					progress = (i * 20)
							/ (pathLen + packageLen);
					currentPath = paths[i].substring(0,
							paths[i].lastIndexOf("/"));
					if (!silent) {
						publishProgress();
					} else {
						DataCenter.sendEvent(32, 0, progressArgs);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			try {
				// await further down blocks until the callbacks' countDown calls bring this latch,
				// sized to the package count, to zero.
				CountDownLatch latch = new CountDownLatch(packageLen);
				// getPackageSizeInfo isn't part of the public PackageManager API, so it is looked
				// up by reflection on the runtime class.
				Method packageSizeInfoMethod = manager.getClass().getMethod(
						"getPackageSizeInfo",
						new Class[] { String.class, IPackageStatsObserver.class });
				for (int i = 0; i < packageLen && !isCancelled(); i++) {
					final AppSimpleInfo finalGroup = group;
					final int finalPathLen = pathLen;
					final int finalPackageLen = packageLen;
					final int finalScanCount = i;
					String packageName = packageList.get(i).packageName;
					packageSizeInfoMethod.invoke(manager, packageName,
							new IPackageStatsObserver.Stub() {
								public void onGetStatsCompleted(
										PackageStats pStats, boolean succeeded) {
									// Results may arrive on several binder threads at once, so
									// locking on packageList serializes changes to the group, the
									// totals and the progress fields.
									synchronized (packageList) {
										if (succeeded && pStats.cacheSize > 0) {
											try {
												PathCacheInfo cacheInfo = new PathCacheInfo();
												cacheInfo.pkgName = context
														.getString(R.string.bk);
												// Type -10001 marks a package cache entry: extraInfo
												// holds the package name and dbId the cache size in
												// bytes. The clean skips deleting these children,
												// and the load asks for their size again through
												// queryCacheSize.
												cacheInfo.pathType = -10001;
												cacheInfo.extraInfo = pStats.packageName;
												cacheInfo.dbId = pStats.cacheSize;
												if (containsPath(finalGroup,
														cacheInfo))
													return;
												finalGroup.children
														.add(cacheInfo);
												finalGroup.size += cacheInfo.dbId;
												systemGroup.size += cacheInfo.dbId;
												if (finalGroup.checked) {
													systemGroup.count += cacheInfo.dbId;
												}
												// This continues from where the path phase stopped.
												// With 8 paths, 92 packages and i=91, it gives
												// 99*20/100 = 19, just below the media-store start
												// of 20.
												progress = ((finalPathLen + finalScanCount) * 20)
														/ (finalPathLen + finalPackageLen);
												currentPath = cacheInfo.extraInfo;
												if (!silent) {
													JunkScanTask.this
															.publishProgress();
												} else {
													DataCenter
															.sendEvent(32,
																	0L,
																	progressArgs);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
									synchronized (latch) {
										latch.countDown();
									}
								}
							});
				}
				latch.await();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This final publish always runs, even after a cancel or a reflection failure.
			publishProgress(new JunkGroup[] { group });
		}

		// ls cmd
		private PathCacheInfo scanLsOutput(boolean isRooted, String dirPath,
				AppSimpleInfo group, JunkCategory systemGroup) {
			PathCacheInfo cacheInfo = null;
			String stdOut = null;
			if (isRooted) {
				ShellUtil.ShellResult stdResult = ShellUtil.runCommand("ls -l "
						+ dirPath, true, false);
				stdOut = stdResult.output;
			}
			if (!TextUtils.isEmpty(stdOut)) {
				String[] resultLines = stdOut.split("\n");
				int lineLen = resultLines.length;
				for (int j = 0; j < lineLen && !isCancelled(); j++) {
					String[] columns = resultLines[j].split("\\s+");
					if (columns != null && columns.length == 7) {
						try {
							cacheInfo = new PathCacheInfo();
							cacheInfo.pkgName = context
									.getString(R.string.bk);
							cacheInfo.pathType = -10000;
							cacheInfo.extraInfo = dirPath + File.separator
									+ columns[6];
							cacheInfo.dbId = Long.parseLong(columns[3]);
							if (!containsPath(group, cacheInfo)) {
								group.children.add(cacheInfo);
								group.size += cacheInfo.dbId;
								systemGroup.size += cacheInfo.dbId;
								if (group.checked) {
									systemGroup.count += cacheInfo.dbId;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return cacheInfo;
		}

		// dir files
		private PathCacheInfo scanDirectory(String dirPath,
				AppSimpleInfo group, JunkCategory systemGroup) {
			PathCacheInfo cacheInfo = null;
			File directory = new File(dirPath);
			if (directory != null && directory.exists()) {
				File[] files = directory.listFiles();
				int fileLen = files != null ? files.length : 0;
				if (files != null && fileLen > 0 && !isCancelled()) {
					for (File file : files) {
						cacheInfo = new PathCacheInfo();
						cacheInfo.pkgName = context.getString(R.string.bk);
						cacheInfo.pathType = 101;
						cacheInfo.extraInfo = file.getAbsolutePath();
						cacheInfo.dbId = FileUtil.getFileSize(file);
						if (!containsPath(group, cacheInfo)) {
							group.children.add(cacheInfo);
							group.size += cacheInfo.dbId;
							systemGroup.size += cacheInfo.dbId;
							if (group.checked) {
								systemGroup.count += cacheInfo.dbId;
							}
						}
					}
				}
			}
			return cacheInfo;
		}

		private AppSimpleInfo findCacheGroup(JunkCategory systemGroup) {
			String cacheTag = context.getString(R.string.bk);
			for (JunkGroup item : systemGroup.groups) {
				if (item instanceof AppSimpleInfo
						&& cacheTag.equals(((AppSimpleInfo) item).pkgName))
					return (AppSimpleInfo) item;
			}
			return null;
		}

		/**
		 * If two package names hash to the same key, the one that comes later in the list replaces
		 * the earlier one.
		 */
		private HashMap<Long, String> buildPackageMap(
				List<PackageInfo> packages) {
			HashMap<Long, String> map = new HashMap<Long, String>();
			for (PackageInfo info : packages) {
				map.put(PathUtils.packageHash(info.packageName), info.packageName);
			}
			return map;
		}

		/**
		 * Each folder row from the external media store is matched first against the package path
		 * rules and then against the advanced folders. A match with a size above zero is attached
		 * and published. Every row then moves progress to 20 + count*80/totalCount; for example,
		 * row 50 of 200 gives 40. An empty cursor never enters the loop, so totalCount of zero is
		 * never used as a divisor.
		 */
		private void scanMediaStore(JunkCategory systemGroup,
				JunkCategory cacheGroup, ArrayList<PathCacheInfo> pathInfos,
				ArrayList<AdvFolder> advFolders) {
			Cursor cursor = null;
			String[] projection = new String[] { MediaStore.Files.FileColumns.DATA };
			// format 12289 selects folder entries
			String selection = "title!='.nomedia'" + " AND format = 12289";
			// The selection has no placeholders, so the argument array is empty.
			String[] selectionArgs = new String[] {};
			String orderBy = null;
			File micromsgDir = new File(Environment
					.getExternalStorageDirectory().toString()
					+ File.separator + "tencent", "micromsg");
			PackageManager packageManager = context.getPackageManager();
			try {
				Uri mediaUri = MediaStore.Files.getContentUri("external");
				cursor = context.getContentResolver().query(mediaUri,
						projection, selection, selectionArgs, orderBy);
				BasePathInfo cacheInfo = null;
				int totalCount = cursor.getCount();
				int count = 0;
				while (cursor.moveToNext() && !isCancelled()) {
					File cacheDir = new File(cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
					if (cacheDir != null && cacheDir.isDirectory()
							&& !cacheDir.getAbsolutePath().toLowerCase()
									.contains(micromsgDir.getAbsolutePath())) {
						cacheInfo = matchFileToRule(pathInfos, cacheDir);
						if (cacheInfo == null) {
							cacheInfo = matchMediaEntry(advFolders, cacheDir);
							if (cacheInfo != null) {
								Log.e("JunkManager", "path:"
										+ cacheInfo.extraInfo);
							}
						}
						// Folders measured at zero bytes are left out.
						if (cacheInfo != null && cacheInfo.dbId > 0) {
							JunkGroup updateItem = attachJunkItem(context,
									packageManager, systemGroup, cacheGroup,
									cacheInfo);
							if (updateItem != null) {
								publishProgress(new JunkGroup[] { updateItem });
							}
						}
					}
					count++;
					progress = ((count * 80) / totalCount)
							+ 20;
					currentPath = cacheDir.getAbsolutePath();
					publishProgress();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ResolverUtils.closeQuietly(cursor);
			}
		}

		/**
		 * The path is made relative to the external storage root and lowercased. For example
		 * ".../0/Foo/Cache" becomes "foo/cache" with columns [foo, cache]. A path with more than
		 * five segments gets no match, and a path shorter than the root prefix throws in substring
		 * and returns null.
		 */
		private PathCacheInfo matchFileToRule(
				ArrayList<PathCacheInfo> pathInfos, File cacheDir) {
			PathCacheInfo cacheInfo = null;
			String path = null;
			try {
				path = cacheDir
						.getAbsolutePath()
						.substring(
								(Environment.getExternalStorageDirectory()
										.toString() + "/").length())
						.toLowerCase();
			} catch (Exception e) {
				e.printStackTrace();
				return cacheInfo;
			}
			String[] columns = path.split("/");
			if (columns != null && columns.length > 5)
				return cacheInfo;
			ArrayList<String> dirlist = PathUtils.toDirList(columns);
			for (PathCacheInfo info : pathInfos) {
				// The first rule that matches wins; a copy of it is filled in and returned below.
				cacheInfo = matchRulePattern(info.path, info, path, dirlist,
						columns);
				if (cacheInfo != null)
					break;
			}
			if (cacheInfo != null) {
				// Only a clone is changed, so the rule object shared with later folders keeps its
				// own extraInfo and size.
				cacheInfo = (PathCacheInfo) cacheInfo.clone();
				cacheInfo.extraInfo = cacheDir.getAbsolutePath();
				cacheInfo.dbId = FileUtil.getFileSize(cacheDir);
				cacheInfo.loadLocalizedName(context);
			}
			return cacheInfo;
		}

		/**
		 * The rule path is checked against up to five forms of the candidate, in order: the exact
		 * relative path, dirLikeText, dirLevelText, the first dir entry plus "+" plus everything
		 * after the first column, and the first two dir entries joined by "+". For "a/b/c", the
		 * rest after the first column is "b/c" and after two columns is "c". The first form that
		 * matches returns the rule itself.
		 */
		private PathCacheInfo matchRulePattern(String pathName,
				PathCacheInfo info, String path,
				ArrayList<String> dirlist, String[] columns) {
			PathCacheInfo cacheInfo = null;
			String likeText = null;
			if (pathName.equals(path)) {
				cacheInfo = info;
			}
			if (cacheInfo == null) {
				likeText = PathUtils.dirLikeText(dirlist);
				if (pathName.equals(likeText)) {
					cacheInfo = info;
				}
			}
			if (cacheInfo == null) {
				likeText = PathUtils.dirLevelText(dirlist);
				if (pathName.equals(likeText)) {
					cacheInfo = info;
				}
			}
			if (cacheInfo == null && dirlist.size() > 0) {
				likeText = dirlist.get(0);
				if (dirlist.size() > 1) {
					likeText = 1 < dirlist.size() ? likeText
							+ "+"
							+ path.substring((columns[0] + File.separator)
									.length()) : likeText;
				}
				if (pathName.equals(likeText)) {
					cacheInfo = info;
				}
			}
			// The two-level form is tried only when dirlist holds at least two entries, and it
			// adds "+" and the rest of the path only when there are more than two.
			if (cacheInfo == null && dirlist.size() > 1) {
				likeText = dirlist.get(0);
				if (dirlist.size() > 1) {
					likeText += ("+" + dirlist.get(1));
					likeText = 2 < dirlist.size() ? likeText
							+ "+"
							+ path.substring((columns[0] + File.separator
									+ columns[1] + File.separator).length())
							: likeText;
				}
				if (pathName.equals(likeText)) {
					cacheInfo = info;
				}
			}
			return cacheInfo;
		}
		
		// advanced folders path
		private AdvFolder matchMediaEntry(ArrayList<AdvFolder> advFolders,
				File cacheDir) {
			AdvFolder advFolder = null;
			String path = null;
			try {
				path = cacheDir
						.getAbsolutePath()
						.substring(
								(Environment.getExternalStorageDirectory()
										.getAbsolutePath() + "/").length());
			} catch (Exception e) {
				e.printStackTrace();
				return advFolder;
			}
			String[] columns = path.split("/");
			if (columns != null && columns.length > 5)
				return advFolder;
			String likeText = PathUtils.columnLikeText(columns);
			String levelText = PathUtils.columnLevelText(columns);
			for (AdvFolder item : advFolders) {
				if (item.path.equals(path) || item.path.equals(likeText)
						|| item.path.equals(levelText)) {
					advFolder = item;
					break;
				}
			}

			if (advFolder != null) {
				advFolder = (AdvFolder) advFolder.clone();
				advFolder.extraInfo = cacheDir.getAbsolutePath();
				advFolder.dbId = FileUtil.getFileSize(cacheDir);
			}
			return advFolder;
		}

	}

	/**
	 * The task walks the adapter's categories, deletes every checked group, counts it and adds up
	 * its size. It then clears the saved junk records and reports the total through event 16.
	 */
	@SuppressWarnings("deprecation")
	class JunkCleanTask extends AsyncTask<String, String, Long> {
		private ArrayList<JunkCategory> categories;
		private int cleanedCount = 0;
		private Method freeStorageMethod;
		private WeakReference<Activity> activityRef = null;
		private JunkListAdapter adapter = null;

		@Override
		protected Long doInBackground(String... params) {
			return doCleanJunk(params);
		}

		protected Long doCleanJunk(String... params) {
			Activity activity = activityRef.get();
			if (activity != null) {
				PackageManager manager = activity.getPackageManager();
				try {
					// If freeStorageAndNotify isn't found, the field stays null, and
					// deleteJunkItem skips the free-storage step for the system cache group.
					freeStorageMethod = manager.getClass().getMethod(
							"freeStorageAndNotify",
							new Class[] { long.class,
									IPackageDataObserver.class });
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
			long totalClean = 0;
			if (adapter != null)
				categories = adapter.getGroups();
			int totalCount = 0;
			for (JunkCategory category : categories) {
				totalCount += category.selectedCount;
			}
			// This is 5000 ms spread over the selected count, with a floor of 200. For example, 10
			// selected gives 500, and 40 gives 125, which is raised to 200.
			long averageTime = totalCount == 0 ? 200 : 5000 / totalCount;
			if (averageTime < 200) {
				averageTime = 200;
			}
			for (int i = 0; categories != null && i < categories.size()
					&& !isCancelled(); i++) {
				ArrayList<JunkGroup> groups = DisplayUtils
						.copyList(categories.get(i).groups);
				int groupSize = groups.size();
				for (int j = 0; j < groupSize; j++) {
					JunkGroup group = groups.get(j);
					if (!group.checked)
						continue;
					// The size is added before deletion is tried, so the total is the size of what
					// was selected, not a confirmed amount freed.
					totalClean += group.size;
					deleteJunkItem(group, freeStorageMethod);
					cleanedCount++;
					publishProgress(group.title);
				}
			}
			if (activity != null) {
				// The saved records would otherwise still list files that have been removed the
				// next time the load runs.
				DbProvider.clearTable(activity, "JunkFiles");
			}
			return totalClean;
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}

		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// Setting the scan time to 0 makes the next loadJunkFromDb see an age over one day, so
			// it deletes the records and returns 0.
			PrefsManager.getInstance(App.getInstance()).setJunkScanTime(0);
			DataCenter.sendEvent(16, (result != null ? result : 0), cleanedCount);
		}

		/**
		 * A group whose pkgName is the cache tag asks the package manager to free space and waits
		 * on a latch for its callback. For an AppInfo, the path in label is deleted, with a shell
		 * delete when the first try fails. Children of type -10000 are removed through the shell,
		 * -10001 entries are left to the free-storage call, and all other children go through
		 * FileUtil.deletePath.
		 */
		private void deleteJunkItem(JunkGroup group, Method method) {
			Activity activity = activityRef.get();
			if (group instanceof AppSimpleInfo) {
				AppSimpleInfo appGroup = (AppSimpleInfo) group;
				if (activity != null
						&& method != null
						&& activity.getString(R.string.bk).equals(
								appGroup.pkgName)) {
					final CountDownLatch latch = new CountDownLatch(1);
					StatFs localStatFs = new StatFs(Environment
							.getDataDirectory().getAbsolutePath());
					// The block count is cast to long before multiplying, so a large partition
					// (say 4 million blocks of 4096 bytes) doesn't overflow int. The whole
					// partition size is the amount asked for.
					long totalSize = (long) localStatFs.getBlockCount()
							* localStatFs.getBlockSize();
					try {
						freeStorageMethod.invoke(
								activity.getPackageManager(), totalSize,
								new IPackageDataObserver.Stub() {

									@Override
									public void onRemoveCompleted(
											String packageName, boolean succeeded) {
										latch.countDown();
									}
								});
						latch.await();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (group instanceof AppInfo) {
				AppInfo app = (AppInfo) group;
				if (!FileUtil.deletePath(app.label)) {
					FileUtil.deleteWithShell(app.label);
				}
			}
			ArrayList<BasePathInfo> childList = DisplayUtils
					.copyList(group.children);
			for (BasePathInfo info : childList) {
				if (info.pathType == -10000) {
					FileUtil.deleteWithShell(info.extraInfo);
				} else if (info.pathType != -10001) {
					FileUtil.deletePath(info.extraInfo);
				}
			}
		}

		/**
		 * Holding the activity weakly means a task still running does not keep that activity from
		 * being collected.
		 */
		public JunkCleanTask(Activity activity, JunkListAdapter adapter) {
			activityRef = new WeakReference<Activity>(activity);
			this.adapter = adapter;
		}

	}

	/**
	 * onLoadStart is called on every progress update, so it can run many times per load.
	 * onLoadFinished is called once, with the record count or with 0.
	 */
	public interface JunkLoadListener {
		void onLoadStart();

		void onLoadFinished(Integer itemCount);
	}

	/**
	 * The task rebuilds the adapter's categories from saved scan records. Each entry is measured
	 * again, added through attachJunkItem, and the adapter is refreshed after each one.
	 */
	class JunkDbLoadTask extends AsyncTask<String, JunkGroup, Integer> {
		Method sizeMethod = null;
		private WeakReference<Activity> activityRef = null;
		private JunkListAdapter adapter = null;
		private JunkLoadListener listener = null;
		private boolean loading = false;
		public JunkCategory cacheCategory = null;
		public JunkCategory dataCategory = null;

		public JunkDbLoadTask(Activity activity, JunkListAdapter adapter,
				JunkLoadListener listener) {
			this.activityRef = new WeakReference<Activity>(activity);
			this.adapter = adapter;
			this.listener = listener;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
		}

		@Override
		protected Integer doInBackground(String... params) {
			return loadJunkFromDb(params);
		}

		/**
		 * Records older than one day are dropped, and the scan time is reset to now, so this load
		 * returns 0. The count returned includes every record visited, even those skipped for an
		 * empty path or a missing file.
		 */
		protected Integer loadJunkFromDb(String... params) {
			loading = true;
			int index = 0;
			Activity activity = activityRef.get();
			//database record expire time = 24 hours
			if (activity != null
					&& (System.currentTimeMillis() - PrefsManager.getInstance(
							activity).getJunkScanTime()) > DateUtils.DAY_IN_MILLIS) {
				PrefsManager.getInstance(activity).setJunkScanTime(
						System.currentTimeMillis());
				CleanerRecord.JunkRecord.deleteJunkFiles(activity);
				return index;
			}
			ArrayList<CleanerRecord.JunkRecord> caches = new ArrayList<CleanerRecord.JunkRecord>();
			PackageManager manager = null;
			if (activity != null) {
				manager = activity.getPackageManager();
				// Following attachJunkItem's parameter order, path entries go into the
				// getCacheGroup category and folder entries into the getSystemGroup category.
				cacheCategory = adapter.getCacheGroup();
				dataCategory = adapter.getSystemGroup();
				caches = CleanerRecord.JunkRecord.loadJunkFiles(activity);
			}
			JunkGroup updateGroup = null;
			for (CleanerRecord.JunkRecord record : caches) {
				index++;
				if (TextUtils.isEmpty(record.path))
					continue;
				File file = new File(record.path);
				// Type 0 records are package path entries, sized by the same rule the scan used
				// for their path type. Type 1 records are advanced folders, and records of any
				// other type are ignored.
				if (record.junkType == 0) {
					PathCacheInfo pathInfo = new PathCacheInfo();
					pathInfo.extraInfo = record.path;
					pathInfo.pkgName = record.pkg;
					pathInfo.pathType = record.pathType;
					if (record.pathType == -10001) {
						pathInfo.dbId = queryCacheSize(manager,
								pathInfo.extraInfo);
					} else if (record.pathType == -10000) {
						pathInfo.dbId = FileUtil.getSizeByLs(pathInfo.extraInfo);
					} else {
						if (file != null && !file.exists()) {
							continue;
						}
						pathInfo.dbId = FileUtil.getFileSize(record.path);
					}
					if (activity != null) {
						updateGroup = attachJunkItem(activity, manager,
								cacheCategory, dataCategory, pathInfo);
					}
					if (updateGroup != null) {
						publishProgress(new JunkGroup[] { updateGroup });
					}
				} else if (record.junkType == 1) {
					// A folder that no longer exists is skipped, but it still counts toward the
					// index.
					if (file != null && !file.exists()) {
						continue;
					}
					AdvFolder pathInfo = new AdvFolder();
					pathInfo.extraInfo = record.path;
					pathInfo.describeValue = record.title;
					pathInfo.pathType = record.pathType;
					pathInfo.dbId = FileUtil.getFileSize(record.path);
					if (activity != null) {
						updateGroup = attachJunkItem(activity, manager,
								cacheCategory, dataCategory, pathInfo);
					}
					if (updateGroup != null) {
						publishProgress(new JunkGroup[] { updateGroup });
					}
				}
			}
			return index;
		}

		protected void onProgressUpdate(JunkGroup... groups) {
			super.onProgressUpdate(groups);
			adapter.notifyDataSetChanged();
			if (listener != null) {
				listener.onLoadStart();
			}
		}

		/**
		 * The loading indicator is hidden only when at least one record was visited, so an expired
		 * or empty load leaves it shown.
		 */
		protected void onPostExecute(Integer itemCount) {
			super.onPostExecute(itemCount);
			loading = false;
			if (itemCount > 0) {
				adapter.setShowLoading(false);
			}
			if (listener != null) {
				listener.onLoadFinished(itemCount);
			}
		}

		/**
		 * This blocks the worker thread until the stats callback counts the latch down. It returns
		 * 0 when the call fails, when the activity is gone, or when the method can't be found. pm
		 * is used only to look up the method, which is cached in sizeMethod after the first time.
		 */
		private long queryCacheSize(PackageManager pm, String packageName) {
			Activity activity = activityRef.get();
			final long[] cacheSize = new long[] { 0 };
			final CountDownLatch latch = new CountDownLatch(1);
			try {
				if (sizeMethod == null)
					sizeMethod = pm.getClass().getMethod("getPackageSizeInfo",
							new Class[] { String.class,
									IPackageStatsObserver.class });
				IPackageStatsObserver.Stub observer = new IPackageStatsObserver.Stub() {
					@Override
					public void onGetStatsCompleted(PackageStats pStats,
							boolean succeeded) {
						if (succeeded) {
							cacheSize[0] = pStats.cacheSize;
						}
						latch.countDown();
					}
				};
				if (activity != null) {
					sizeMethod.invoke(activity.getPackageManager(),
							packageName, observer);
					latch.await();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cacheSize[0];
		}
	}

	/**
	 * The result comes from the disk cache, from a server request, or is null. onPostExecute only
	 * closes the cache manager.
	 */
	class JunkCloudTask extends AsyncTask<Void, Void, Map<String, List<CloudCacheInfo>>> {
		private CacheManager cacheManager = null;
		private SoftReference<Context> contextRef = null;
		
		public JunkCloudTask(Context context) {
			this.contextRef = new SoftReference<Context>(context);
			cacheManager = new CacheManager(context.getApplicationContext());
		}

		@Override
		protected Map<String, List<CloudCacheInfo>> doInBackground(Void... params) {
			return fetchCloudInfo(params);
		}

		/**
		 * The names come back in reverse install-list order. The method returns null when the
		 * context is null or when any error occurs.
		 */
		public List<String> getInstalledPackageNames(Context context) {
			if (context == null) {
				return null;
			}
			List<String> packageNames = new ArrayList<String>();
			try {
				PackageManager pm = context.getPackageManager();
				List<PackageInfo> pis = pm.getInstalledPackages(0);
				if (pis == null) {
					return null;
				}
				for (PackageInfo pi : pis) {
					packageNames.add(pi.packageName);
				}
				Collections.reverse(packageNames);
			} catch (Exception e) {
				packageNames = null;
			}
			return packageNames;
		}
		
		/**
		 * The map is keyed by PathUtils.packageHash in the same way as the scan task's map.
		 */
		private HashMap<Long, String> buildPackageMap(
				List<PackageInfo> packages) {
			HashMap<Long, String> map = new HashMap<Long, String>();
			for (PackageInfo info : packages) {
				map.put(PathUtils.packageHash(info.packageName), info.packageName);
			}
			return map;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// These timeouts are set on the manager's single shared client, so they also hold for
			// every later request made with it.
			httpClient.setConnectTimeout(20, TimeUnit.SECONDS);
			httpClient.setReadTimeout(20, TimeUnit.SECONDS);
		}

		@Override
		protected void onPostExecute(
				Map<String, List<CloudCacheInfo>> result) {
			super.onPostExecute(result);
			cacheManager.close();
		}

		/**
		 * The order is: a disk cache hit is parsed and returned; otherwise, a network fetch within
		 * the last ten minutes returns null; otherwise the installed packages not named by any
		 * local path rule are posted as JSON. A successful reply is parsed against those names and
		 * cached for 172,800,000 ms (48 hours).
		 */
		protected Map<String, List<CloudCacheInfo>> fetchCloudInfo(Void... params) {
			Map<String, List<CloudCacheInfo>> apps = null;
			//use disk caches
			Gson gson = new Gson();
			if (cacheManager.get("http://api.junkcloud.example/service/junk-library/getInfo",
					true) != null) {
				apps = gson.fromJson(cacheManager.get("http://api.junkcloud.example/service/junk-library/getInfo",
						true), new TypeToken<Map<String, List<CloudCacheInfo>>>() {
				}.getType());
			} else if (System.currentTimeMillis() - lastCloudFetchTime < cloudIntervalMs) {
				return null;
			} else {
				Context context = contextRef.get();
				if(context == null){
					return null;
				}
				//get package names to fetch cloud data
				List<String> packageNames = getInstalledPackageNames(context);
				PackageManager packageManager = context.getPackageManager();
				List<PackageInfo> packageList = packageManager
						.getInstalledPackages(0);
				HashMap<Long, String> packageInfos = buildPackageMap(packageList);
				ArrayList<PathCacheInfo> pathInfos = PathCacheInfo.loadPathInfos(
						context, packageInfos, false);
				Collection<String> databasePages = new HashSet<String>();
				for(int i = 0; i < pathInfos.size(); i++){
					String pkg = pathInfos.get(i).pkgName;
					databasePages.add(pkg);
				}
				//use packageNames minus databasePages to get completely new packages
				packageNames.removeAll(databasePages);
				//fetch special junk data from cloud
				CloudCache cache = new CloudCache();
				cache.o = packageNames;
				MediaType jsonType = MediaType.parse("text/json;charset=utf-8");
				String jsonCache = gson.toJson(cache);
				Request request = new Request.Builder().url(HttpController.serverUrl("http://api.junkcloud.example/service/junk-library/getInfo"))
						.post(RequestBody.create(jsonType, jsonCache)).build();
				long startTime = System.currentTimeMillis();
				try {
					Response response = httpClient.newCall(request).execute();
					// This is set after any response, successful or not, so a failed reply also
					// holds back the next request for ten minutes. An exception thrown before this
					// line leaves the time unchanged.
					lastCloudFetchTime = System.currentTimeMillis();
					if (response.isSuccessful()) {
						apps = CloudCacheInfo.getCloudCacheInfoMaps(packageNames, response.body().string());
						
						//add cloud info to cache manager
						cacheManager.put("http://api.junkcloud.example/service/junk-library/getInfo", gson.toJson(apps), 1000 * 60 * 60 * 48);
						response.body().close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return apps;
		}
	}

	/**
	 * A PathCacheInfo joins the systemGroup group with the same pkgName, and an AdvFolder joins
	 * the cacheGroup group with a title equal to its describeValue. When no such group exists, a
	 * new one is made. An entry whose extraInfo already appears in its group returns null and
	 * changes nothing. size always grows by the entry's bytes, while count and selectedCount grow
	 * only for checked groups. The group returned is the one that changed.
	 */
	private JunkGroup attachJunkItem(Context context, PackageManager manager,
			JunkCategory systemGroup, JunkCategory cacheGroup,
			BasePathInfo cacheInfo) {
		JunkGroup updateGroup = null;
		if (cacheInfo != null) {
			try {
				if (cacheInfo instanceof PathCacheInfo) {
					boolean exist = false;
					PathCacheInfo junkInfo = (PathCacheInfo) cacheInfo;
					Iterator<JunkGroup> iterator = systemGroup.groups.iterator();
					while (iterator.hasNext()) {
						updateGroup = iterator.next();
						// Every group in this category is cast to AppSimpleInfo, so any other type
						// throws, which is caught below and gives null.
						if (((AppSimpleInfo) updateGroup).pkgName
								.equals(junkInfo.pkgName)) {
							if (containsPath(updateGroup, cacheInfo)) {
								return null;
							}
							updateGroup.children.add(junkInfo);
							updateGroup.size += junkInfo.dbId;
							systemGroup.size += junkInfo.dbId;
							if (updateGroup.checked) {
								systemGroup.count += junkInfo.dbId;
							}
							exist = true;
							break;
						}
					}
					if (exist)
						return updateGroup;
					// A new group for the cache tag uses the tag as its title. Any other package
					// takes its label and icon from the package manager, and a package that isn't
					// installed throws there, which also gives null.
					AppSimpleInfo appInfo = new AppSimpleInfo();
					String cacheFilesName = context.getString(R.string.bk);
					if (cacheFilesName.equals(junkInfo.pkgName)) {
						appInfo.pkgName = junkInfo.pkgName;
						appInfo.title = cacheFilesName;
						appInfo.children.add(junkInfo);
						appInfo.size += junkInfo.dbId;
						systemGroup.size += junkInfo.dbId;
						systemGroup.groups.add(appInfo);
						if (appInfo.checked) {
							systemGroup.selectedCount += 1;
							systemGroup.count += junkInfo.dbId;
						}
						updateGroup = appInfo;
					} else {
						ApplicationInfo applicationInfo = manager
								.getApplicationInfo(junkInfo.pkgName,
										PackageManager.GET_META_DATA);
						if (applicationInfo != null) {
							appInfo.pkgName = junkInfo.pkgName;
							appInfo.title = applicationInfo.loadLabel(
									manager).toString();
							appInfo.icon = applicationInfo.loadIcon(manager);
							appInfo.children.add(junkInfo);
							appInfo.size += junkInfo.dbId;
							systemGroup.size += junkInfo.dbId;
							systemGroup.groups.add(appInfo);
							if (appInfo.checked) {
								systemGroup.selectedCount += 1;
								systemGroup.count += junkInfo.dbId;
							}
							updateGroup = appInfo;
						} else {
							updateGroup = null;
						}
					}
				} else if (cacheInfo instanceof AdvFolder) {
					boolean exist = false;
					AdvFolder junkInfo = (AdvFolder) cacheInfo;
					Iterator<JunkGroup> iterator = cacheGroup.groups.iterator();
					while (iterator.hasNext()) {
						updateGroup = iterator.next();
						if (((IgnoreEntry) updateGroup).title
								.equals(junkInfo.describeValue)) {
							if (containsPath(updateGroup, cacheInfo)) {
								return null;
							}
							updateGroup.children.add(junkInfo);
							updateGroup.size += junkInfo.dbId;
							cacheGroup.size += junkInfo.dbId;
							if (updateGroup.checked) {
								cacheGroup.count += junkInfo.dbId;
							}
							exist = true;
							break;
						}
					}
					if (exist)
						return updateGroup;
					IgnoreEntry cachedFolder = new IgnoreEntry();
					cachedFolder.title = junkInfo.describeValue;
					cachedFolder.children.add(junkInfo);
					cachedFolder.size += junkInfo.dbId;
					cacheGroup.groups.add(cachedFolder);
					cacheGroup.size += junkInfo.dbId;
					if (cachedFolder.checked) {
						cacheGroup.selectedCount += 1;
						cacheGroup.count += junkInfo.dbId;
					}
					updateGroup = cachedFolder;
				}
			} catch (Exception e) {
				e.printStackTrace();
				updateGroup = null;
			}
		}
		return updateGroup;
	}

	/**
	 * The check is a linear scan comparing extraInfo. An entry with a null extraInfo never counts
	 * as already present.
	 */
	private boolean containsPath(JunkGroup group, BasePathInfo updatePathInfo) {
		boolean exist = false;
		for (BasePathInfo pathInfo : group.children) {
			if (updatePathInfo.extraInfo != null
					&& updatePathInfo.extraInfo.equals(pathInfo.extraInfo)) {
				exist = true;
				break;
			}
		}
		return exist;
	}
}
