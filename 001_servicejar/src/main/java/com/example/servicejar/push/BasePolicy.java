package com.example.servicejar.push;

import android.content.Context;
import android.util.Log;

import com.example.servicejar.common.dao.greendao.PushAd;

import java.util.List;

/**
 * Cursor over an ad list. currIndex -1 means no ad has been taken yet.
 */
public abstract class BasePolicy 
{
	List ads;
	int currIndex = -1;
	
	public void reset(Context context, List ads)
	{
		// A null or empty list keeps the previous list and index.
		if(ads != null && ads.size() > 0)
		{
			if(this.ads != null && this.ads.size() > 0)
				this.ads.clear();
			
			this.ads = ads;
			
			currIndex = -1;
		}else {
			Log.w("IPolicy", "Reset : empty ad list");
		}
	}
	
	public abstract boolean isEnd();
	public abstract PushAd next();
	
	/**
	 * Returns null while the index is -1 or past the end.
	 */
	public PushAd getCurrAd()
	{
		if(hasAds() && currIndex >=0 && currIndex < ads.size())
		{
			return (PushAd) ads.get(currIndex);
		}else {
			return null;
		}
	}

	public boolean hasAds()
	{
		return (ads != null && ads.size() > 0);
	}
}
