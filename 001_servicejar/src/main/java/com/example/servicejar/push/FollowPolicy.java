package com.example.servicejar.push;

import android.content.Context;
import android.util.Log;

import com.example.servicejar.Config;
import com.example.servicejar.common.dao.greendao.PushAd;
import com.example.servicejar.common.util.SLog;

import java.util.List;

/**
 * Persists the index through Config, so the rotation resumes where it stopped after a reset.
 */
public class FollowPolicy extends BasePolicy
{
	Context context;
	
	@Override
	public boolean isEnd()
	{
		SLog.e("PushAd", "isEnd index === "+currIndex);
		// The end is reached only once the index has moved past the last ad. An index of -1 never
		// counts as the end.
		if(hasAds() && currIndex != -1 && currIndex >= ads.size())
			return true;
		else {
			return false;
		}
	}

	@Override
	public PushAd next()
	{
		PushAd ad = null;
		
		if(hasAds())
		{
		  SLog.e("PushAd", "currIndex++ index === "+currIndex);
			// The index is saved before the bounds check, so the stored value can equal the list
			// size.
			currIndex++;
			Config.setPushAdLastIndex(context, currIndex);
			
			if(currIndex < ads.size())
			{
				ad = (PushAd) ads.get(currIndex);
				SLog.w("PushAd", "Current ad ==  : "+ad+"  currIndex == "+currIndex);
			}
		}
		
		return ad;
	}

	@Override
	public void reset(Context context, List ads)
	{
		if(context != this.context )
			this.context = context;
		
		if(ads != null && ads.size() > 0)
		{
			if(this.ads != null && this.ads.size() > 0)
				this.ads.clear();
			
			this.ads = ads;
			
			// continue for last index
			int start_idx = Config.getPushAdLastIndex(this.context);
			
			// An out-of-range stored index, for example after the list shrank, restarts from -1.
			// Otherwise the cursor sits on the last shown ad, and next() moves to the following
			// one.
			if(start_idx < 0 || start_idx >= ads.size())
				currIndex = -1;
			else {
				currIndex = start_idx;
			}
		}else {
			Log.w("IPolicy", "Reset : empty ad list");
		}
	}
}
