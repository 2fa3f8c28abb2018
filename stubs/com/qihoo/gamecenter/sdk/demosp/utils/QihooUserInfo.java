// Stand-in for the 360 SDK sample's user info.
package com.qihoo.gamecenter.sdk.demosp.utils;

import android.text.TextUtils;

public class QihooUserInfo {
    private final String id;

    public QihooUserInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }
}
