// Stand-in for the 360 game-center SDK's activity that hosts its login and pay screens.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
