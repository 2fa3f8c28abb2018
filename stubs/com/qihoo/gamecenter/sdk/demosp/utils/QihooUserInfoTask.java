// Stand-in for the 360 SDK sample's user-info request (there is no app server here): it answers,
// on the main thread as the request would, a valid user for the token it is given, unless cancelled first.
package com.qihoo.gamecenter.sdk.demosp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QihooUserInfoTask {
    private boolean cancelled;

    public static QihooUserInfoTask newInstance() {
        return new QihooUserInfoTask();
    }

    public void doRequest(Context context, String accessToken, String appKey, QihooUserInfoListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cancelled) {
                listener.onGotUserInfo(new QihooUserInfo("user_" + accessToken));
            }
        });
    }

    public void doCancel() {
        cancelled = true;
    }
}
