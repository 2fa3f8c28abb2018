// Stand-in for the 360 SDK sample's user-info callback.
package com.qihoo.gamecenter.sdk.demosp.utils;

public interface QihooUserInfoListener {
    void onGotUserInfo(QihooUserInfo userInfo);
}
