/*
 * Hosts the Cocos2d-x game as an Android activity and offers static helpers that read device,
 * package and manifest data or forward login and payment requests to a single QihooSDK. onCreate
 * sets up analytics, update checks, social sharing and the QihooSDK, storing the activity and SDK
 * in static fields. The static helpers rely on those fields, so onCreate has to run first.
 * Successful payments go back to native code on the GL thread through nativeBuyConfirm.
 */
package com.milaro.diguofenzheng;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.brimeza.payment.PayListener;
import com.brimeza.payment.Prop;
import com.brimeza.payment.QihooSDK;
import com.umeng.mobclickcpp.MobClickCppHelper;
import com.umeng.social.CCUMSocialController;
import com.umeng.update.UmengUpdateAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CastleInTheFog extends Cocos2dxActivity {
    public static String TAG = "luna"; 
    /**
     * Set in onCreate and read by every static helper; it is null before that, so calling a helper
     * earlier throws.
     */
    private static CastleInTheFog context = null;
    static{
    	// Runs at class initialization, before any instance reaches onCreate.
    	MobClickCppHelper.loadLibrary();
    }
    /**
     * Static so the static helpers can reach it; replaced by each instance that completes
     * onCreate.
     */
    public static QihooSDK _qihooSDK;
    protected void onCreate(Bundle savedInstanceState){

        
    	super.onCreate(savedInstanceState);
        int launchFlag = getIntent().getFlags();
        // An instance launched only to bring the task to the front finishes at once and skips
        // setup, leaving the earlier instance's static context and SDK in place.
        if ((launchFlag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
             finish();
        } else {
      	MobClickCppHelper.init(this);
		UmengUpdateAgent.update(this);
        context = this;
     	_qihooSDK = new QihooSDK(this, new PayListener() {
			
			@Override
			public void paySuccess(Prop prop) {
		        // Native code is entered on the GL thread, not on the thread delivering the
		        // callback.
		        runOnGLThread(new Runnable() {
		            public void run() {
		            	nativeBuyConfirm(prop.buyType);            
		            }
		        });
			}
			
			@Override
			public void payFailed(String error) {
				// A failure is only printed; the native side is not told.
				System.out.println("error:" + error);
			}
		});		
		// The mask is 0x02 | 0x08 | 0x10 = 0x1A, so the landscape and offline flags stay off.
		_qihooSDK.setConfig(QihooSDK.CLOSE_ICON | QihooSDK.AUTOLOGIN_SWITCH | QihooSDK.HIDE_WELLCOME);
		CCUMSocialController.initSocialSDK(this, "111");
		}
	}

    @Override
    public void onResume() {
        super.onResume();
    }
	
	@Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Social SDK results are forwarded before the default handling.
		CCUMSocialController.onActivityResult(requestCode, resultCode, data);
    	super.onActivityResult(requestCode, resultCode, data);
   	}
	
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // CastleInTheFog should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        
        return glSurfaceView;
    }

    public static int getSystemUpTime(){
		// elapsedRealtime counts milliseconds since boot including sleep; integer division gives
		// whole seconds, e.g. 90500 ms gives 90.
		return (int) (SystemClock.elapsedRealtime() / 1000);
    }

    public native void nativeExitGame();
    public native void nativeBuyConfirm(int buy_type);

    /**
     * Each source is tried only if the previous gave an empty value; any exception returns an
     * empty string.
     */
    public static String getDeviceId_2(){
        String deviceId = "";
        
        TelephonyManager tm = null;
        WifiManager wifi = null;
        try {
        	Log.d(TAG,"getDeviceId");
            tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            
            // 其次是 wifi mac.
            if(TextUtils.isEmpty(deviceId)){
                wifi = (WifiManager) context.getSystemService(WIFI_SERVICE);
                deviceId = wifi.getConnectionInfo().getMacAddress();
            }
            
            // 最后是 Android ID.
            if(TextUtils.isEmpty(deviceId)){
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        
        return deviceId;
    }
	
	/**
	 * Posted to the UI thread so payRequest and the payment screen run there; the parameters are
	 * final so the Runnable can capture them.
	 */
	public static void startIapBuy(final int buyType,final String orderId,final int moneyPay,final String product) {
		Log.d(TAG,"startIapBuy");
        context.runOnUiThread(new Runnable() {
             @Override
             public void run() {
            	 _qihooSDK.payRequest(buyType, orderId, moneyPay, product);
             }
         });
    }

	/**
	 * Also posted to the UI thread; the login result arrives later inside QihooSDK.
	 */
	public static void doSdkLogin() {
		Log.d(TAG,"doSdkLogin");
        context.runOnUiThread(new Runnable() {
             @Override
             public void run() {
            	 _qihooSDK.doSdkLogin();
             }
         });
	}


    public static String getQudao(){
    	Log.d(TAG,"getQudao");
        String qudao="";
        try {
              ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
              // getString returns null when the value is not a string, such as a numeric channel;
              // the second read then returns it as text, or "0" if the key is absent.
              qudao = app.metaData.getString("UMENG_CHANNEL");
              if(qudao==null){
                  qudao=String.valueOf(app.metaData.getInt("UMENG_CHANNEL"));  
              }
          } catch (Exception e) {
              // A missing metaData bundle or failed package lookup gives an empty channel.
              e.printStackTrace();
              qudao = "";
        }
        
        return qudao;
    }

    public static String getVersion(){
    	Log.d(TAG,"getVersion");
        String version = null;
        try {
              String pkName = context.getPackageName();
              String versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
              int    versionCode =context.getPackageManager().getPackageInfo(pkName, 0).versionCode;

              // For versionName 1.2 and versionCode 5 this gives V1.2(5); any failure returns null
              // instead.
              version = "V"+versionName+"("+versionCode+")";
        } catch ( Exception e) {
        }
        return version;
    }

    public static void exit(){ 
        // Calls into native code directly on the caller's thread.
        context.nativeExitGame();
    }

    public static String getAccountSwitchFlag(){
        return "0";
    }

    public static String  getExitFlag(){
        return "0";
    }

    public static String  getWechatAppid(){
        return getMetaValue("WECHAT_APPID");
    }
    
    public static String  getWechatAppKey(){
        return getMetaValue("WECHAT_APPKEY");
    }

    /**
     * Returns an empty string when the key is missing, holds a non-string value, or the lookup
     * fails, so callers never get null.
     */
    public static String getMetaValue(String metaKey) {
        String metaValue = "";
        try {
              ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
              metaValue = app.metaData.getString(metaKey);
              if(metaValue==null){
                  metaValue="";
              }
          } catch (Exception e) { 
              e.printStackTrace();
              metaValue = "";
        }
        return metaValue;
    }


    /**
     * Tries the stock browser component first; if it is not installed, clearing the component lets
     * the system choose any viewer, and an exception from that second attempt reaches the caller.
     */
    public static void openUrl(String url){
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            context.startActivity(it);
        } catch (ActivityNotFoundException e) {
            it.setComponent(null);
            context.startActivity(it);
        }
    }


    public static String getPackage(){
        return context.getPackageName();
    }


	static {System.loadLibrary("cocos2dcpp"); }
}
