/*
 * Handles the reply to a balance query. It compares the balance the server returns with the stored
 * amount. Depending on the result, it reports a zero or short balance to the PayCallBack as JSON,
 * starts a payment through PaymentManager, or forwards an error. The reply holds a status code at
 * index 0 and, when the code is "0", the balance at index 1; otherwise its last element is used as
 * the message.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.sdw.woa.callback.PayCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class BalanceHandle implements HandleCallBack {
  private PayCallBack payCallBack;
  private Context context;
  private String amount;
  private String phone;
  private String password;
  private String extra;
  
  public BalanceHandle(String phone, String password, String extra,Context context,PayCallBack payCallBack) {
    this.amount = password;
    this.context = context;
    this.payCallBack = payCallBack;
    this.phone = phone;
    this.password = password;
    this.extra = extra;
  }

  @Override
  public void handleCallback(String[] msgs) {
    // The amount is parsed before the status is checked, so a non-numeric amount throws
    // NumberFormatException even for error replies.
    int pAmount = Integer.parseInt(amount);
    String code = StringUtil.getOrDefault(msgs, 0);
    if ("0".equals(code)) {
      String bStr = StringUtil.getOrDefault(msgs, 1);
      int bAmount = Integer.parseInt(bStr);
      
      // Example: balance 0 calls onBalanceZero. Balance 30 against amount 50 gives 30 - 50 = -20,
      // so onBalanceInsufficient gets Balance "30". Balance 50 gives 0, so the payment is
      // submitted.
      if (bAmount ==0) {
        Map map = new WeakHashMap();
        map.put("Balance", "0");
        map.put("Message", "balance is zero");
        payCallBack.onBalanceZero(JsonUtils.toJson(map));
        return;
      } else if (bAmount - pAmount < 0) {
        Map map = new WeakHashMap();
        map.put("Balance", String.valueOf(bAmount));
        map.put("Message", "balance not enough");
        payCallBack.onBalanceInsufficient(JsonUtils.toJson(map));
        return;
      } else if (bAmount - pAmount >= 0) {
        //do payment
        PaymentManager manager = new PaymentManager(context, payCallBack);
        manager.submitPayment(phone, password, extra);
      }
    } else if ("-106908".equals(code)) {
      Map map = new HashMap();
      map.put("Balance", "0");
      map.put("Message", StringUtil.getOrDefault(msgs, msgs.length - 1));
      payCallBack.onBalanceInsufficient(JsonUtils.toJson(map));

    } else {
      payCallBack.onFailure(JsonUtils.toJson("Message", StringUtil.getOrDefault(msgs, msgs.length - 1)));
    }
  }
}
