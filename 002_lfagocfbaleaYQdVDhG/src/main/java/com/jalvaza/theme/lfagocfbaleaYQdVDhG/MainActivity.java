/*
 * Shows one confirmation dialog that either opens an installed launcher with this app's package
 * name or installs a bundled launcher APK. initState builds mState as bit flags from the installed
 * packages and their versions. onCreate picks the dialog from those bits, and startLauncher picks
 * the launcher component from the same bits. Installing copies an asset into private storage and
 * opens the system installer; if that throws, DownloadService is started to fetch the APK instead.
 */
package com.jalvaza.theme.lfagocfbaleaYQdVDhG;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 拉起桌面主页
 * 
 */
public class MainActivity extends Activity {

	/**
	 * Bitwise OR of the STATE_ flags below, filled by initState; zero means neither launcher
	 * package was found.
	 */
	private int mState;

	private static final int STATE_BLUE_INSTALLED = 1;
	private static final int STATE_JALVAZA_INSTALLED = 1 << 1;
	private static final int STATE_JALVAZA_BLUE_INSTALLED = 1 << 2;
	private static final int STATE_JALVAZA_OLD_INSTALLED = 1 << 3;
	private static final String PACKAGENAME_BLUE = "com.jalvaza.launcher3d";
	private static final String PACKAGENAME_JALVAZA = "com.jalvaza.launcher2";

	// 安装包暂存在本应用的私有目录，只供安装程序读取
	private final String apk_temp_path = "temp";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(new View(this));
		initState();
		// Example: PACKAGENAME_JALVAZA at version 40 plus PACKAGENAME_BLUE gives 2|4|1 = 7, which
		// takes the first dialog. PACKAGENAME_JALVAZA at version 39 alone gives 2, which takes the
		// install prompt.
		if((mState & STATE_JALVAZA_INSTALLED) != 0){
			if ((mState & STATE_JALVAZA_BLUE_INSTALLED) == STATE_JALVAZA_BLUE_INSTALLED) {
				createDialog("应用", "点击确定启动桌面并应用该主题",
						"确定", "取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startLauncher();
								MainActivity.this.finish();
							}
						}).show();
			} else if ((mState & STATE_BLUE_INSTALLED) == STATE_BLUE_INSTALLED) {
				createDialog("应用", "点击确定启动桌面并应用该主题",
						"确定", "取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startLauncher();
								MainActivity.this.finish();
							}
						}).show();
			} else {
				 createDialog("提示", "您的桌面版本太低,请安装最新版本后再应用主题，点击\"确定\"后开始安装，点击\"取消\"退出。",
				 "确定","取消",
				 new DialogInterface.OnClickListener() {
				
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 // The bundled asset is tried first; any exception, such as a missing asset,
					 // starts the network download service instead.
					 try {
						installAssetApkFile("launcher3.apk");
					} catch (Exception e) {
						e.printStackTrace();
						startDownload();
					}
					 MainActivity.this.finish();
				 }
				 }).show();
			}
		}else if ((mState & STATE_BLUE_INSTALLED) == STATE_BLUE_INSTALLED) {
			createDialog("应用", "点击确定启动桌面并应用该主题",
					"确定", "取消",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							startLauncher();
							MainActivity.this.finish();
						}
			}).show();
		} else if((mState & STATE_JALVAZA_OLD_INSTALLED) == STATE_JALVAZA_OLD_INSTALLED){
			 createDialog("提示", "您的桌面版本太低,请安装最新版本后再应用主题，点击\"确定\"后开始安装，点击\"取消\"退出。", "确定","取消",
			 new DialogInterface.OnClickListener() {

				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 try {
						installAssetApkFile("launcher3.apk");
					} catch (Exception e) {
						e.printStackTrace();
						startDownload();
					}
					 MainActivity.this.finish();
				 }
			 }).show();
		} else {
			 // Reached when mState is 0, meaning no launcher package was found, so the prompt
			 // offers a first install.
			 createDialog("提示", "您的手机没有安装桌面工具，点击\"确定\"后开始安装，点击\"取消\"退出。", "确定", "取消",
			 new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 try {
						installAssetApkFile("launcher3.apk");
					} catch (Exception e) {
						e.printStackTrace();
						startDownload();
					}
				 MainActivity.this.finish();
			 }
			 }).show();
		}
	}

	/**
	 * Only reads what is installed; PACKAGENAME_JALVAZA with versionCode 40 or higher also sets
	 * STATE_JALVAZA_BLUE_INSTALLED.
	 */
	private void initState() {
		if (checkPackageExist(PACKAGENAME_JALVAZA)) {
			mState |= STATE_JALVAZA_INSTALLED;
			if (getVersionCode(PACKAGENAME_JALVAZA) >= 40) {
				mState |= STATE_JALVAZA_BLUE_INSTALLED;
			}
		}
		if (checkPackageExist(PACKAGENAME_BLUE)) {
			mState |= STATE_BLUE_INSTALLED;
		}
	}

	private void startLauncher() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		// The "theme" extra carries this app's package name to whichever launcher is started.
		i.putExtra("theme", getPackageName());

		// Order of preference: the newer PACKAGENAME_JALVAZA build, then PACKAGENAME_BLUE, then
		// the older PACKAGENAME_JALVAZA component. A failed launch shows a toast instead of
		// throwing.
		if ((mState & STATE_JALVAZA_INSTALLED) == STATE_JALVAZA_INSTALLED) {
			try {
				if ((mState & STATE_JALVAZA_BLUE_INSTALLED) == STATE_JALVAZA_BLUE_INSTALLED) {
					i.setClassName(PACKAGENAME_JALVAZA,
							"com.jalvaza.launcher3d.Launcher");
				} else if ((mState & STATE_BLUE_INSTALLED) == STATE_BLUE_INSTALLED) {
					i.setClassName(PACKAGENAME_BLUE,
							"com.jalvaza.launcher3d.Launcher");
				} else {
					i.setClassName(PACKAGENAME_JALVAZA,
							"com.jalvaza.launcher2.Launcher");
				}

				startActivity(i);
			} catch (Exception e) {
				Toast.makeText(this, "启动桌面出错", Toast.LENGTH_LONG).show();
			}
		} else if((mState & STATE_BLUE_INSTALLED) == STATE_BLUE_INSTALLED) {
			try {
				i.setClassName(PACKAGENAME_BLUE,
						"com.jalvaza.launcher3d.Launcher");
				startActivity(i);
			} catch (Exception e) {
				Toast.makeText(this, "启动桌面出错", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Callers supply only the positive listener; the negative button and a back-press cancel both
	 * just finish the activity.
	 */
	private Dialog createDialog(String title, String msg,
			String positiveButtonStr, String negativeButtonStr,
			DialogInterface.OnClickListener positiveButtonListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(positiveButtonStr, positiveButtonListener);
		builder.setNegativeButton(negativeButtonStr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.this.finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				MainActivity.this.finish();
			}
		});
		return builder.create();
	}

	private void startDownload() {
		Intent service = new Intent(this, DownloadService.class);
		startService(service);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying this activity also ends the whole app process.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 检查packagename是否存在
	 */
	public boolean checkPackageExist(String packageName) {
		boolean isExist = false;
		// A null or empty name returns false without asking the package manager.
		// GET_UNINSTALLED_PACKAGES also matches apps that were removed but kept their data.
		if (packageName != null && !"".equals(packageName)) {
			try {
				getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				isExist = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return isExist;
	}

	/**
	 * @brief 返回指定包名程序的版本号
	 */
	int getVersionCode(String packageName) {
		// Returns 0 when the package is not found, which stays below the threshold of 40 used in
		// initState.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public void installApk(String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(
				Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");
		startActivity(i);
	}
	
	public void installAssetApkFile(String filePath) throws IOException {
			// The asset is copied into the private file named by apk_temp_path, and the installer
			// gets that file's absolute path.
			copyAssetToPrivateFile(filePath, apk_temp_path);
			installApk(getFileStreamPath(apk_temp_path).getPath());
	}

	private void copyAssetToPrivateFile(String asset_path, String dest)
			throws IOException {
		InputStream is = getAssets().open(asset_path);
		try {
			// openFileOutput replaces any earlier copy, and MODE_WORLD_READABLE lets the separate
			// installer process open it.
			FileOutputStream fos = openFileOutput(dest, MODE_WORLD_READABLE);
			try {
				byte[] buffer = new byte[8192];
				int count = 0;
				// Copies in 8 KB chunks until read returns -1. The nested finally blocks close the
				// output and then the asset stream, even when a write throws.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
			} finally {
				fos.close();
			}
		} finally {
			is.close();
		}
	}
}
