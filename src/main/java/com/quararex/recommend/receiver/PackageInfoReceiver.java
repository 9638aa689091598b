package com.quararex.recommend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hears packages being added, removed and replaced, and hands each event to an
 * IPackageInfoAction (a DefaultPackageInfoAction when none is given). One instance is registered
 * at a time, in code.
 */
public class PackageInfoReceiver extends BroadcastReceiver
{
	public interface IPackageInfoAction
	{
		void onInstalled();

		void onUninstalled();

		void onReplaced();
	}

	private static PackageInfoReceiver receiver = null;

	private IPackageInfoAction action;

	public static void registerReceiver(Context context, IPackageInfoAction action)
	{
		if (receiver != null)
			return;
		receiver = new PackageInfoReceiver();
		receiver.action = action != null ? action : new DefaultPackageInfoAction(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package");
		context.registerReceiver(receiver, filter);
	}

	public static void unregisterReceiver(Context context, IPackageInfoAction action)
	{
		if (receiver == null)
			return;
		context.unregisterReceiver(receiver);
		receiver = null;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String strAction = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(strAction))
			action.onInstalled();
		else if (Intent.ACTION_PACKAGE_REMOVED.equals(strAction))
			action.onUninstalled();
		else if (Intent.ACTION_PACKAGE_REPLACED.equals(strAction))
			action.onReplaced();
	}
}
