/*
 * Runs QQ login or image sharing through the Tencent SDK as a short-lived activity and returns the
 * outcome to the activity that started it. onCreate reads the op, platformID and imagePath extras.
 * Login goes from mTencent.login through onActivityResult to loginListener, which stores the token
 * and openid and then fetches the profile for getUserInfoHandler. Sharing sends an image through
 * shareToQQ and reports through qqShareListener. Both result methods add platformID and success to
 * a string table, attach it as the table extra and finish the activity.
 */
package com.zenlalio.ygame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class QQActivity extends Activity {

	private static final String mAppid = "YOUR_QQ_APP_ID";
	/**
	 * Static, so the first use creates one SDK instance that later instances of this activity in
	 * the same process reuse; loginNew recreates it if it is still null.
	 */
	public static Tencent mTencent;

	/**
	 * Overwritten with the image type before either share call.
	 */
	private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;

	private UserInfo mInfo;

	/**
	 * openid from the last login response, joined into the success message by getUserInfoHandler.
	 */
	private String lastOpenId;
	/**
	 * platformID extras from the launching intent, echoed in the result tables; getInt yields 0
	 * when the extra is absent.
	 */
	private int lastLoginPlatformID;
	private int lastSharePlatformID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 从Intent中取出key为“op”的值，判断请求是QQ登录还是分享

		if (mTencent == null) {
			mTencent = Tencent.createInstance(mAppid, this);
		}
		Bundle bundle = getIntent().getExtras();

		// A missing op reads as 0 and falls to default, where nothing is started or reported.
		int op = bundle.getInt(PlatformInfo.PlatformOPKey.op);
		//一旦判断出请求类型，调用响应请求函数
		switch (op) {
			case PlatformInfo.PlatformOP.Login:
			{
				lastLoginPlatformID = bundle.getInt(PlatformInfo.PlatformOPKey.platformID);
				login();
				break;
			}
			case PlatformInfo.PlatformOP.Share:
			{
				this.lastSharePlatformID = bundle.getInt(PlatformInfo.PlatformOPKey.platformID);
				String imagePath = bundle.getString(PlatformInfo.PlatformOPKey.imagePath);

				// Any other platform id starts no share and reports nothing.
				if (lastSharePlatformID == PlatformInfo.PlatformType.qq) {
					ShareQQ(imagePath);
				} else if (lastSharePlatformID == PlatformInfo.PlatformType.qzone) {
					ShareQZone(imagePath);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Built with the no-argument constructor, so its messages run on the Looper of the thread that
	 * created the activity. Only what == 0 is handled, and a response without nickname sends no
	 * result.
	 */
	Handler getUserInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				if (response.has("nickname")) {
					try {
						Log.d("qq login ","getUserInfoHandler");

						String nickName = response.getString("nickname");
						Hashtable<String, String> dict = new Hashtable<String, String>();
						// Example: openid ABC and nickname Tom give "completechar_ABCchar_Tom",
						// using the same "char_" separator that DynamicGetPhoneInfo splits on.
						String paramString = String.format("%s%s%s%s%s", "complete", "char_", lastOpenId, "char_", nickName);
						dict.put("msg", paramString);
						OnPlatformLoginResult(Common.opResultType.success, dict);
					} catch (JSONException e) {
						Hashtable<String, String> dict = new Hashtable<String, String>();
						dict.put("msg", "error");
						OnPlatformLoginResult(Common.opResultType.fail, dict);
						e.printStackTrace();
					}
				}
			}
		}

	};

	/**
	 * Subclasses BaseUiListener, so null or empty responses are rejected before doComplete. If
	 * initOpenidAndToken fails, it has already reported and called finish, and isFinishing then
	 * skips the profile fetch so no second result is sent.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			Log.d("loginListener","login listener complete");
			initOpenidAndToken(values);
			if (!isFinishing())
				updateUserInfo();
		}
	};

	/**
	 * With a valid session it requests the profile, whose JSON reaches getUserInfoHandler as
	 * message 0; an error reports "error" and a cancel reports "cancel". Without a valid session
	 * it starts a fresh login instead.
	 */
	private void updateUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					Hashtable<String, String> dict = new Hashtable<String, String>();
					dict.put("msg", "error");
					OnPlatformLoginResult(Common.opResultType.fail, dict);
				}

				@Override
				public void onComplete(final Object response) {
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					getUserInfoHandler.sendMessage(msg);
				}

				@Override
				public void onCancel() {
					Hashtable<String, String> dict = new Hashtable<String, String>();
					dict.put("msg", "cancel");
					OnPlatformLoginResult(Common.opResultType.fail, dict);
				}

			};
			// Uses the token and openid stored by initOpenidAndToken.
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		} else {
			loginNew();
		}
	}

	/**
	 * Requires the com.tencent.mobileqq package; without it the method reports "noClient" and
	 * finishes without calling the SDK.
	 */
	void login() {
		if (Common.IsAppInstalled(getApplicationContext(), "com.tencent.mobileqq")) {
			loginNew();
		} else {
			Hashtable<String, String> dict = new Hashtable<String, String>();
			dict.put("msg", "noClient");
			OnPlatformLoginResult(Common.opResultType.fail, dict);
		}
	}

	/**
	 * Reuses a still-valid session through updateUserInfo; it starts a new login only when the
	 * session is invalid.
	 */
	void loginWithCacheSession() {
		updateUserInfo();
	}

	/**
	 * Requests scope "all". The answer returns through onActivityResult, which routes it to
	 * loginListener.
	 */
	void loginNew() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(mAppid, this);
		}
		mTencent.login(this, "all", loginListener);
	}

	/**
	 * A missing key makes getString throw JSONException, and an empty value triggers the explicit
	 * throw. Both end in a failed login result with msg "error".
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			// Kept for the success message; an empty field ends the login as an error.
			lastOpenId = openId;
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			} else {
				throw new JSONException("empty login field");
			}
		} catch (Exception e) {
			Hashtable<String, String> dict = new Hashtable<String, String>();
			dict.put("msg", "error");
			OnPlatformLoginResult(Common.opResultType.fail, dict);
		}
	}

	/**
	 * Shares a local image to a QQ chat. It differs from ShareQZone only in the extra flag, which
	 * hides the QZone entry. If mTencent is null, nothing is sent or reported.
	 */
	void ShareQQ(String imgPath) {
		if (Common.IsAppInstalled(getApplicationContext(), "com.tencent.mobileqq")) {
			if (mTencent != null) {
				shareType = QQShare.SHARE_TO_QQ_TYPE_IMAGE;
				Bundle params = new Bundle();
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgPath);
				params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "");
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
				params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
				mTencent.shareToQQ(this, params, qqShareListener);
			}
		} else {
			Hashtable<String, String> dict = new Hashtable<String, String>();
			dict.put("msg", "noClient");
			OnPlatformShareResult(Common.opResultType.fail, dict);
		}
	}

	/**
	 * Builds the same image bundle as ShareQQ, but its flag asks the client to open the QZone
	 * share directly.
	 */
	void ShareQZone(String imgPath) {
		if (Common.IsAppInstalled(getApplicationContext(), "com.tencent.mobileqq")) {
			if (mTencent != null) {
				shareType = QQShare.SHARE_TO_QQ_TYPE_IMAGE;
				Bundle params = new Bundle();
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgPath);
				params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "");
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
				params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
				mTencent.shareToQQ(this, params, qqShareListener);
			}
		} else {
			Hashtable<String, String> dict = new Hashtable<String, String>();
			dict.put("msg", "noClient");
			OnPlatformShareResult(Common.opResultType.fail, dict);
		}
	}

	/**
	 * The SDK answers through this activity's results. Login and app-bar request codes go to
	 * loginListener, and QQ or QZone share codes go to qqShareListener, which is how their
	 * callbacks are reached; other codes are only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用于支持QQ登录和分享回调后的处理
		Log.d("onActivityResult tag", "-->onActivityResult " + requestCode
				+ " resultCode=" + resultCode);
		if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_APPBAR) {
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		} else if (requestCode == Constants.REQUEST_QQ_SHARE
				|| requestCode == Constants.REQUEST_QZONE_SHARE) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared login callback. A null response or an empty JSON object ends as "error"; otherwise
	 * the object goes to doComplete. onError and onCancel report "error" and "cancel".
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Log.d("login fail", "登录失败");
				Hashtable<String, String> dict = new Hashtable<String, String>();
				dict.put("msg", "error");
				OnPlatformLoginResult(Common.opResultType.fail, dict);
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Log.d("login fail", "登录失败");
				Hashtable<String, String> dict = new Hashtable<String, String>();
				dict.put("msg", "error");
				OnPlatformLoginResult(Common.opResultType.fail, dict);
				return;
			}
			Log.d("login successed", "登录成功");
			doComplete(jsonResponse);
		}

		/**
		 * Empty hook; loginListener overrides it to continue the login.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Hashtable<String, String> dict = new Hashtable<String, String>();
			dict.put("msg", "error");
			OnPlatformLoginResult(Common.opResultType.fail, dict);
		}

		@Override
		public void onCancel() {
			Hashtable<String, String> dict = new Hashtable<String, String>();
			dict.put("msg", "cancel");
			OnPlatformLoginResult(Common.opResultType.fail, dict);
		}
	}

	/**
	 * Any completion counts as success with msg "complete"; the response body is not examined.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Log.e("share qq ","cancel");
			Hashtable<String, String> dict = new Hashtable<String, String>();
			dict.put("msg", "cancel");
			OnPlatformShareResult(Common.opResultType.fail, dict);
		}

		@Override
		public void onComplete(Object response) {
			Hashtable<String, String> dict = new Hashtable<String, String>();
			dict.put("msg", "complete");
			OnPlatformShareResult(Common.opResultType.success, dict);
		}

		@Override
		public void onError(UiError e) {
			Log.e("share qq error ", e.errorMessage);
			Hashtable<String, String> dict = new Hashtable<String, String>();
			dict.put("msg", "error");
			OnPlatformShareResult(Common.opResultType.fail, dict);
		}
	};


	/**
	 * Adds platformID and success, wraps dict in a SerializableHashtable under the key "table",
	 * sets result code PlatformOP.Useless and finishes, so the caller must read success instead of
	 * the result code. Example: a QQ login gives {msg: "completechar_ABCchar_Tom", platformID:
	 * "3", success: "true"}. Failures also log the current stack trace.
	 */
	void OnPlatformLoginResult(Common.opResultType opResult, Hashtable<String, String> dict)
	{
		dict.put(PlatformInfo.PlatformOPKey.platformID, "" + lastLoginPlatformID);
		switch (opResult)
		{
			case success:
				dict.put("success", "true");
				break;
			case fail:
				dict.put("success", "false");
				Log.v("YGameLog","qq login failed! ");
				Log.d("YGameLogLoginFailed",Log.getStackTraceString(new Throwable()));
				break;
		}

		SerializableHashtable table = new SerializableHashtable();
		table.SetTable(dict);

		Bundle bundle = new Bundle();
		bundle.putSerializable("table",table);

		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(PlatformInfo.PlatformOP.Useless, intent);
		finish();
	}

	/**
	 * Packages the table the same way as OnPlatformLoginResult but stamps lastSharePlatformID, so
	 * a QZone share reports platformID "4".
	 */
	void OnPlatformShareResult(Common.opResultType opResult, Hashtable<String, String> dict) {
		dict.put(PlatformInfo.PlatformOPKey.platformID, "" + lastSharePlatformID);
		switch (opResult)
		{
			case success:
				dict.put("success", "true");
				break;
			case fail:
				dict.put("success", "false");
				Log.v("YGameLog","qq share failed! ");
				Log.d("YGameLogShareFailed",Log.getStackTraceString(new Throwable()));
				break;
		}

		SerializableHashtable table = new SerializableHashtable();
		table.SetTable(dict);

		Bundle bundle = new Bundle();
		bundle.putSerializable("table",table);

		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(PlatformInfo.PlatformOP.Useless, intent);
		finish();
	}
}
