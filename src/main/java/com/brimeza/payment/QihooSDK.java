/*
 * Drives the Matrix game-center SDK for login and payment on behalf of one Activity. The
 * constructor initializes Matrix on the UI thread, and setConfig turns a bit mask into flags that
 * shape the login intent and the payment screen orientation. doSdkLogin parses the login result
 * into an access token and then fetches user info in the background. payRequest builds a payment
 * from a Prop plus that token and user ID, then maps the result code either onto the PayListener
 * or onto a fresh login. Login has to finish before paying, or the token and user ID sent are
 * null.
 */
package com.brimeza.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.milaro.diguofenzheng.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.demosp.payment.QihooPayInfo;
import com.qihoo.gamecenter.sdk.demosp.utils.ProgressUtil;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfo;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfoListener;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfoTask;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooSDK {
	
	/////////////////////////////////////
	// 配置项：判断登录时是否强制横屏
	/////////////////////////////////////
	public static final int LANDSCAPE = 0x01;
	
	
	/////////////////////////////////////
	// 配置项：登录界面是否显示关闭按钮
	/////////////////////////////////////
	public static final int CLOSE_ICON = 0x02;
	
	
	/////////////////////////////////////
	// 配置项：是否允许离线登录
	/////////////////////////////////////
	public static final int SUPPORT_OFFLINE = 0x04;
	
	
	/////////////////////////////////////
	// 配置项：是否显示切换开关
	/////////////////////////////////////
	public static final int AUTOLOGIN_SWITCH = 0x08;
	
	
	/////////////////////////////////////
	// 配置项：是否隐藏闪屏
	/////////////////////////////////////
	public static final int HIDE_WELLCOME = 0x10;
	
	/**
	 * These five flags come from the setConfig mask; all stay false until setConfig is called, and
	 * they are read whenever a login intent or payment bundle is built.
	 */
	private boolean _isLandScape;
	private boolean _showCloseIcon;
	private boolean _isSupportOffline;
	private boolean _showAutoLoginSwitch;
	private boolean _isHideWellcome;
	
	private Activity _activity;
	
	private PayListener _payListener;
	

	
	/**
	 * Set by each online login and null if parsing failed; getQihooPay sends it with every
	 * payment, so a payment made before login carries null.
	 */
	protected String _accessToken = null;
	/**
	 * Both validity flags are set true after an online login and after a failed or cancelled
	 * payment; result 4010201 clears this one and 4009911 clears _isQTValid.
	 */
	private boolean _isAccessTokenValid;
	private boolean _isQTValid;
	/**
	 * Becomes true once valid user info arrives, while _isInOffline records whether the latest
	 * login took the offline path.
	 */
	private boolean _isLogin360Sdk;
	private boolean _isInOffline;
	
	/**
	 * Reset to null at the start of each online login and filled only when the user info request
	 * returns a valid result; its ID goes into payments.
	 */
	private QihooUserInfo _qihooUserInfo;
	
	/**
	 * The purchase in progress; replaced by every payRequest and passed to paySuccess from the
	 * result callback.
	 */
	private Prop _prop;
	
	/**
	 * Matrix.init is posted so it runs on the UI thread wherever the object is built; mSDKCallback
	 * is already assigned because field initializers run before the constructor body.
	 */
	public QihooSDK(Activity activity, PayListener payListener){
		_activity = activity;
		_payListener = payListener;
		
		_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Matrix.init(_activity, mSDKCallback);
			}
		});
	}
	
	/**
	 * Each flag tests one bit; for example 0x1A turns on the close icon, auto-login switch and
	 * hidden welcome screen, leaving landscape and offline false.
	 */
	public void setConfig(int config){
		// Comparing with 1 holds because LANDSCAPE is bit 0x01, so the masked value is either 0 or
		// 1.
		_isLandScape = (config & LANDSCAPE) == 1;
		_showCloseIcon = (config & CLOSE_ICON) != 0;
		_isSupportOffline = (config & SUPPORT_OFFLINE) != 0;
		_showAutoLoginSwitch = (config & AUTOLOGIN_SWITCH) != 0;
		_isHideWellcome = (config & HIDE_WELLCOME) != 0;
	}
	
	/**
	 * The result arrives later in onFinished, so this returns before login completes; payment
	 * results reporting an invalid token also call it.
	 */
	public void doSdkLogin(){
		Intent intent = getLoginIntent();
		
		Matrix.execute(_activity, intent, new IDispatcherCallback(){
		    @Override
		    public void onFinished(String data) {
		    	
		    	//in cancel login case, errno will be -1
		    	if(isCancelLogin(data)){
		    		// A cancelled login leaves the token, user info and offline state untouched.
		    		return ;
		    	}

		    	// With offline login disabled, every result that is not a cancel goes down the
		    	// online path.
		    	if(!_isSupportOffline){
			    	onLoginOnline(data);
		    	}else{
		    		try {
		    			JSONObject loginData = new JSONObject(data);
		    			// Offline mode is recognised only when data.mode equals "offline", and a
		    			// missing mode falls back to online; if data is absent or the text is not
		    			// JSON, the exception is swallowed and no state changes.
		    			String mode = loginData.getJSONObject("data").optString("mode", "");
		    			if(!TextUtils.isEmpty(mode) && mode.equals("offline")){
		    				System.out.println("login success in offline mode");
		    				// An offline login keeps whatever access token and user info the
		    				// previous login left.
		    				_isInOffline = true;
		    			}else{
		    				onLoginOnline(data);
		    			}
					} catch (Exception e) {}
		    	}
		    }
		});
	}
	
	/**
	 * Clearing the offline flag and user info first means a failed token parse leaves no stale
	 * user ID for later payments.
	 */
	private void onLoginOnline(String data){
		_isInOffline = false;
		_qihooUserInfo = null;
		_accessToken = parseAccessTokenFromLoginResult(data);
		if(!TextUtils.isEmpty(_accessToken)){
			getUserInfo();
		}else{
			System.out.println("get access_token failed!");
		}
	}
	
	/**
	 * Runs on the calling thread, which CastleInTheFog makes the UI thread; price and IDs come
	 * from getQihooPay, orientation from setConfig.
	 */
	public void payRequest(int buyType, String order, int moneyPay, String product){
		_prop = new Prop(buyType, order, moneyPay, product);
		Bundle bundle = new Bundle();
		
		QihooPayInfo payInfo = getQihooPay(_prop);
		
		bundle.putBoolean("screen_orientation", _isLandScape);
		bundle.putString("access_token", payInfo.getAccessToken());
		bundle.putString("amount", payInfo.getMoneyAmount());
		bundle.putString("product_name", payInfo.getProductName());
		bundle.putString("product_id", payInfo.getProductId());
		bundle.putString("notify_uri", payInfo.getNotifyUri());
		bundle.putString("app_name", payInfo.getAppName());
		bundle.putString("app_user_name", payInfo.getAppUserName());
		bundle.putString("app_user_id", payInfo.getAppUserId());
		bundle.putString("app_order_id", payInfo.getAppOrderId());
		
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// 1025: pay function code
		intent.putExtra("function_code", 1025);
		
		Matrix.invokeActivity(_activity, intent, new IDispatcherCallback(){
		    @Override
		    public void onFinished(String data) {
		    	System.out.println("buy data:" + data);
		    	// An empty result returns without notifying the listener.
		    	if(TextUtils.isEmpty(data)){
		    		return;
		    	}
		    	
		    	
		    	try {
					JSONObject jsonRes = new JSONObject(data);
		            // error_code 状态码：
		            // 0 支付成功， -1 支付取消， -2 支付失败， 
		            // 4010201 access_token invalid 

		            int errorCode = jsonRes.optInt("error_code");
		            System.out.println("errorCode:" + errorCode);
		            // Only the codes below act; any other code is printed and ignored, so the
		            // listener hears nothing.
		            switch (errorCode) {
		            	case 0:{
		            		// Reads the field, so it reports the Prop of the most recent
		            		// payRequest.
		            		_payListener.paySuccess(_prop);
		            		break;
		            	}
		            	case -1:
		            	case -2:
		            	// Code 1 is handled like cancel and failure: the code and message are
		            	// formatted through pay_callback_toast and passed to payFailed.
		            	case 1:{
		            		_isAccessTokenValid = true;
		            		_isQTValid = true;
			            	// 支付返回 ，支付失败或取消
		            		String errorMsg = jsonRes.optString("error_msg");
		            		String callbackstr = _activity.getString(R.string.pay_callback_toast, errorCode, errorMsg);
		            		System.out.println(callbackstr);
		            		_payListener.payFailed(callbackstr);
		            		break;
		            	}
		            	case 4010201:{
		            		_isAccessTokenValid = false;
		            		// Starts a new login instead of notifying the listener; the payment is
		            		// not retried, so the caller has to request it again.
		            		doSdkLogin();
		            		System.out.println(_activity.getString(R.string.access_token_invalid));
		            		break;
		            	}
		            	// Same handling as the invalid access token, but clears the QT flag.
		            	case 4009911:{
		            		_isQTValid = false;
		            		doSdkLogin();
		            		System.out.println(_activity.getString(R.string.qt_invalid));
		            		break;
		            	}
		            }
				} catch (JSONException e) {
					// Malformed JSON only prints the trace; the listener is not called.
					e.printStackTrace();
				}
		    	
		    	
		    }
		});
	}
	
	/**
	 * The intent targets the SDK's ContainerActivity and carries the setConfig flags as extras.
	 */
	private Intent getLoginIntent(){
		Intent intent = new Intent(_activity, ContainerActivity.class);
		// 257: login function code
		intent.putExtra("function_code", 257);
		intent.putExtra("screen_orientation", _isLandScape);
		intent.putExtra("login_show_close_icon", _showCloseIcon);
		intent.putExtra("support_offline", _isSupportOffline);
		intent.putExtra("show_autologin_switch", _showAutoLoginSwitch);
		intent.putExtra("hide_wellcom", _isHideWellcome);
		return intent;
	}
	
	/**
	 * optInt defaults to -1, so a result with no errno also counts as cancelled; text that is not
	 * JSON returns false and goes on to the login handlers.
	 */
	private boolean isCancelLogin(String loginRes){
		try {
			JSONObject jsonData = new JSONObject(loginRes);
			
			int errno = jsonData.optInt("errno", -1);
			if(-1 == errno){
				return true;
			}
		} catch (Exception e) {}
		
		return false;
	}
	
	/**
	 * Returns data.access_token, or null if the text is not JSON or either key is missing, since
	 * getJSONObject and getString throw on a missing key.
	 */
	private String parseAccessTokenFromLoginResult(String loginRes){
		String accessToken = null;
		try {
			System.out.println("loginRes:" + loginRes);
			JSONObject jsonData = new JSONObject(loginRes);
			JSONObject data = jsonData.getJSONObject("data");
			accessToken = data.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
			accessToken = null;
		}
		
		return accessToken;
	}
	
	/**
	 * Called only after a non-empty token; a cancellable progress dialog covers the request, and
	 * cancelling it cancels the task.
	 */
	private void getUserInfo(){
		_isAccessTokenValid = true;
		_isQTValid = true;
		
		final QihooUserInfoTask mUserInfoTask = QihooUserInfoTask.newInstance();
		final ProgressDialog progress = ProgressUtil.show(
				_activity, R.string.get_user_title,
				R.string.get_user_message, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mUserInfoTask != null)
							mUserInfoTask.doCancel();
					}
				});
		mUserInfoTask.doRequest(_activity, _accessToken, Matrix.getAppKey(_activity),
				new QihooUserInfoListener() {
					@Override
					public void onGotUserInfo(QihooUserInfo userInfo) {
						// The dialog is dismissed on every result, before the validity check.
						progress.dismiss();
						
						// A null or invalid result leaves _qihooUserInfo null, so later payments
						// go out without a user ID.
						if (null != userInfo && userInfo.isValid()) {
							onGetUserInfo(userInfo);
						} else {
							System.out.println("从应用服务器获取用户信息失败");
						}
					}
				});
	}
	
	private void onGetUserInfo(QihooUserInfo qihooUserInfo){
		_qihooUserInfo = qihooUserInfo;
		_isLogin360Sdk = true;
	}
	
	/**
	 * buyType becomes the product ID and order the app order ID; the user ID is null until user
	 * info has arrived.
	 */
	private QihooPayInfo getQihooPay(Prop prop){
		// 应用先登录得到360的access_token，然后从应用服务器获得360的用户信息，
		// 360的用户信息中应该包含了360用户ID，
		// 把360用户ID传给支付sdk可以提高用户体验
		String qihooUserId = _qihooUserInfo != null ? _qihooUserInfo.getId() : null;
		
		QihooPayInfo qihooPayInfo = new QihooPayInfo();
		qihooPayInfo.setQihooUserId(qihooUserId);
		qihooPayInfo.setAccessToken(_accessToken);
		qihooPayInfo.setMoneyAmount(String.valueOf(prop.moneyPay * 100));   // 默认以分为单位， 如设6元，此为"600"
		qihooPayInfo.setExchangeRate("15"); // 如果设定了 兑换比例，则"exchangeRate"字段和"moneyAmount"字段必须同时设定
		qihooPayInfo.setProductName(prop.product);  // 购买的商品的名称
		qihooPayInfo.setProductId(String.valueOf(prop.buyType));    // 商品id
		qihooPayInfo.setNotifyUri("http://203.0.113.10:3565/paycallback"); // 360服务器支付成功通知的地址
		qihooPayInfo.setAppName(_activity.getString(R.string.app_name)); // 应用名字
		qihooPayInfo.setAppUserName(_activity.getString(R.string.demo_pay_app_user_name)); // 用户在应用内的名字
		qihooPayInfo.setAppUserId("1888");   // 用户在应用内的id
		qihooPayInfo.setAppOrderId(String.valueOf(prop.order));      // 应用方提供的订单号
		return qihooPayInfo;
	}
	
    /**
     * Registered through Matrix.init; every callback it receives is ignored.
     */
    protected CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {

        @Override
        public void execute(Context context, int funcType, String callbackJson) {
        }
    };
}
