package com.quararex.sdw.woa;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpAsyncTask extends AsyncTask{
	private ProgressDialog progressDialog;
	private ResponseHandler listener;
	
	private List params;
	private String url;
	private Context context;
	private String requestBody;
	
	public HttpAsyncTask(Context context, ResponseHandler listener) {
		this.listener = listener;
		this.context = context;
	}
	
	protected void deliverResult(String[] result) {
		super.onPostExecute(result);
		publishProgress(new String[0]);//关闭进度条；
		listener.handleResponse(url, result);
	}
	@Override
	protected String[] doInBackground(Object... objects) {
	      if ( objects != null && objects != null && objects.length == 3 ) {
	            if ( objects[0] instanceof String&& objects[1] instanceof List && !(objects[2] instanceof String) ) {
	                
	            }
	        }
		url = (String)objects[0];
		LogUtil.info("HttpAsyncTask", "HttpAsyncTask:mReqUrl:"+url);
		params = (List)objects[1];
		requestBody = (String)objects[2];
		StringBuffer returnString = new StringBuffer("");
		BufferedReader reader = null;
		HttpClient client = null;
		try {
			WifiManager wiffMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			client = new DefaultHttpClient();
			//设置代理；
			String proxyHost = Proxy.getDefaultHost();
			LogUtil.info("HttpAsyncTask", "proxyHost : "+proxyHost);
			if (!wiffMgr.isWifiEnabled() && proxyHost !=null && !"".equals(proxyHost)) {
				HttpHost proxy_host = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort(), "http");
				client.getParams().setParameter("http.route.default-proxy", proxy_host);
			} 
			
			HttpPost post = new HttpPost(url);
			post.setHeader("Connection", "close");
			post.setHeader("Cache-Control", "no-cache");
	
			client.getParams().setParameter("http.protocol.single-cookie-header", false);
			
			HttpParams httpParameters = post.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);//客户端连接超时
			HttpConnectionParams.setSoTimeout(httpParameters, 30*1000);//服务器返回数据超时
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8954);
			HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_0);
			
			//组装请求参数；
			LogUtil.info("HttpAsyncTask", "HttpAsyncTask:mReqEntityParams:"+params);
			
			StringBuffer mReqEntityStr = new StringBuffer();
			for (Iterator iterator = params.iterator(); iterator.hasNext();) {
				NameValuePair param = (NameValuePair) iterator.next();
				mReqEntityStr.append("&");
				mReqEntityStr.append(param.getName()).append("=").append(param.getValue());
			}
			StringEntity s = new StringEntity(mReqEntityStr.toString(), "UTF-8");
			s.setContentType("application/x-www-form-urlencoded");
			post.setEntity(s);
			if(AppConfig.debugEnabled){
				publishProgress(new String[]{requestBody});//显示进度提示;
			}
			
			long time1 = System.currentTimeMillis();
			Log.i("HttpAsyncTask", "[HTTPstartTime:"+time1+"ms]");
			HttpResponse res = client.execute(post);
			long time2 = System.currentTimeMillis();
			Log.i("HttpAsyncTask", "[HTTPendTime:"+time2+"ms]");
			Log.e("HttpAsyncTask", "[cost Time:"+(time2-time1)+"ms]");
			
			int statusCode = res.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK){
				LogUtil.debug("HttpAsyncTask", "正常");
			}
			
			Header header = res.getFirstHeader("Content-Type"); 
			//如果返回的是wap内容, 则再请求一次；
			if(header != null && header.getValue().indexOf("vnd.wap.wml")!=-1){
				if (client != null){
					client.getConnectionManager().shutdown();
					client = new DefaultHttpClient(client.getParams());
				}
				res = client.execute(post);
				
				s = new StringEntity(mReqEntityStr.toString(), "UTF-8");
				s.setContentType("application/x-www-form-urlencoded");
				post.setEntity(s);
			}
			
			HttpEntity resEntity = res.getEntity();
			
			//得到输入流,并把返回的流转换成字符串，将结果返回；
			long ContentLength = resEntity.getContentLength();
			LogUtil.info("HttpAsyncTask", "HttpAsyncTask:ContentLength:"+ContentLength);
			InputStream entityStream = resEntity.getContent(); // 取出应答信息
			if(entityStream != null){
				Header encoding = res.getFirstHeader("Accept-Encoding");
				if(encoding != null){
					LogUtil.info("HttpAsyncTask", "Accept-Encoding:"+encoding.getValue());
				}
				if(url != null && url.equals("http://api.example/WirelessOA/api/query/config_1_2_9")){
					reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(entityStream), "UTF-8"));//配置请求返回的是压缩流
				}else{
					reader = new BufferedReader(new InputStreamReader(entityStream));
				}
				while (reader != null) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					returnString.append(line);
				}
				if (entityStream != null) {
					entityStream.close();
				}
				
			}else{
				returnString.append("1^$^error");
			}
		}catch (IllegalFormatException e){
			LogUtil.printStackTrace(e);
			returnString.delete(0, returnString.length());
			returnString.append("-2^$^" + e.getMessage());
		} catch (IOException e) {
			LogUtil.printStackTrace(e);
			returnString.delete(0, returnString.length());
			returnString.append("1^$^" + e.getMessage());
		}catch (Exception e){
			LogUtil.printStackTrace(e);
			returnString.delete(0, returnString.length());
			returnString.append("-2^$^" + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LogUtil.printStackTrace(e);
				} finally {
					reader = null;
				}
			}
			if (client != null){
				client.getConnectionManager().shutdown();
			}
		} 
		LogUtil.info("HttpAsyncTask", "HttpAsyncTask:result:"+returnString.toString());
		return returnString.toString().split("\\^\\$\\^");//这里要注意split使用正则匹配;
	}

	protected void showProgress(String... result) {
		super.onProgressUpdate(result);
		try {
			if(progressDialog == null){
				progressDialog = new ProgressDialog(context);
				//这一句一定要注意，必须要有某个activity的context;否则会出现 is your activity running?
			}
			if (result != null && (result == null || result.length != 0)) {
				progressDialog.setMessage(result[0]);
				progressDialog.show();
			} else {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	@Override
	protected void onCancelled() {
		if (progressDialog != null){
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(Object data) {
		deliverResult((String[]) data);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected void onProgressUpdate(Object[] arg0) {
		showProgress((String[]) arg0);
	}

	
}
