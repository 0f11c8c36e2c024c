/*
 * Handles the answer to the ad-list request: parses the JSON array into PushAd entities, replaces
 * the stored table with them, and re-applies the manager's current policy so it works from the new
 * list.
 */
package com.example.servicejar.push;

import com.example.servicejar.AdController;
import com.example.servicejar.common.dao.greendao.PushAd;
import com.example.servicejar.common.dao.greendao.PushAdDao;
import com.example.servicejar.common.util.SLog;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Stores the server's list of ads in place of the old ones and resets the manager's policy with them. */
public class AdListCallback extends AjaxCallBack<String> {
	private final PushManager manager;

	public AdListCallback(PushManager manager) {
		this.manager = manager;
	}

	@Override
	public void onSuccess(String json) {
		List<PushAd> ads = new ArrayList<PushAd>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// A missing packageName throws and drops the whole answer; other missing fields
				// become empty strings.
				ads.add(new PushAd(null, o.optString("adId"), o.optString("name"), o.getString("packageName"),
						o.optString("description"), o.optString("iconUrl")));
			}
		} catch (JSONException e) {
			SLog.w("PushAd", "bad ad list: " + e);
			return;
		}
		// An empty list keeps the old ads, so a failed, malformed or blank answer never clears
		// them.
		if (ads.isEmpty()) {
			return;
		}
		PushAdDao dao = AdController.getDaoMaster(PushManager.mContext).newSession().getPushAdDao();
		dao.deleteAll();
		dao.insertInTx(ads);
		manager.setPolicy(manager.policy);
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		SLog.w("PushAd", "ad list not fetched: " + errorNo + " " + strMsg);
	}
}
