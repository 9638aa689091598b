package com.quararex.sdw.woa;

class InitConfigRunnable implements Runnable {
    final BindQuery config;
    final String configJsonData;

    InitConfigRunnable(BindQuery query, String configString) {
        config = query;
        configJsonData = configString;
    }

    @Override
    public void run() {
      CacheUtil.savePermanentData(config.context, "configJsonData", configJsonData);
        LogUtil.info("InitConfigHandle", "InitconfigHandle:CONFIG JSON DATA:" + configJsonData);
        String carrierId = OAUtil.getCarrierId(config.context);
        if (carrierId != null) {
            CacheUtil.putTempData("carriersId", carrierId);
           CacheUtil.savePermanentData(config.context, "carriersId", carrierId);
        }
    }
}
