/*
 * Runs the home screen. onCreate registers the activity on the application, loads the device
 * presets and builds the workspace. It then fills the model, draws its items and runs any factory
 * code carried by the starting intent; later intents reach the same code through onNewIntent. The
 * activity stays registered as app.launcher until it is destroyed, which lets the model redraw the
 * workspace after its data changes.
 */
package com.evvivex.elnevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.preset.PresetLoader;
import com.evvivex.elnevex.util.ToastHelper;
import com.evvivex.elnevex.util.WorkspaceLayoutWriter;
import com.evvivex.elnevex.view.Workspace;

/**
 * The home screen: the workspace's pages of cells, its edit bar and the save-layout control. It
 * loads the device presets (config, factory codes, hidden apps) and runs a factory code that it
 * is started with ("code").
 */
public class ElneVex extends Activity implements View.OnClickListener {

	private Workspace workspace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LauncherApplication app = (LauncherApplication) getApplication();
		// ElneVexModel.notifyChanged reaches the workspace through this field; until this line it
		// has nothing to redraw.
		app.launcher = this;

		PresetLoader.loadConfig(this);
		PresetLoader.loadFactory(this);
		PresetLoader.loadHideApps(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.elauncher);
		workspace = (Workspace) findViewById(R.id.workspace);
		workspace.setupViews(workspace);
		findViewById(R.id.save_layout).setOnClickListener(this);

		// The model must be loaded before refreshItems, which draws from the items this load fills
		// in.
		app.getModel().load();
		workspace.refreshItems();
		performFactoryCode(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		performFactoryCode(intent);
	}

	private void performFactoryCode(Intent intent) {
		String code = intent.getStringExtra(WorkspaceLayoutWriter.CODE);
		// An intent without the "code" extra runs nothing.
		if (code != null) {
			PresetLoader.performAction(code);
		}
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save_layout) {
			WorkspaceLayoutWriter.saveDefaultWorkspace(this, workspace);
			ToastHelper.makeToast(this, R.string.menu_savelayout, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// The home stays; back only leaves edit mode.
		if (workspace.isEditMode()) {
			workspace.setEditable(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LauncherApplication app = (LauncherApplication) getApplication();
		// Cleared only if no newer home activity has already put itself there.
		if (app.launcher == this) {
			app.launcher = null;
		}
	}
}
