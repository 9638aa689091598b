/*
 * Handles a tap on a charge center row by its fixed position. Position 0 gathers the logged-in
 * phone, the carrier id and that carrier's config list, then opens ChargeManager screen 8 with
 * them. Positions 1 to 3 open screens 9, 10 and 7 with no extra data, and position 4 only shows a
 * toast.
 */
package com.quararex.sdw.woa;

import android.view.View;
import android.widget.Toast;

import java.util.List;

class ChargeItemClickListener implements android.view.View.OnClickListener {
    final ChargeCenterPage page;
    final int index;

    public void onClick(View view) {
        switch (index) {
        // Any index outside 0 to 4 does nothing.
        default:
            break;

        case 0:
            try {
                // The login name is stored encrypted in permanent cache, so it is decrypted before
                // it is passed on as the user's phone.
                String user_phone = CryptoUtil.decrypt(CacheUtil.getPermanentData(page.activity, "LoginName"));

				// A carrier id already cached in temp data takes precedence, and the device is
				// asked only when none is cached.
				String carrierId = (String)CacheUtil.getTempData("carriersId");
				if (carrierId == null) {
					carrierId = DeviceInfo3.getCarrierId(page.activity);
				}
                
                List carriers = DeviceInfo3.getConfigList(page.activity, new String[]{"mobileFee", "carrier", carrierId});


                LogUtil.info("ChargeCenterUI", (new StringBuilder("ChargeCenterUI:carrierID:")).append(carrierId).toString());
                // For carrier id "3" the SMS flow is refused with a long toast, and no screen
                // opens.
                if(carrierId != null && "3".equals(carrierId)){
                	Toast.makeText(page.activity, "电信用户暂时不支持短信充值，请选用其它的充值方式", Toast.LENGTH_LONG).show();
                	return;
                }
                    // The params array is passed in a fixed order: the phone first, then the
                    // carrier config list.
                    Object params[] = {
                        user_phone, carriers
                    };
                    ChargeManager.show(8, page.activity, page.callBack,params);
                
            } catch (Exception e) {
                // Any exception on this path, such as a failing decrypt or config lookup, is only
                // logged, and the tap then has no visible effect.
                LogUtil.error("ChargeCenterUI", e.getMessage());
            }
            break;

        case 1:
            ChargeManager.show(9, page.activity, page.callBack);
            break;

        case 2:
            ChargeManager.show(10, page.activity, page.callBack);
            break;

        case 3:
            ChargeManager.show(7, page.activity, page.callBack);
            break;

        case 4:
            Toast.makeText(page.activity, "\u62B1\u6B49\uFF0C\u6211\u4EEC\u8FD8\u6CA1\u6709\u5F00\u901A\u6B64\u670D\u52A1\uFF01", Toast.LENGTH_LONG).show();
            break;
        }
    }

    ChargeItemClickListener(ChargeCenterPage chargecenterpage, int i) {
        page = chargecenterpage;
        index = i;
    }
}
