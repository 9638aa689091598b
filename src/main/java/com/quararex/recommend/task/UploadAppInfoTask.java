package com.quararex.recommend.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.quararex.lib.http.HttpConst;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.HttpUploadStreamTask;
import com.quararex.recommend.Const;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.phoneinfo.DeviceInfo;
import com.quararex.recommend.model.phoneinfo.NetInfo;
import com.quararex.recommend.util.MiscUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the device (ua, screen, network) and its installed user apps, one "key=value" line
 * each, with the common parameters as form fields; once the server takes them, the upload time
 * goes into tj.rc, which makes the upload weekly.
 */
public class UploadAppInfoTask extends HttpUploadStreamTask {

	public UploadAppInfoTask(Context context, ICallBack callback) {
		super(context, callback);
		nTaskType = 108;
		setUrl(Const.URL.BASE_ERVER_URL + "uploadappinfo");
		UploadActionLogTask.addCommonParams(context, httpRequest);
	}

	public byte[] getAppInfoData() {
		DeviceInfo device = DeviceInfo.getInstance();
		NetInfo net = NetInfo.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append(Const.Params.PARAM_UA).append('=').append(device.getBrand()).append('|')
				.append(device.getModel()).append('|').append(device.getAndroidOSVer()).append('|')
				.append(device.getSDKVer()).append('\n');
		if (DataCenter.getInstance().scnInfo != null) {
			sb.append("screen=").append(DataCenter.getInstance().scnInfo.getSizeString()).append('\n');
		}
		sb.append("network=").append(net.getNetworkType()).append('|').append(net.getNetworkName())
				.append('|').append(net.getOperatorName()).append('\n');
		for (PackageInfo pak : context.getPackageManager().getInstalledPackages(0)) {
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				sb.append("app=").append(pak.packageName).append('|').append(pak.versionCode)
						.append('|').append(pak.versionName).append('\n');
			}
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		MiscUtil.writeFile(String.valueOf(System.currentTimeMillis()),
				Const.Files.FILE_NAME_UPLOAD_APPINFO_TIME);
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put(HttpConst.KEY_TASK_TYPE, nTaskType);
		setErr(HttpUtil.ERROR_SUCCESS, mapData);
		return mapData;
	}
}
