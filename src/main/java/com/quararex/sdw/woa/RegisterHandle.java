/*
 * Runs the registration exchanges with the server. Each request method posts form fields through
 * HttpRequestHelper, and every reply returns to handleResponse, which tells the replies apart by
 * URL. A sequence request (getMuuid) comes first and its UUID is kept in the uuid field; in SMS
 * mode the reply also supplies per-carrier SMS numbers and prefixes, and an SMS is sent.
 * queryRegister then polls with that UUID until the server reports a registration or the tenth
 * attempt is pending. Results reach the caller through dispatchCallback, and any credentials found
 * are cached through CacheUtil.
 */
package com.quararex.sdw.woa;

import android.content.Context;
import android.os.SystemClock;

import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.woa.SimUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterHandle extends HttpRequestHelper {

	/**
	 * uuid is shared between calls: it is set from the sequence reply or from queryRegister's
	 * argument, and sent by the query, moRegister and register requests. userPwd comes from index
	 * 8 of the sequence reply and is later decrypted into the temp "Password".
	 */
	private String uuid, userPwd;
	/**
	 * Counts queryRegister calls over this object's life; handleResponse stops polling when the
	 * count reaches 10.
	 */
	private int iCount;
	private boolean bSmsMode = false;
	/**
	 * Checked after a sequence reply outside SMS mode, to chain a register or moRegister call
	 * using the cached Account and Password.
	 */
	private boolean bQuickMode = false;
	private boolean bMoReg = false;
	private static final String URL_GET_UUID = "http://woa.hurray.com.cn/HurrayWirelessOA/api/reg/getseq";
	private static final String URL_REQ_REG = "http://woa.hurray.com.cn/HurrayWirelessOA/api/reg/phone";
	private static final String URL_REQ_QUERY = "http://woa.hurray.com.cn/HurrayWirelessOA/api/reg/query";
	private static final String URL_MO_REG = "http://woa.hurray.com.cn/HurrayWirelessOA/api/reg/moregister";
	private static final String URL_REG = "http://woa.hurray.com.cn/HurrayWirelessOA/api/reg/register";

	public RegisterHandle(Context context, HandleCallBack hdb) {
		super(context, hdb);
	}

	public void getMuuid() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
		params.add(new BasicNameValuePair("UA",DeviceInfo2.userAgent));
		sendRequest(URL_GET_UUID, params);
	}

	/**
	 * SMS mode makes the sequence reply go to sendSmsForCarrier instead of only storing the UUID.
	 */
	public void startSmsRegister() {
		bSmsMode = true;
		getMuuid();
	}

	public void queryRegister(String accName) {
		iCount++;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
		// A blank argument keeps the UUID already held; the polling loop relies on this when it
		// re-queries with null.
		if (StringUtil.isNotBlank(accName))
			this.uuid = accName;
		params.add(new BasicNameValuePair("UUID", CipherUtil.encrypt(uuid)));
		sendRequestWithDialog(URL_REQ_QUERY, params, StringResources.getString("waitinginfo_get_reg", context));
	}

	public void submitPhone(String phone, String productQuota) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("ProductID", ProductConfig.productId)); // 产品编号
		nvps.add(new BasicNameValuePair("Phone", CipherUtil.encrypt(phone)));
		nvps.add(new BasicNameValuePair("Pwd", CipherUtil.encrypt(productQuota))); // 这里需要加密
		nvps.add(new BasicNameValuePair("UA",DeviceInfo2.userAgent));
		sendRequest(URL_REQ_REG, nvps);// 开始请求
	}

	public void moRegister(String phone) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The message is the UUID with the product id appended directly, with no separator.
			nvps.add(new BasicNameValuePair("Msg", uuid+ProductConfig.productId));
			nvps.add(new BasicNameValuePair("Phone", phone));
			sendRequest(URL_MO_REG, nvps);// 开始请求
	}

	public void register(String Account, String Pwd) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
		nvps.add(new BasicNameValuePair("Phone", Account));
		nvps.add(new BasicNameValuePair("Pwd", CipherUtil.encrypt(Pwd)));
		nvps.add(new BasicNameValuePair("UUID", uuid));
		sendRequest(URL_REG, nvps);// 开始请求
	}
	
	
	/**
	 * Uses this reply layout: index 1 is the UUID, 8 the password, and (number, prefix) pairs sit
	 * at 2–3, 4–5 and 6–7. The SMS text is the prefix, UUID, password and product id joined by
	 * single spaces.
	 */
	private void sendSmsForCarrier(String[] rs){
		if(SimUtil.isSimReady(context)){
			if(OAUtil.isChineseSim(context)){
				uuid = StringUtil.getOrDefault(rs, 1);
				userPwd = StringUtil.getOrDefault(rs, 8);

				String smsNumber = null;
				String carrierId = OAUtil.getCarrierId(context);
				CacheUtil.putTempData("carriersId", carrierId);
				
				String message = null;
				// Carrier ids "1" and "4" use indexes 2 and 3, "2" uses 4 and 5, and "3" uses 6
				// and 7. Any other id also uses 6 and 7 and saves "3" as the permanent carrier id.
				// Example: for carrier "2" with prefix "REG" at index 5, the text "REG <uuid>
				// <pwd> <productId>" is sent to the number at index 4.
				if ("1".equals(carrierId) || "4".equals(carrierId)) {
					// 短信注册
					smsNumber = StringUtil.getOrDefault(rs, 2);
					message = StringUtil.getOrDefault(rs, 3) + " " + uuid
							+ " " + userPwd + " " + ProductConfig.productId;
				} else if ("3".equals(carrierId)) {
					// 短信注册
					smsNumber = StringUtil.getOrDefault(rs, 6);
					message = StringUtil.getOrDefault(rs, 7) + " " + uuid
							+ " " + userPwd + " " + ProductConfig.productId;
				} else if ("2".equals(carrierId)) {
					smsNumber = StringUtil.getOrDefault(rs, 4);
					message = StringUtil.getOrDefault(rs, 5) + " " + uuid
							+ " " + userPwd + " " + ProductConfig.productId;
				} else {
					// 短信注册
					smsNumber = StringUtil.getOrDefault(rs, 6);
					message = StringUtil.getOrDefault(rs, 7) + " " + uuid
							+ " " + userPwd + " " + ProductConfig.productId;
					CacheUtil.savePermanentData(context, "carriersId", "3");
				}

				// If the chosen number is null, code -3 with the cannot-get-operator message is
				// reported instead of sending.
				if (smsNumber == null) {
					dispatchCallback(new String[] { "-3",
							StringResources.getString("error_cannot_get_operator", context) });
					return;
				}

				sendSms(smsNumber, message);
			} else {
				dispatchCallback(new String[] { "-3",
						StringResources.getString("error_cannot_get_operator", context) });
			}
		}else{
			dispatchCallback(new String[] { "-106908",
					StringResources.getString("error_sim_not_ready", context) });
		}
	}
	

	@Override
	public void handleResponse(String url, String[] rs) {
		// Replies with a blank first element are ignored for every URL, so no callback fires for
		// them.
		if (StringUtil.isNotBlank(StringUtil.getOrDefault(rs, 0))) {
			if (URL_GET_UUID.equals(url)) {
				if ("0".equals(rs[0])) {
					
					if(bSmsMode){
						sendSmsForCarrier(rs);
					}else{
						// 取到短验uuid进行短信注册或者申请注册
						uuid = StringUtil.getOrDefault(rs, 1);

						if (bQuickMode) {
							register((String) CacheUtil.getTempData("Account"),
									(String) CacheUtil.getTempData("Password"));
						}
						if (bMoReg) {
							moRegister((String) CacheUtil.getTempData("Account"));
						}
					}

				} else {
					// 取uuid失败，直接调用失败返回
					dispatchCallback(rs);
				}

			} else if (URL_REQ_REG.equals(url)) {
				dispatchCallback(rs);
			} else if (URL_REQ_QUERY.equals(url)) {
				// Query statuses: "0" means registered, with the phone at index 1 and the account
				// at 2, both decrypted. "3" means registered with an account only, at index 1. "2"
				// means still pending, and anything else is passed on as a failure.
				if ("0".equals(rs[0])) {
					// 注册成功
					String phone = CipherUtil.decrypt(StringUtil.getOrDefault(rs, 1));
					String Account = CipherUtil.decrypt(StringUtil.getOrDefault(rs, 2));

					if (phone != null && phone.trim().length() != 0
							&& OAUtil.isMobileNumber(phone)) {
						// The phone is stored under both Phone and LoginName, re-encrypted with
						// CryptoUtil. SndaChargeView later decrypts LoginName to prefill its
						// account field.
						String encryptedPhone = CryptoUtil.encrypt(phone);
						CacheUtil.savePermanentData(context,"Phone",encryptedPhone);
						CacheUtil.savePermanentData(context,"LoginName",encryptedPhone);
					}
					if (Account !=null&& Account.trim().length() != 0) {
						CacheUtil.savePermanentData(context,"PTAccount",CryptoUtil.encrypt(Account));
						CacheUtil.putTempData("Account", Account);
					}
					CacheUtil.putTempData("Password", CipherUtil.decrypt(userPwd));
					// Clears any UUID saved after an earlier poll ran out of attempts.
					CacheUtil.removeTempData("UUID");
					dispatchCallback(rs);

				} else if ("3".equals(rs[0])) {
					// 帐号注册成功
					String Account = CipherUtil.decrypt(StringUtil.getOrDefault(rs, 1));
					LogUtil.info("RegisterHandle","RegisterHandle"+Account);
					CacheUtil.putTempData("Account", Account);
					CacheUtil.putTempData("Password", CipherUtil.decrypt(userPwd));

					// 如果返回了手机号码则保存入文件
					if (Account != null && Account.trim().length() != 0
							&& OAUtil.isMobileNumber(Account)) {
						String encryptedAccount = CryptoUtil.encrypt(Account);
						CacheUtil.savePermanentData(context,"Phone",encryptedAccount);
						CacheUtil.savePermanentData(context,"LoginName",encryptedAccount);
					}

					dispatchCallback(rs);
				} else if ("2".equals(rs[0])) {
					// On the tenth pending reply, the UUID is cached as temp "UUID" and the
					// pending result is passed on. Otherwise the code sleeps 1.5 s on the thread
					// delivering the reply and queries again with the same UUID.
					if (iCount == 10) {
						CacheUtil.putTempData("UUID", uuid);
						dispatchCallback(rs);
					} else {
						// 处理中
						SystemClock.sleep(1500);
						queryRegister(null);// 递归查询
					}
				} else {
					dispatchCallback(rs);
				}
			}
		} 
	}
	
	
	/**
	 * Send results come back through a CallBackAdapter wrapping this object. Any exception while
	 * creating or starting the send is reported as code "1".
	 */
	private void sendSms(String address,String txt){
		try {
			new SmsSender(context, new CallBackAdapter(this)).
			sendSms(address,txt
					,StringResources.getString("waitinginfo_sending_register_sms",context),AppConfig.debugEnabled);
		} catch (Exception e) {
			dispatchCallback(new String[] { "1", "sendSMS error!" });
		}
	}

}
