/*
 * Shows a settings list with the app version and an open-source license entry, and a toolbar back
 * arrow that finishes the activity. Tapping the license entry opens LicenseActivity, and tapping
 * any other entry does nothing. HockeyAppHelper is registered on resume and unregistered on pause
 * and on destroy.
 */
package io.mimi.music.views.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toolbar;

import io.mimi.music.R;
import io.mimi.music.adapters.SettingsAdapter;
import io.mimi.music.models.entities.SettingType;
import io.mimi.music.tracking.HockeyAppHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {
	private ListView mListView;
	private SettingsAdapter mSettingsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

		mToolbar.setNavigationIcon(R.drawable.ic_back_white_24dp);

		mListView = (ListView) findViewById(R.id.list_view);

		initializeProgress();
		initializeToolbar(mToolbar);
		initializeLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		HockeyAppHelper.unregister();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;

		// android.R.id.home is the toolbar's navigation button; it finishes this activity instead
		// of navigating to a parent.
		if (item.getItemId() == android.R.id.home) {
			this.finish();

			returnValue = true;
		}
		else {
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	@Override
	protected void onPause() {
		super.onPause();

		HockeyAppHelper.unregister();
	}

	@Override
	protected void onResume() {
		super.onResume();

		HockeyAppHelper.register(this);
	}

	private void initializeLayout() {
		// The adapter receives the version row first and the license row second.
		List<SettingType> settingTypes = new ArrayList<>(1);
		settingTypes.add(SettingType.APP_VERSION);
		settingTypes.add(SettingType.OSS_LICENSE);

		mSettingsAdapter = new SettingsAdapter(this, settingTypes);
		mListView.setAdapter(mSettingsAdapter);

		setListItemSelectedListener();
	}

	private void initializeProgress() {
		ProgressDialog mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.dialog_message_sync_library));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			mProgressDialog.setProgressStyle(R.style.MimiProgressDialogStyle);
		}
	}

	private void setListItemSelectedListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SettingType settingType = mSettingsAdapter.getItem(position);
				// A null item is ignored, and only OSS_LICENSE has a case, so tapping the version
				// row does nothing.
				if (settingType != null) {
					switch (settingType) {
						case OSS_LICENSE:
							Intent intent = new Intent(SettingsActivity.this, LicenseActivity.class);
							SettingsActivity.this.startActivity(intent);
							break;
					}
				}
			}
		});
	}
}
