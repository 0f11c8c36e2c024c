/*
 * Builds its list from DownloadHelper.getPenddingInstallList, showing only the file names, and
 * keeps the DownloadedFile list so that a tapped row's position maps back to the full path handed
 * to AppUtils.installAppByAlarm.
 */
package com.example.servicejar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.servicejar.common.util.AppUtils;
import com.example.servicejar.common.util.DownloadHelper;
import com.example.servicejar.common.util.DownloadedFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** With extra isPackageManage=yes: the downloaded APKs waiting for install; a tap installs one. */
public class TopActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any other value or a missing extra finishes the activity before any view is set.
		if (!"yes".equals(getIntent().getStringExtra("isPackageManage"))) {
			finish();
			return;
		}
		// files is final so the click listener can index it; its order matches names row for row.
		final List<DownloadedFile> files = DownloadHelper.getPenddingInstallList(this);
		List<String> names = new ArrayList<String>();
		for (DownloadedFile f : files) {
			names.add(new File(f.getAbsFilename()).getName());
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppUtils.installAppByAlarm(TopActivity.this, new File(files.get(position).getAbsFilename()));
			}
		});
		setContentView(list);
	}
}
