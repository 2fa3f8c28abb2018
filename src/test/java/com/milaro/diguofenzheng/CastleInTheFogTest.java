package com.milaro.diguofenzheng;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastleInTheFogTest {
    private CastleInTheFog activity;

    @Before
    public void start() {
        CastleInTheFog._qihooSDK = null;
        activity = Robolectric.buildActivity(CastleInTheFog.class).setup().get();
    }

    @Test
    public void launchShowsTheEngineViewAndMakesTheSdk() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertNotNull(CastleInTheFog._qihooSDK);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void launchBroughtToFrontFinishesAtOnce() {
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        assertTrue(Robolectric.buildActivity(CastleInTheFog.class, intent).setup().get().isFinishing());
    }
}

