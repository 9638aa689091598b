package com.quararex.woa;

import java.util.ArrayList;
import java.util.List;

public class DataRecord {
    private int type = 0;
    private String detail;
    private long startTime = 0;
    private long costTime = 0;
    private int resultCode;
    private String appId;
    private String guid;
    private String sndaId;
    private String deviceInfo;
    private String sessionId;
    private static long timeOffset = 0;
    private String imsi = null;
    private String channelId;
    private String osInfo;
    private String deviceId;
    private int netState;
    @SuppressWarnings("unchecked")
    private List tags = new ArrayList(0);

    public static void setTimeOffset(long server_time) {
        timeOffset = server_time - System.currentTimeMillis();
    }

    @SuppressWarnings("unchecked")
    public DataRecord(int type, String detail, long time, int resultCode, long costTime, int netState) {
        this(type, detail, time, resultCode, costTime, netState, new ArrayList(0));
    }

    @SuppressWarnings("unchecked")
    public DataRecord(int type, String detail, long time, int resultCode, long costTime, int netState, List tags) {
        this.type = type;
        this.detail = detail;
        this.startTime = time;
        this.resultCode = resultCode;
        this.costTime = costTime;
        this.netState = netState;
        TimedKeyValue guidStruct = GuidService.getGuid();
        if (guidStruct != null) {
            this.guid = guidStruct.getKey();
        }
        this.channelId = LoginState.sessionId;
        this.appId = LoginState.appVersion;
        this.sessionId = LoginState.loginUrl;
        this.deviceInfo = ConfigStore.getDeviceKey();
        this.sndaId = ConfigStore.get("SndaID");
        this.imsi = ConfigStore.get("imsi");
        this.osInfo = ConfigStore.getOsName();
        
        this.deviceId = "";
        
        if (LoginState.activity != null){
        	deviceId = NetworkTypeUtil.getNetworkType2(LoginState.activity);
        } else if(LoginState.appContext != null) {
        	deviceId = NetworkTypeUtil.getNetworkType2(LoginState.appContext);
        }
        
        this.tags = tags;
    }

    public String getDetail() {
        return this.detail;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("");
        sb.append(type);
        sb.append("|");
        sb.append(System.currentTimeMillis() + timeOffset);// 客户端日志发送时间
        sb.append("|");
        if (this.appId != null) {
            sb.append(this.appId);
        }
        sb.append("|");
        sb.append("0");
        sb.append("|");
        if (this.detail != null) {
            sb.append(this.detail);
        }
        sb.append("|");
        sb.append(this.startTime);// 接口调用时间
        sb.append("|");
        sb.append(this.resultCode);// 接口的返回码
        sb.append("|");
        sb.append(this.costTime);// 消耗时间
        sb.append("|");
        sb.append(this.netState);// 网络状态
        sb.append("|");
        if (this.sessionId != null) {
            sb.append(this.sessionId);
        }
        sb.append("|");
        if (this.guid != null) {
            sb.append(this.guid);
        }
        sb.append("|");
        if (this.deviceInfo != null) {
            sb.append(this.deviceInfo);
        }
        sb.append("|");
        if (this.sndaId != null) {
            sb.append(this.sndaId);
        }
        sb.append("|");
        if (this.channelId != null) {
            sb.append(this.channelId);
        }
        sb.append("|");
        if (this.imsi != null) {
            sb.append(this.imsi);
        }
        sb.append("|");
        if (this.osInfo != null) {
            sb.append(this.osInfo);
        }
        sb.append("|");
        if (this.deviceId != null) {
            sb.append(this.deviceId);
        }
        sb.append("|");
        if (this.tags != null) {
        	sb.append(CollectionJoinUtil.join(this.tags, ","));
        }
        sb.append("|");
        sb.append("2.2.0");
        sb.append("|");
        sb.append(this.startTime + this.costTime);
        return sb.toString();
    }
}
