// Stand-in for the 360 game-center SDK's entry point (sign-in and billing are not rebuilt here).
// A login answers a signed-in result with a fresh access token; a payment always answers unpaid.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.UUID;

public class Matrix {
    public static void init(Activity activity, CPCallBackMgr.MatrixCallBack callBack) {
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        if (intent.getIntExtra("function_code", 0) == 257) {
            callback.onFinished("{\"errno\":0,\"data\":{\"access_token\":\"" + UUID.randomUUID() + "\"}}");
        }
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        if (intent.getIntExtra("function_code", 0) == 1025) {
            callback.onFinished("{\"error_code\":-2,\"error_msg\":\"no payment service here\"}");
        }
    }

    public static String getAppKey(Context context) {
        return "app_key";
    }
}
