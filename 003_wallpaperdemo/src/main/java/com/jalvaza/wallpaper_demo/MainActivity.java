/*
 * Shows a gallery of bundled wallpapers next to paged grids of promoted apps, and can launch or
 * install a companion launcher. onCreate runs setupContent first, which inflates the layout,
 * measures the screen and starts a WallpaperLoadTask. It then runs initRuntime, which reads
 * optional string resources, starts a background StartupLoader, registers a package add/remove
 * receiver, loads the app lists from AppResourceDao and builds the grids. The three public
 * AppResource lists are shared with the helper listeners and runnables that receive this activity.
 * onDestroy recycles wallpaper bitmaps and unregisters the receiver, so it relies on initRuntime
 * having registered it.
 */
package com.jalvaza.wallpaper_demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bobo.livewallpapersetting.AppConfig;
import com.bobo.livewallpapersetting.SharedData;
import com.bobo.livewallpapersetting.UrlBuilder;
import com.bobo.livewallpapersetting.db.AppResourceDao;
import com.bobo.livewallpapersetting.download.ApkDownloader;
import com.bobo.livewallpapersetting.download.IconDownloadTask;
import com.bobo.livewallpapersetting.model.AppResource;
import com.bobo.livewallpapersetting.util.AppUtils;
import com.bobo.livewallpapersetting.view.AppAdapter;
import com.bobo.livewallpapersetting.view.ThemeScrollLayout;
import com.myproject3.wallpaper.app.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Columns per grid page; buildAppGrid also uses it to decide how many pages to create from
	 * localApps.
	 */
	private final int columnCount = 4;//计算每次加载多少个应用
	
	static int MODE_DEFAULT = 0;
	static int MODE_ALT = 1;
	WallpaperManager wallpaperManager;
	WallpaperItem selectedWallpaper;
	GestureDetector gestureDetector;
	
	Handler handler = null;
	
	private ImageView iconView;
	
	SharedPreferences preferences;
	ImageView wallpaperView;
	
	int textureSize;
	int screenLongSide;
	Gallery gallery;
	/**
	 * Backing list that WallpaperAdapter reads directly; filled through addWallpaper, and its
	 * bitmaps are recycled in onDestroy.
	 */
	ArrayList<WallpaperItem> wallpaperItems = new ArrayList<WallpaperItem>();
	private Button setWallpaperButton;
	private View scrollAppLayout;
	private ThemeScrollLayout appScroll;
	private PackageReceiver packageReceiver;
	
	float touchX = 0;
	float touchY = 0;
	
	int thumbSize = 20;
	
	final String launcherPackage = "com.jalvaza.launcher2";
	final String launcherApkName = "launcher3.apk"; 
	private WallpaperAdapter wallpaperAdapter;
	
	String pendingMessage = "";
	
	// 安装包暂存在本应用的私有目录，只供安装程序读取
	private final String tempApkPath = "jalvaza_launcher_temp.apk";

	boolean pendingInstall = false;
	private boolean storageMounted;

	int pageIndex = 0;
	
	int scrollOffset = 0;

	BroadcastReceiver wallpaperReceiver = new PackageChangeReceiver(this);

	/**
	 * The dialog's result goes to a ResourceCallback bound to this activity and the chosen app.
	 */
	void confirmDownload(AppResource app) {
		AppUtils.showDownloadDialog(this, app, new ResourceCallback(this, app));
	}

	/**
	 * Streams an asset into the app's private files directory in 8 KB chunks until read returns 0
	 * or -1. newPath must be a bare file name, because openFileOutput rejects path separators. The
	 * finally block always closes the asset stream, even when openFileOutput throws, and closes
	 * the output only if it was opened.
	 */
	private void copyAsset(String assetPath, String newPath) throws IOException {
		InputStream in = getAssets().open(assetPath);
		FileOutputStream outStream = null;
		try {
			outStream = openFileOutput(newPath, Context.MODE_WORLD_READABLE);

			byte[] buf = new byte[8192];
			int read;
			while ((read = in.read(buf)) > 0) {
				outStream.write(buf, 0, read);
			}
		} finally {
			in.close(); in = null;
			if (outStream != null) {
				outStream.close(); outStream = null;
			}
		}
	}

	/**
	 * Resolves a resource by name at runtime and returns 0 when no resource of that name and type
	 * exists.
	 */
	int getResourceId(String name, String type) {
		Resources resource = this.getResources();
		String pkgName = this.getPackageName();
		return resource.getIdentifier(name, type, pkgName);
	}

	/**
	 * An installed package is launched and this activity finishes. Otherwise type 1 hands a built
	 * URL to ApkDownloader, and type 2 prepares the install and then runs ResourceInstallRunnable
	 * on a new thread. Any other type does nothing.
	 */
	void handleAppResource(AppResource app) {
		if (AppUtils.isInstalled(this, app.package_name)) {
			AppUtils.launchApp(this, app.package_name);
			finish();
		} else if (app.type == 1) {
			String file_url = UrlBuilder.buildDownloadUrl(this, app.id, AppConfig.channelId,
					AppConfig.userId, app.version, app.package_name, app.retype, null);
			ApkDownloader.startDownload(this, app.id,
					app.name, app.package_name, app.version, file_url,
					AppConfig.apkDir, app.retype);
		} else if (app.type == 2) {
			AppUtils.prepareInstall(this, app);
			Runnable r = new ResourceInstallRunnable(this, app);
			Thread thread = new Thread(r);
			thread.start();
		}
	}

	private void bindListeners() {
		this.setWallpaperButton.setOnClickListener(new SetWallpaperClickListener(this));
	}

	/**
	 * 计算屏幕尺寸
	 */
	protected void computeSizes() {
		DisplayMetrics dm = new DisplayMetrics();
		Display d = this.getWindowManager().getDefaultDisplay();
		d.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Normalises to the long and short sides so orientation doesn't matter.
		int h = Math.max(screenWidth, screenHeight);
		int w = Math.min(screenWidth, screenHeight);

		// Example: 1080x1920 gives w=1080 and h=1920, so textureSize = max(2160, 1920) = 2160 and
		// screenLongSide = 1920.
		textureSize = Math.max((int) (w * 2.0F),h);
		screenLongSide = h;
		// Started with start(), so computeSizes returns without waiting for it.
		new DimensionTask(this, "setWallpaperDimission", dm).start();
	}

	/** 界面元素初始化 */
	private void initWidgets() {
		wallpaperManager = WallpaperManager.getInstance(this);
		preferences = getSharedPreferences("preference",
				Context.MODE_PRIVATE);
		
		computeSizes();

		// 自定义手势监听
		gestureDetector = new GestureDetector(this,
				new GestureListener(this));

		setWallpaperButton = (Button) findViewById(R.id.set_wallpaper);
		wallpaperView = (ImageView) findViewById(R.id.wallpaper);
		// 开启缓存
		wallpaperView.setDrawingCacheEnabled(true);

		// 本地壁纸的处理
		gallery = (Gallery) this.findViewById(R.id.gallery);

		// The adapter reads activity.wallpaperItems on every call, so addWallpaper's
		// notifyDataSetChanged is what makes new items appear.
		wallpaperAdapter = new WallpaperAdapter(this,this);
		gallery.setAdapter(wallpaperAdapter);
		// gallery滑动的时候不断调回onItemSelected方法，默认为ture
		// 当值为false时只有手指离开后才调用onItemSelected方法
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));
	}

	final void setupContent() {
		this.setContentView(R.layout.activity_main);

		this.initWidgets();
		// A snapshot taken once at creation; isStorageAvailable returns this value, not the live
		// mount state.
		this.storageMounted = this.isExternalStorageMounted();

		String[] fileNames = this.getResources().getStringArray(
				R.array.wallpaper_file_names);
		// The task receives the file names listed in the wallpaper_file_names array resource.
		wallpaperLoadTask = new WallpaperLoadTask(this);
		wallpaperLoadTask.execute(fileNames);

		bindListeners();
	}
	
	/** 安装dialog启动器 **/
	final void showInstallDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.install_title)
				.setMessage(R.string.install_toast)
				.setPositiveButton(R.string.confirm,
						new ConfirmListener(this))
				.setNegativeButton(R.string.cancel,
						new CancelListener(this)).create()
				.show();
	}

	/**
	 * Targets an explicit component in the launcher package with the "wallpaper" extra set, and
	 * finishes only if startActivity succeeds. Any exception, such as the launcher not being
	 * installed, shows a toast and leaves this activity open.
	 */
	final void launchDesktop() {
		try {
			// 启动主屏
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("wallpaper", true);
			ComponentName cn = new ComponentName("com.jalvaza.launcher2",
					"com.jalvaza.launcher3d.Launcher");
			intent.setComponent(cn);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("exception ---->" + e.toString());
			Toast.makeText(this, "启动桌面出错", Toast.LENGTH_LONG).show();
		}
	}

	private void initRuntime(){
		Resources res = this.getResources();
		String pkgName =getPackageName();
		
		// app_name and share_info are optional; when a lookup returns 0 the matching field stays
		// null.
		int m_app_name_id = res.getIdentifier("app_name", "string", pkgName);
		if(m_app_name_id != 0) {
			appName = res.getString(m_app_name_id);
		}

		int m_share_info_id = res.getIdentifier("share_info", "string", pkgName);
		if (m_share_info_id != 0) {
			shareInfo = res.getString(m_share_info_id);
		}
		AppConfig.init(this);
		// The handler is created here, before the background loader thread starts.
		handler = new UiHandler(this);
		
		initScrollViews();
		startBackgroundLoad();
		
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, and an IntentFilter without this data scheme
		// would not match them.
		packageFilter.addDataScheme("package");
		
		packageReceiver = new PackageReceiver(this);
		registerReceiver(packageReceiver, packageFilter);

		// The app lists are filled here, just before refreshAppViews reads them.
		loadAppLists();
		refreshAppViews();
	}
	
	private WallpaperLoadTask wallpaperLoadTask;
	
	/**
	 * Calls notifyDataSetChanged, which touches the Gallery, so it has to run on the UI thread.
	 */
	public void addWallpaper(WallpaperItem wallpaper) {
		wallpaperItems.add(wallpaper);
		wallpaperAdapter.notifyDataSetChanged();
	}
	
	//初始化应用显示的view
	private void initScrollViews(){
		Resources res = this.getResources();
		String pkgName =getPackageName();
		
		int m_scroll_app_layout_id = res.getIdentifier("scroll_app_layout", "id", pkgName);
		scrollAppLayout = findViewById(m_scroll_app_layout_id);
		
		int m_app_scroll_id = res.getIdentifier("app_scroll", "id", pkgName);
		appScroll = (ThemeScrollLayout) findViewById(m_app_scroll_id);

		iconView = (ImageView) findViewById(res.getIdentifier("app_icon", "id", pkgName));
		appInfoView = findViewById(res.getIdentifier("app_info_layout", "id", pkgName));
		loadingView = findViewById(res.getIdentifier("loading", "id", pkgName));
	}
	
	public List<AppResource> localApps ;
	public List<AppResource> downloadApps ;
	public List<AppResource> bannerApps ;
	public String label;
	private String settingsClassName;
	private String appName;
	private String shareInfo;
	
	// 从数据库加载应用列表
	private void loadAppLists(){
		downloadApps = new ArrayList<AppResource>();
		localApps = new ArrayList<AppResource>();
		bannerApps = new ArrayList<AppResource>();
		List<AppResource> all_apps = AppResourceDao.getInstance(this).query(
				null, null, null, null);
		for (int i = 0; i < all_apps.size(); i++) {
			AppResource app = all_apps.get(i);
			if (app.retype == 0) {
				localApps.add(app);
			} else if (app.retype == 1) {
				downloadApps.add(app);
			} else if (app.retype == 2) {
				bannerApps.add(app);
			}
		}
	}
	
	// 持久化应用列表
	final void persistAppLists() {
		AppResourceDao.getInstance(this).delete(null, null);
		for (int i = 0; i < localApps.size(); i++) {
			AppResourceDao.getInstance(this).insert(localApps.get(i));
		}
		for (int i = 0; i < downloadApps.size(); i++) {
			AppResourceDao.getInstance(this).insert(downloadApps.get(i));
		}
		for (int i = 0; i < bannerApps.size(); i++) {
			AppResourceDao.getInstance(this).insert(bannerApps.get(i));
		}
	}

	private void startBackgroundLoad() {
		Runnable r = new StartupLoader(this);
		Thread thread = new Thread(r);
		thread.start();
	}

	private void showScrollLayout() {
		scrollAppLayout.setVisibility(View.VISIBLE);
	}
	
	private View appInfoView;
	private View loadingView;
	
	// 启动下载
	final void startLocalDownload() {
		boolean iconLoading = false;
		for (int i = 0; i < downloadApps.size(); i++) {
			if (!AppUtils.isInstalled(this, downloadApps.get(i).package_name)) {
				appInfoView.setTag(i);
				IconLoadCallback startupIconCallback = new IconLoadCallback(
						iconView);
				IconDownloadTask down = new IconDownloadTask(
						this, downloadApps.get(i).id, downloadApps.get(i).name, 0,
						AppConfig.iconDir, downloadApps.get(i).iconurl, startupIconCallback);
				Thread thread = new Thread(down);
				thread.start();

				iconLoading = true;
				break;
			}
		}

		if (iconLoading) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Like startLocalDownload, this starts at most one download: the ad picture of the first
	 * banner app that is not installed, with no callback.
	 */
	private void startBannerDownload() {
		for (int i = 0; i < bannerApps.size(); i++) {
			if (!AppUtils.isInstalled(this,
					bannerApps.get(i).package_name)) {
				IconDownloadTask down = new IconDownloadTask(
						this, bannerApps.get(i).id, bannerApps.get(i).name, 0,
						AppConfig.iconDir, bannerApps.get(i).adpic, null);
				Thread thread = new Thread(down);
				thread.start();
				break;
			}
		}
	}
	
	@SuppressLint("NewApi")
	final void buildAppGrid(){
		appScroll.removeAllViews();
		int page_number = 0;
		if (localApps.size()%columnCount == 0) {
			page_number = localApps.size()/columnCount;
		}else {
			page_number = localApps.size()/columnCount+1;
		}
		for(int i = 0; i<page_number; i++){
			//创建以行号加载数据的gridView
			GridView gridView = new GridView(this);
			// The selector drawable id is resolved by name, like the views in initScrollViews.
			gridView.setSelector(getResources().getIdentifier("transparence", "color", getPackageName()));
			AppAdapter adapter = new AppAdapter(this, localApps, i);
			gridView.setAdapter(adapter);
			gridView.setVerticalSpacing(0);
			gridView.setVerticalFadingEdgeEnabled(false);
			gridView.setHorizontalSpacing(0);
			gridView.setHorizontalFadingEdgeEnabled(false);
			gridView.setNumColumns(columnCount);
			gridView.setOnItemClickListener(itemClickListener);
			appScroll.addView(gridView);
			System.out.println("test:add view"+i);
		}
		appScroll.requestLayout();
		appScroll.postInvalidate();
	}
	
	
	/**
	 * Moves installed apps to the end while keeping the relative order inside each group. For
	 * example, [A(installed), B, C(installed)] becomes [B, C, A] after moving A, then [B, A, C]
	 * after moving C.
	 */
	private void sortInstalledLast() {
		ArrayList<AppResource> list = new ArrayList<AppResource>();
		for (int i = 0; i < localApps.size(); i++) {
			AppResource app = localApps.get(i);
			if (AppUtils.isInstalled(this, app.package_name)) {
				list.add(app);
			}
		}

		for (int i = 0; i < list.size(); i++) {
			localApps.remove(list.get(i));
			localApps.add(list.get(i));
		}
	}
	
	//刷新图标，改变状态
	final void refreshAppViews() {
		if (downloadApps.size() > 0 || localApps.size() > 0) {
			showScrollLayout();
		}
		this.startBannerDownload();
		System.out.println("load data:"+this.localApps.size());
		this.sortInstalledLast();
		System.out.println("test:sort");
		this.buildAppGrid();
		System.out.println("test:load");
		
	}
	
	public boolean isStorageAvailable() {
		return storageMounted;
	}

	/**
	 * A NameNotFoundException is treated as "not installed"; any successful lookup means
	 * installed.
	 */
	public boolean isPackageInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	/** 应用是否安装 **/
	public boolean isLauncherInstalled() {
		return this.isPackageInstalled(launcherPackage);
	}

	public boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/** 从assets复制APK并安装 **/
	public void downloadApk(String sourceFile) throws IOException {
		copyAsset(sourceFile, tempApkPath);
		
		installApk(getFileStreamPath(tempApkPath).getPath());
	}


	/** 安装应用 */
	public void installApk(String apkPath) {
		// Hands the file to whichever activity handles the package-archive MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkPath),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println();
	}

	/**
	 * Shared by every GridView page that buildAppGrid creates.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	private int pendingAction = 0;
	
	
	
	/** 初始化方法:activity基本内容 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setupContent();
		//添加初始化
		initRuntime();
	}

	/** 初始化方法:activity onDestroy周期方法**/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		int length = wallpaperItems.size();
		// 回收壁纸
		for (int i = 0; i < length; i++) {
			WallpaperItem item = wallpaperItems.get(i);
			if (item.fullBitmap != null && !item.fullBitmap.isRecycled()) {
				item.fullBitmap.recycle();
			}
			if (item.thumbBitmap != null && !item.thumbBitmap.isRecycled()) {
				item.thumbBitmap.recycle();
			}
		}
		if (downloadApps != null) {
			downloadApps.clear();
		}
		if (localApps != null) {
			localApps.clear();
		}

		// Throws if the receiver was never registered, that is, if initRuntime did not run.
		this.unregisterReceiver(packageReceiver);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == getResourceId("ues_wallpaper", "id")) {
			// The use-wallpaper branch sets this flag to 1, reports the action, then runs
			// WallpaperSetRunnable off the UI thread.
			pendingAction = 1;
			
			AppUtils.reportAction(this, AppConfig.reportUrl, wallpaperUrl,appName);
			Runnable r = new WallpaperSetRunnable(this);
			Thread thread = new Thread(r);
			thread.start();
		} else if (id == getResourceId("setting", "id")) {
			//设置
			try {
				// The banner list reaches the settings screen through the static SharedData field,
				// not through the intent.
				SharedData.bannerApps = bannerApps;
				Intent intent = new Intent(this, Class.forName(settingsClassName));
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else if (id == getResourceId("share", "id")) {
			//分享
			AppUtils.share(this, "选择分享方式：", appName, shareInfo, null);
		} else if (id == getResourceId("app_info_layout", "id")) {
			if (v.getTag() != null) {
				// The tag is the downloadApps index set by startLocalDownload; with no tag, the
				// click is ignored.
				int tag = (Integer) v.getTag();
				AppResource app = downloadApps.get(tag);
				// The string resource is parsed as a boolean: only "true", in any letter case,
				// downloads directly, and any other value shows the confirmation dialog.
				if (Boolean.parseBoolean(getString(getResourceId("open_direct_downloads", "string")))) {
					
					handleAppResource(app);
				} else {
					confirmDownload(app);
				}
			}
		}
	}

	private String wallpaperUrl;

}
