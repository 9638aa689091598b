/*
 * Responds to the package install, uninstall and replace callbacks with the same three steps. It
 * refreshes the app status held by AppManager, then redraws the app list and the detail screen's
 * download button, each only when that screen's getInstance returns non-null.
 */
package com.quararex.recommend.receiver;

import android.content.Context;

import com.quararex.recommend.AppManager;
import com.quararex.recommend.ui.AppDetailActivity;
import com.quararex.recommend.ui.AppListActivity;

public class DefaultPackageInfoAction implements PackageInfoReceiver.IPackageInfoAction
{
	public DefaultPackageInfoAction(Context context)
	{
	}
	
	@Override
	public void onInstalled()
	{
		// The status is refreshed first, so the list and the button that follow redraw from the
		// updated status.
		AppManager.getInstance().refreshAppInfoStatus();
		if (AppListActivity.getInstance() != null)
			AppListActivity.getInstance().refreshListView();
		if (AppDetailActivity.getInstance() != null)
			AppDetailActivity.getInstance().refreshDownloadBtn();
	}

	@Override
	public void onUninstalled()
	{
		AppManager.getInstance().refreshAppInfoStatus();
		if (AppListActivity.getInstance() != null)
			AppListActivity.getInstance().refreshListView();
		if (AppDetailActivity.getInstance() != null)
			AppDetailActivity.getInstance().refreshDownloadBtn();
	}

	@Override
	public void onReplaced()
	{
		AppManager.getInstance().refreshAppInfoStatus();
		if (AppListActivity.getInstance() != null)
			AppListActivity.getInstance().refreshListView();
		if (AppDetailActivity.getInstance() != null)
			AppDetailActivity.getInstance().refreshDownloadBtn();
	}

}
