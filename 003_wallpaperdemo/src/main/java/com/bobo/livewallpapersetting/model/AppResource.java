/*
 * Holds one recommended app as read from the server's JSON or the database. fromJson maps each
 * object of a JSON array to an AppResource in array order.
 */
package com.bobo.livewallpapersetting.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A recommended app: retype 0 local (the grid), 1 download (featured), 2 banner; type 1 download, 2 bundled. */
public class AppResource {
	public int id;
	public String name;
	public String package_name;
	public int type;
	public int retype;
	public int version;
	public String iconurl;
	public String adpic;

	/**
	 * id and package_name are required, and a missing one throws JSONException. Missing name gives
	 * "", missing ints give 0.
	 */
	public static List<AppResource> fromJson(JSONArray array) throws JSONException {
		List<AppResource> apps = new ArrayList<AppResource>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			AppResource app = new AppResource();
			app.id = o.getInt("id");
			app.name = o.optString("name");
			app.package_name = o.getString("package_name");
			app.type = o.optInt("type");
			app.retype = o.optInt("retype");
			app.version = o.optInt("version");
			// The null fallback keeps a missing picture null, which AppAdapter checks before it
			// looks for a stored icon.
			app.iconurl = o.optString("iconurl", null);
			app.adpic = o.optString("adpic", null);
			apps.add(app);
		}
		return apps;
	}
}
