/*
 * Fetches the version descriptor on a background thread, reads the version, URL and size under its
 * "2.1" entry, and signals completion with an empty message 0 to the Handler. SetHandler must be
 * called before run because that message is sent on every path; callers then read success(),
 * getRetCode(), getVersion(), getURL() and getSize(). responseCode is -201 with no network, the
 * code from Download.getVersion otherwise, or 909 when fetching or parsing throws.
 */
package com.quararex.everbox.upgrade;

import android.content.Context;
import android.os.Handler;

import com.quararex.everbox.log.ELog;
import com.quararex.everbox.sdk.dl.Download;
import com.quararex.everbox.utils.NetworkUtils;

import org.json.JSONObject;

public class GetVersionThread implements Runnable {
    private String url;
    private String version;
    private int responseCode;
    private boolean success; 
    private Handler handler;
    private Context context;
    private long fileSize;
    
    public GetVersionThread(Context c) {
        success = false;
        responseCode = -1;
        context = null;
        fileSize = 0;
        context = c;
    }

    public String getURL() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public boolean success() {
        return success;
    }

    public void SetHandler(Handler h) {
        this.handler = h;
    }
    
    public long getSize() {
        return fileSize;
    }
    
    public int getRetCode() {
        return responseCode;
    }
    
    @Override
    public void run() {
        try {
            if (!NetworkUtils.isConnected(context)) {
                responseCode = -201;
            } else {
                StringBuilder sb = new StringBuilder();
                responseCode = Download.getVersion(sb);
                if (responseCode == 200) {
                    // success is set after parsing, so a JSON failure sets responseCode to 909 and
                    // leaves success false.
                    ELog.d("version.dat: " + sb.toString());
                    JSONObject jobj = new JSONObject(sb.toString());
                    // Selects the object keyed "2.1"; org.json throws when a key is missing or has
                    // the wrong type, which lands in the catch.
                    jobj = jobj.getJSONObject("2.1");
                    if (jobj != null) {
                        this.version = jobj.getString("version");
                        this.url = jobj.getString("url");
                        this.fileSize = jobj.getLong("size");
                    }
                    success = true;
                }
            }
        } catch (Exception e) {
            ELog.e("exception: " + e.getMessage());           
            responseCode = 909;
        }
        handler.sendEmptyMessage(0);
        return;
    }
}
