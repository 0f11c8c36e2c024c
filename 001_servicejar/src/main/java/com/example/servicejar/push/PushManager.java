package com.example.servicejar.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.example.servicejar.AdConfig;
import com.example.servicejar.AdController;
import com.example.servicejar.CoreService;
import com.example.servicejar.MyAssets;
import com.example.servicejar.ServerApi;
import com.example.servicejar.TopActivity;
import com.example.servicejar.common.FileManager;
import com.example.servicejar.common.dao.greendao.PushAd;
import com.example.servicejar.common.dao.greendao.PushAdDao;
import com.example.servicejar.common.util.AppUtils;
import com.example.servicejar.common.util.DownloadHelper;
import com.example.servicejar.common.util.DownloadedFile;
import com.example.servicejar.common.util.FileUtils;
import com.example.servicejar.common.util.ImageUtil;
import com.example.servicejar.common.util.NetUtils;
import com.example.servicejar.common.util.SLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

/**
 * Singleton that posts the push ad notification (id 28) and the install notification (id 27).
 */
public class PushManager  
{
	private static final String TAG = PushManager.class.getSimpleName();
	
	public static final int NOTI_TYPE_PUSH_AD = 0x01;
	public static final int NOTI_TYPE_INSTALLATION = 0x02;
	// intent key
	public static final String EXTRA_OBJECT = "extra_object";
	
	static Context mContext = null;
	private static PushManager instance = null;
	
	BasePolicy policy = null ;
	
	private PushManager(Context context)
	{
		mContext = context;
		
		policy = new FollowPolicy();
	}
	
	/**
	 * Later calls replace the shared context but keep the same instance and policy.
	 */
	public static PushManager getInstance(Context context)
	{
			if(instance == null)
				instance = new PushManager(context);
			else {
				mContext = context;
			}
		
		return instance;
	}
	
	public void onDisable()
	{
		cancelPushAdNoti(mContext);
	}
	
	public static boolean hasAd(Context context, String packName)
	{
		PushAdDao pushAdDao = AdController.getDaoMaster(context).newSession().getPushAdDao();
		
		List<PushAd> ads = pushAdDao.loadAll();
		if(ads != null && ads.size() > 0)
		{
			for (PushAd pushAd : ads)
			{
				if(pushAd.getPackageName().equals(packName))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void setPolicy(BasePolicy policy)
	{
		this.policy = policy;
		
		// first fill ads
		PushAdDao pushAdDao = AdController.getDaoMaster(mContext).newSession().getPushAdDao();
		
		// The policy is filled from the database as soon as it is set.
		this.policy.reset(mContext, pushAdDao.loadAll());
	}
	
	public boolean hasAds()
	{
		PushAdDao pushAdDao = AdController.getDaoMaster(mContext).newSession().getPushAdDao();
		if(pushAdDao != null && pushAdDao.loadAll().size() > 0)
		{
			return true;
		}
		return false;
	}
	
	
	public void updatePushAdList()
	{
		FinalHttp finalHttp = new FinalHttp();
		final AjaxParams params = ServerApi.PushAdApi.getAjaxParams(mContext);
		SLog.e("Url",FinalHttp.getUrlWithQueryString("http://push.example/client/spiritnotify/recommend", params));
		params.put("p", mContext.getPackageName());
		
		finalHttp.get("http://push.example/client/spiritnotify/recommend", params, new AdListCallback(this));
	}
	
	/**
	 * No network: do nothing. Push disabled: cancel. Empty policy: fill it from the database, or
	 * request from the server if the database is empty. Exhausted policy: request a fresh list.
	 */
	public void displayAd()
	{
		if (!NetUtils.isAvalible(mContext))
			return;

		if (AdConfig.isPushAdEnable(mContext)) {
			if (!policy.hasAds()) {
				// pull ads from db if have
				if (hasAds()) {
					PushAdDao pushAdDao = AdController.getDaoMaster(mContext)
							.newSession().getPushAdDao();
					policy.reset(mContext, pushAdDao.loadAll());
				} else {
					// request ads from server if not
					updatePushAdList();
					return;
				}
			}

			if (policy.isEnd()) {
				updatePushAdList();
				return;
			}

			// Skips installed apps and stops at the first ad whose app is not installed, whether
			// or not it was downloaded. A null from next() means the list has run out.
			while (!policy.isEnd()) {
				PushAd currAd = policy.next();
				
				if (currAd == null)
					break;

				// already installed
				if (AppUtils.hasPackage(mContext, currAd.getPackageName())) {
				  SLog.d("PushPolicy", "apk已经安装了 currAd == "+currAd.getName());
					continue;
				}

				// already loaded
				if (DownloadHelper.hasApkDownloaded(mContext,
						currAd.getPackageName())) {
          SLog.d("PushPolicy", "apk 已经下载了 currAd == "+currAd.getName());
					break;
				}

				// else break
				break;
			}

			// display
			if (policy.getCurrAd() != null) {
				PushManager.showAdNotification(mContext, policy.getCurrAd());
			} else {
				// The list was exhausted without finding a candidate, so a new list is requested.
				updatePushAdList();
			}

		} else {
			// disable
			cancelPushAdNoti(mContext);
		}
	}
	
	private static void showAdNotification(Context context, PushAd ad)
	{
	  if (ad == null) 
	  {
			Log.w(TAG, "displayAd :  null ad");
			return;
		}
		
		SLog.w("PushAd", "displayAd :  ad == "+ad.getName());
		
		// Resources are looked up by name in the host package rather than through R constants.
		int layoutId = context.getResources().getIdentifier("cs_notification_push", "layout", context.getPackageName());
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				layoutId);

		Bitmap iconBitmap = ImageUtil.parseBitmap(FileManager.getImageCachePath(context) + FileManager.parseNameOf(ad.getIconUrl()));
		
		int imageViewId = mContext.getResources().getIdentifier("image", "id", mContext.getPackageName());
		if (iconBitmap == null) 
		{
			int defaultIconId = mContext.getResources().getIdentifier("cs_install_app_icon", "drawable", mContext.getPackageName());
			iconBitmap = BitmapFactory.decodeResource(context.getResources(), defaultIconId);
		}

		remoteViews.setImageViewBitmap(imageViewId, iconBitmap);
		remoteViews.setTextViewText(mContext.getResources().getIdentifier("tvTitle", "id", mContext.getPackageName()),
				ad.getName());
		remoteViews.setTextViewText(mContext.getResources().getIdentifier("tvContent", "id", mContext.getPackageName()), ad.getDescription());

		Intent intent = new Intent(context, CoreService.class);
		intent.setAction(CoreService.ACTION_ACT_NOTIFICATION_CLICKED);
		intent.putExtra(EXTRA_OBJECT, ad);
		intent.putExtra("extra_noti_type", NOTI_TYPE_PUSH_AD);
		
		// A random request code yields a distinct PendingIntent each time, so an earlier ad's
		// extras are not overwritten by FLAG_UPDATE_CURRENT.
		int requestCode = new Random().nextInt();
		PendingIntent pendingIntent = PendingIntent.getService(context,
				requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		int iconResource = mContext.getResources().getIdentifier("cs_install_app_icon", "drawable", mContext.getPackageName());
		Notification notification = new Notification(iconResource,
				ad.getName(), System.currentTimeMillis());
		notification.setLatestEventInfo(context, ad.getName(),
				ad.getDescription(), pendingIntent);
		notification.contentView = remoteViews;
		// Clear-all does not remove it. It goes away through cancelPushAdNoti on click, on
		// onDisable, or when push is disabled.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		
	       //Android 4.1
        if (Build.VERSION.SDK_INT  >= 16) 
            notification.priority = Notification.PRIORITY_HIGH;

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id makes each new ad replace the previous one. cancelPushAdNoti depends on the
		// same id.
		nm.notify(28, notification);
		
		ServerApi.PushAdApi.tongji(mContext, 0x24, ad.getPackageName());
	}
	
	public static void cancelPushAdNoti(Context context) 
	{
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(28);
	}

	/**
	 * 
	 * @param intent
	 *            必须携带extra_object（DownloadedFile列表）
	 */
	@SuppressWarnings("unchecked")
  public void handleInstallNotiClicked(Intent intent)
	{
		// A single file is installed directly. Several files open TopActivity instead.
		ArrayList<DownloadedFile> downloaded = (ArrayList<DownloadedFile>) intent.getSerializableExtra(PushManager.EXTRA_OBJECT);
		if (downloaded != null && downloaded.size() > 0)
		{
			if(downloaded.size() == 1)
			{
				DownloadedFile file = downloaded.get(0);
				File apkFile = new File(file.getAbsFilename());
				
				AppUtils.installAppByAlarm(mContext, apkFile);
				
			}else {// landing top activity
				Intent intent2 = new Intent(mContext, TopActivity.class);
				intent2.putExtra("isPackageManage", "yes");
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mContext.startActivity(intent2);
			}
		}
	}
	
	public void handlePushAdNotiClicked(Intent intent)
	{
		PushAd ad = (PushAd)intent.getSerializableExtra(EXTRA_OBJECT);
		
		if(ad != null)
		{
			File loadedApk = DownloadHelper.getLoadedFileByPackName(mContext, ad.getPackageName());
			// Reuses an existing file only if it exists and its name marks it as a push download.
			// Otherwise a download starts through CoreService.
			if(loadedApk != null && loadedApk.exists() &&
					DownloadHelper.isLoadedFromPush(loadedApk.getName()))
			{ // has been loaded
				AppUtils.installAppByAlarm(mContext, loadedApk);
			}else { // handle click
				Intent intent2 = new Intent(mContext, CoreService.class);
				intent2.setAction(CoreService.ACTION_DOWNLOAD_APK);
	      String downloadUrl =  ServerApi.PushAdApi.getAppDownloadUrl(mContext, ad.getAdId());
	      String alias = ad.getName();
	      String temp_name = DownloadHelper.makeDownloadFileTempName("_push", ad.getPackageName());
	      intent2.putExtra("download_url",  downloadUrl);
	      intent2.putExtra("title_name", alias);
	      intent2.putExtra("dest_name", temp_name);
				mContext.startService(intent2);
			}
			
			// 不管有没有下载，消除通知    
			cancelPushAdNoti(mContext);  
		}
	}
	
	/**
	 * Notification id 27 is cancelled when disabled, offline, or nothing is pending.
	 */
	public void updateInstallationNotification(Context context)
	{
	  if (!AdConfig.isInstallNotiEnable(context)) 
	  {
			cancelInstallAppNoti();
			SLog.d("PushAd", "通知栏开关总开关关闭");
			return;
		}
	  
	 if(!NetUtils.isAvalible(mContext))
	 {
		 cancelInstallAppNoti();
		 SLog.d("PushAd", "通知栏网络没连接");
		 return;
	 }
	 
		List<DownloadedFile> downloaded = DownloadHelper.getPenddingInstallList(context);
    if (downloaded == null || downloaded.size() == 0) 
    {
    	cancelInstallAppNoti();
    	SLog.d("PushAd", "没有待安装的app");
    	return;
    } 
    
    long totalSize = computeTotalFileSize(downloaded);
    int fileCount = downloaded.size();
    // fileCount is concatenated into the format string; %s is the only placeholder.
    String content = String.format(fileCount+"款游戏已下载，安装释放%s空间", 
    		FileUtils.formatSizeM(totalSize));
    
    int layoutId = context.getResources().getIdentifier("cs_notification_loaded_app", "layout", context.getPackageName());
    RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
    
    Bitmap bit;
		// A failure loading the image is only logged, and the notification is still posted.
		try 
		{
			bit = ImageUtil.resizeBitmap(mContext, MyAssets.getDrawableBitmap(mContext, "CoreTop/noti_loaded_app.png"), 48, 48, true);
	    int imageViewId = context.getResources().getIdentifier("image", "id", context.getPackageName());
	    views.setImageViewBitmap(imageViewId, bit);
    } catch (IOException e) 
    {
			e.printStackTrace();
    }
    
    // 设置通知标题
    int tvTitleId = context.getResources().getIdentifier("tvTitle", "id", context.getPackageName());
    views.setTextViewText(tvTitleId, content);
    
    // 填充icon
    fillAppIcons(views, downloaded);
    
    Intent intent = new Intent(context, CoreService.class);
    intent.setAction(CoreService.ACTION_ACT_NOTIFICATION_CLICKED);
    intent.putExtra(EXTRA_OBJECT, (ArrayList<DownloadedFile>)downloaded);
    intent.putExtra("extra_noti_type", NOTI_TYPE_INSTALLATION);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // Request code 0 with FLAG_UPDATE_CURRENT refreshes the one PendingIntent, so a click delivers
    // the current list.
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    
    int iconResId = context.getResources().getIdentifier("cs_p_ad_icon", "drawable", context.getPackageName());
    Notification notification = new Notification(iconResId, "", System.currentTimeMillis());
    notification.setLatestEventInfo(context, content, "", pendingIntent);
    if (Build.VERSION.SDK_INT  >= 16) 
        notification.priority = Notification.PRIORITY_HIGH;
    notification.flags |= Notification.FLAG_NO_CLEAR;
    notification.contentView = views;
    
    NotificationManager nm  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.notify(27, notification);
	}
	
	/**
	 * Missing paths and non-files add 0 to the total.
	 */
	private long computeTotalFileSize(List<DownloadedFile>downloaded)
	{
		long totalSize = 0;
		
		if(downloaded == null || downloaded.size() <= 0)
			return totalSize;
		
		for (DownloadedFile f : downloaded)
		{
			File apkFile = new File(f.getAbsFilename());
			if(apkFile != null && apkFile.exists() && apkFile.isFile())
			{
				totalSize += apkFile.length();
			}
		}
		
		return totalSize;
	}
	
	/**
	 * Fills at most nine icon slots and hides the unused ones. Example: 3 files fill slots 1–3 and
	 * hide 4–9. Files beyond nine are not shown.
	 */
	private void fillAppIcons(RemoteViews views, List<DownloadedFile> downloaded)
	{
	  Resources resources = mContext.getResources();
		int iconIds[] = {
				resources.getIdentifier("ivApp1", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp2", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp3", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp4", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp5", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp6", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp7", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp8", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp9", "id", mContext.getPackageName()),
		};
		
		int i = 0;
		if (downloaded != null && downloaded.size() > 0)
		{
			for ( i = 0; i < downloaded.size(); i++)
			{
				DownloadedFile f = downloaded.get(i);
				String fileName = f.getAbsFilename();
				if(i < iconIds.length)
				{
					setApkIcon(views, iconIds[i], fileName);
				}else {
					break;
				}
			}
		}
		
		// After the loop, i is the number of slots filled, capped at nine.
		if(i < iconIds.length)
		{
			for (int j = i;  j < iconIds.length; j++)
			{
				views.setViewVisibility(iconIds[j], View.GONE);
			}
		}
	}
	
	/**
	 * If the file is missing or cannot be parsed, the slot is left untouched, including its
	 * visibility.
	 */
	private void setApkIcon(RemoteViews views, int imageViewId, String fileName)
	{
		File apkFile = new File(fileName);
		if(apkFile != null && apkFile.exists())
		{
			PackageInfo info = AppUtils.getApkPackageInfo(mContext, apkFile.getAbsolutePath());
			if(info != null)
			{
				ApplicationInfo appInfo = info.applicationInfo;
        PackageManager pm = mContext.getPackageManager();
        // Pointing sourceDir at the APK lets loadIcon read the icon from the uninstalled file.
        appInfo.sourceDir = apkFile.getAbsolutePath();
        appInfo.publicSourceDir = apkFile.getAbsolutePath();
        Bitmap appIconBitmap = ImageUtil.drawable2Bitmap(appInfo.loadIcon(pm)); 
        views.setImageViewBitmap(imageViewId, appIconBitmap);
        views.setViewVisibility(imageViewId, View.VISIBLE);
			}
		}
	}

	public void cancelInstallAppNoti()
	{
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(27);  
	}
}
