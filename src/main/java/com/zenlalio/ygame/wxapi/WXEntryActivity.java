/*
 * Handles WeChat login and image sharing for the game. The caller starts this activity with an
 * "op" extra that picks login or share, plus a "platformID". Login runs from onCreate through
 * OnCheckWeChatLogin to GetWXAuthorize. WeChat's reply arrives through onNewIntent and
 * handleIntent in onResp, which exchanges the auth code for a token and then for user info on
 * background threads. Sharing starts in onResume. Results go back via setResult with a serialized
 * table, then finish(), while isSharingFinish and the two last-platform IDs carry state between
 * callbacks.
 */
package com.zenlalio.ygame.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlalio.ygame.Common;
import com.zenlalio.ygame.PlatformInfo;
import com.zenlalio.ygame.SerializableHashtable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate and used by every later send and handleIntent; IsWXInstalled treats null
	 * as not installed.
	 */
	private IWXAPI api;
	/**
	 * Used for SDK creation, registration and the token-exchange URL.
	 */
	private String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Read only when building the access-token URL in getWeiXinOpenId.
	 */
	private String appSecret = "YOUR_WECHAT_APP_SECRET";
	/**
	 * Set from the extras after handleIntent succeeds; the failure path in onCreate reports before
	 * this assignment, so that result carries the field's default 0.
	 */
	private int lastLoginPlatformID;
	/**
	 * Picks the share scene in OnCheckWeChatShare and is stamped into share results.
	 */
	private int lastSharePlatformID;
	/**
	 * True when no share is pending; onResume sets it false when starting one, and both result
	 * methods set it back to true before finishing.
	 */
	private boolean isSharingFinish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The API must be created and registered before any handleIntent or sendReq call below.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);

		Bundle bundle = this.getIntent().getExtras();
		int op = bundle.getInt("op");
		// Only login starts here; a share starts in onResume, which also runs right after
		// onCreate.
		if(op == PlatformInfo.PlatformOP.Login){
			try {
				// If handling the launch intent throws, the login fails with "error" and
				// authorization is never requested.
				api.handleIntent(getIntent(), this);
			} catch (Exception e) {
				e.printStackTrace();
				Hashtable<String, String> dict = new Hashtable<String, String>();
				dict.put("msg", "error");
				OnPlatformLoginResult(Common.opResultType.fail, dict);
				return;
			}
			lastLoginPlatformID = bundle.getInt("platformID");
			OnCheckWeChatLogin();
		}
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Bundle bundle = this.getIntent().getExtras();
		int op = bundle.getInt("op");
		if(op == PlatformInfo.PlatformOP.Share){
			// The first resume after launch sends the share; a later resume, such as returning
			// from WeChat without a response, takes the else branch.
			if (isSharingFinish) {
				isSharingFinish = false;
				String imagePath = bundle.getString("imagePath");
				lastSharePlatformID = bundle.getInt("platformID");
				OnCheckWeChatShare(imagePath);
			} else {
				// Returning here while a share is pending is treated as a finished share
				Hashtable<String, String> dict = new Hashtable<String, String>();
				dict.put("msg", "complete");
				OnPlatformShareResult(Common.opResultType.success, dict);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes later onResume calls read the new extras; handleIntent
		// dispatches WeChat's reply to onReq or onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	public void OnCheckWeChatLogin() {
		if(IsWXInstalled()){
			GetWXAuthorize();	
		}else{
			Hashtable<String, String> dict = new Hashtable<String, String>();
			dict.put("msg", "noClient");
			OnPlatformLoginResult(Common.opResultType.fail, dict);
		}	
	}

	public void OnCheckWeChatShare(String imagePath) {
		if(!IsWXInstalled()){
			Hashtable<String, String> dict = new Hashtable<String, String>();
			dict.put("msg", "noClient");
			OnPlatformShareResult(Common.opResultType.fail, dict);
			return;
		}
		try {
			// A missing or unreadable file throws IOException and reports a share failure with
			// "error".
			FileInputStream in = new FileInputStream(imagePath);
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
	        WXImageObject imgObj = new WXImageObject(bmp);
	 
	        WXMediaMessage msg = new WXMediaMessage();
	        msg.mediaObject = imgObj;
	 
	        // The thumbnail is forced to 200x200 whatever the source aspect ratio, and the full
	        // bitmap is recycled once both the image object and the thumbnail have been built from
	        // it.
	        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
	        bmp.recycle();
	        msg.thumbData = Common.bitmap2Bytes(thumbBmp, 30);
	 
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction = Common.buildTransaction("img");
	        req.message = msg;
	        // Platform type wechat sends to a chat session; any other platform ID posts to the
	        // timeline.
	        req.scene = lastSharePlatformID == PlatformInfo.PlatformType.wechat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
	        api.sendReq(req);
		} catch (IOException e) {
			Hashtable<String, String> dict = new Hashtable<String, String>();
			dict.put("msg", "error");
			OnPlatformShareResult(Common.opResultType.fail, dict);
			e.printStackTrace();
		}

	}

	/**
	 * Stamps the login platform ID and a "success" flag into dict, wraps it under "table", and
	 * ends the activity. This can run on the worker threads started by getWeiXinOpenId and
	 * WXGetUserInfo.
	 */
	void OnPlatformLoginResult(Common.opResultType type, Hashtable<String, String> dict) {

		dict.put("platformID", lastLoginPlatformID + "");

		switch (type) {
		case success:
			dict.put("success", "true");
			break;
		case fail:
			dict.put("success", "false");
			Log.v("YGameLog", "wechat login failed! ");
			// Logs the stack of a fresh Throwable to record which path reported the failure.
			Log.d("YGameLogLoginFailed", Log.getStackTraceString(new Throwable()));
			break;
		default:
			break;
		}

		SerializableHashtable table = new SerializableHashtable();
		table.SetTable(dict);
		Bundle bundle = new Bundle();
		bundle.putSerializable("table", table);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(PlatformInfo.PlatformOP.Useless, intent);
		isSharingFinish = true;
		finish();
	}

	/**
	 * Mirrors OnPlatformLoginResult but stamps lastSharePlatformID and logs under the share tags.
	 */
	void OnPlatformShareResult(Common.opResultType type, Hashtable<String, String> dict) {

		dict.put("platformID", lastSharePlatformID + "");

		switch (type) {
		case success:
			dict.put("success", "true");
			break;
		case fail:
			dict.put("success", "false");
			Log.v("YGameLog", "wechat share failed! ");
			Log.d("YGameLogShareFailed", Log.getStackTraceString(new Throwable()));
			break;
		default:
			break;
		}

		SerializableHashtable table = new SerializableHashtable();
		table.SetTable(dict);
		Bundle bundle = new Bundle();
		bundle.putSerializable("table", table);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(PlatformInfo.PlatformOP.Useless, intent);
		isSharingFinish = true;
		finish();
	}
	
	boolean IsWXInstalled(){
		if( api == null || !api.isWXAppInstalled() )
			return false;
		return true;
	}
	
	/**
	 * The scope asks for user-info access; the state value is checked in onResp so that only a
	 * reply carrying it proceeds to the token exchange.
	 */
	void GetWXAuthorize(){
		SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk";
        api.sendReq(req);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// Requests coming from WeChat are recognized by type, but every branch is empty, so none
		// is acted on.
		if(baseReq instanceof GetMessageFromWX.Req){
			
        }else if(baseReq instanceof GetMessageFromWX.Req){
			
        }else if (baseReq instanceof LaunchFromWX.Req) {

        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResp(BaseResp baseResp) {
		if (baseResp instanceof SendAuth.Resp) {
			// An OK reply with the matching state exchanges the code. Cancel maps to "cancel" and
			// denial to "refuse". Anything else, including an OK whose state differs, maps to
			// "error".
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && ((SendAuth.Resp) baseResp).state.equals("wechat_sdk")) {
				String code = ((SendAuth.Resp) baseResp).code;
				getWeiXinOpenId(code);
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				Hashtable<String, String> dict = new Hashtable<String, String>();
				dict.put("msg", "cancel");
				OnPlatformLoginResult(Common.opResultType.fail, dict);
			} else if(baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED){
				Hashtable<String, String> dict = new Hashtable<String, String>();
				dict.put("msg", "refuse");
				OnPlatformLoginResult(Common.opResultType.fail, dict);
			}else{
				Hashtable<String, String> dict = new Hashtable<String, String>();
				dict.put("msg", "error");
				OnPlatformLoginResult(Common.opResultType.fail, dict);
			}
		}  else if(baseResp instanceof SendMessageToWX.Resp) {
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
				Hashtable<String, String> dict = new Hashtable<String, String>();
				dict.put("msg", "complete");
				OnPlatformShareResult(Common.opResultType.success, dict);
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				Hashtable<String, String> dict = new Hashtable<String, String>();
				dict.put("msg", "cancel");
				OnPlatformShareResult(Common.opResultType.fail, dict);
			} else if(baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED){
				Hashtable<String, String> dict = new Hashtable<String, String>();
				dict.put("msg", "refuse");
				OnPlatformShareResult(Common.opResultType.fail, dict);
			}else{
				Hashtable<String, String> dict = new Hashtable<String, String>();
				dict.put("msg", "error");
				OnPlatformShareResult(Common.opResultType.fail, dict);
			}
		}
	}

	private void getWeiXinOpenId(final String code) {
		// The network calls run on a new thread, so the login result is reported from that thread.
		new Thread() {
			public void run() {
				try {
					// The auth code is inserted into the query as received, without encoding.
					String getAccessTokenUrl = String
							.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
									APP_ID, appSecret, code);

					URL url = new URL(getAccessTokenUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(5000);
					// From here, code is the HTTP status, which shadows the auth-code parameter
					// already used in the URL.
					int code = conn.getResponseCode();
					if (code == 200) {
						InputStream in = conn.getInputStream();
						// The buffer holds 512 KB per read; the loop appends chunks until read
						// returns -1.
						byte[] b = new byte[1024 * 512];
						int len;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						while ((len = in.read(b)) > -1) {
							baos.write(b, 0, len);
						}
						in.close();
						// The bytes are decoded with the platform default charset.
						String msg = baos.toString();
						JSONObject jsonObject = JSONObject.parseObject(msg);
						String openid = jsonObject.getString("openid");
						String access_token = jsonObject.getString("access_token");
						// An error body lacking openid or access_token becomes an IOException and
						// is reported as "error".
						if (openid == null || access_token == null)
							throw new IOException(msg);
						// Starts a second thread for the user-info request; this thread ends after
						// the call.
						WXGetUserInfo(openid, access_token);
					} else {
						throw new IOException("HTTP " + code);
					}
				} catch (IOException e) {
					Hashtable<String, String> dict = new Hashtable<String, String>();
					dict.put("msg", "error");
					OnPlatformLoginResult(Common.opResultType.fail, dict);
				}
			}
		}.start();
	}

	private void WXGetUserInfo(final String openid,
			final String access_token) {
		new Thread() {
			public void run() {

				try {
					String getUserInfoUrl = String
							.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
									access_token, openid);
					URL url = new URL(getUserInfoUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(5000);
					int code = conn.getResponseCode();
					if (code == 200) {
						InputStream in = conn.getInputStream();
						byte[] b = new byte[1024 * 512];
						int len;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						while ((len = in.read(b)) > -1) {
							baos.write(b, 0, len);
						}
						in.close();
						String msg = baos.toString();
						JSONObject jsonObject = JSONObject.parseObject(msg);
						String userId = jsonObject.getString("openid");
						String nickName = jsonObject.getString("nickname");
						// Only openid is required; a missing nickname is formatted as the text
						// "null".
						if (userId == null)
							throw new IOException(msg);
						// For example, openid "abc" and nickname "Bob" yield
						// "completechar_abcchar_Bob".
						Hashtable<String, String> dict = new Hashtable<String, String>();
						// "complete", user id and nickname joined by "char_"
						dict.put("msg", String.format("%s%s%s%s%s", "complete", "char_", userId, "char_", nickName));
						OnPlatformLoginResult(Common.opResultType.success, dict);
					} else {
						throw new IOException("HTTP " + code);
					}
				} catch (IOException e) {
					Hashtable<String, String> dict = new Hashtable<String, String>();
					dict.put("msg", "error");
					OnPlatformLoginResult(Common.opResultType.fail, dict);
				}
			}
		}.start();

	}

}
