/*
 * Robolectric tests that launch PVRCarbonPlayer and check its launcher resources, its storage
 * permission requests, and how it places, resizes, raises and removes SurfaceViews in its content
 * frame. Surface commands go through NativeMain.call, each on its own thread while the main looper
 * idles. Surfaces returned by add are kept in order, and later commands name them by that index.
 */
package com.telrozo.carbon.player;

import static com.telrozo.carbon.player.NativeMain.call;
import static com.telrozo.carbon.player.NativeMain.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.graphics.Rect;
import android.view.SurfaceView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PVRCarbonPlayerTest {
    /**
     * JUnit makes a new instance for each test, so each test's first add is index 0.
     */
    List<SurfaceView> added = new ArrayList<>();

    @Test
    public void launchFindsContentFrameWithIconAndBanner() throws Exception {
        PVRCarbonPlayer activity = launch();
        assertEquals(android.R.id.content, activity.content.getId());
        assertEquals(R.mipmap.ic_launcher, activity.getApplicationInfo().icon);
        assertEquals(R.drawable.banner, activity.getApplicationInfo().banner);
        assertNotNull(activity.getDrawable(R.mipmap.ic_launcher));
    }

    @Test
    public void asksOnlyForAccessNotGranted() throws Exception {
        // Only INTERNET is granted, so launch should ask for just the two storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET");
        PVRCarbonPlayer activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, asked);
        shadow.getNextStartedActivity(); // the permissions dialog; all-files access is on
        assertNull(shadow.getNextStartedActivity());

        // Once both are granted, asking again must not replace the last request, which assertSame
        // checks. With all-files access refused, the settings screen opens instead.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.requestPermissions();
        assertSame(asked, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals("package:com.telrozo.carbon.player#Intent;action=android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION;end",
                shadow.getNextStartedActivity().toUri(0));
    }

    @Test
    public void addViewReturnsPlacedSurfaceOnceItExists() throws Exception {
        PVRCarbonPlayer activity = launch();
        // The second add has width 0, so its frame must follow the view's laid-out size.
        call(activity, added, "add 10 20 64 48; add 0 0 0 48");
        SurfaceView view = added.get(0), sized = added.get(1);
        assertTrue(view.isAttachedToWindow() && view.getKeepScreenOn());
        assertEquals(10, view.getLeft());
        assertEquals(20, view.getTop());
        assertEquals(new Rect(0, 0, 64, 48), view.getHolder().getSurfaceFrame());
        assertEquals(new Rect(0, 0, sized.getWidth(), sized.getHeight()), sized.getHolder().getSurfaceFrame());
    }

    @Test
    public void resizeRaiseAndRemoveSurfaces() throws Exception {
        PVRCarbonPlayer activity = launch();
        // Surface 0 is resized to 320x240 and raised after surface 1 was added, so it ends as
        // child 1, the topmost.
        call(activity, added, "add 0 0 64 48; raise 0; add 0 0 64 48; resize 0 320 240; raise 0");
        SurfaceView first = added.get(0);
        assertEquals(new Rect(0, 0, 320, 240), first.getHolder().getSurfaceFrame());
        assertSame(first, activity.content.getChildAt(1));
        // This bypasses the activity, whose front field still names surface 0.
        activity.content.bringChildToFront(added.get(1));
        call(activity, added, "raise 0");
        assertSame(added.get(1), activity.content.getChildAt(1)); // 0 still counts as in front
        // Index 9 has no surface, so these calls get null and must not throw, since task.get
        // rethrows.
        call(activity, added, "resize 9 1 1; raise 9; remove 9; remove 0");
        assertNull(first.getParent());
        assertNull(activity.front);
    }

    @Test
    public void windowSurfaceKeepsScreenOn() throws Exception {
        // Its holder stands for the window's own surface.
        SurfaceView window = new SurfaceView(RuntimeEnvironment.getApplication());
        launch().surfaceCreated(window.getHolder());
        assertTrue(window.getKeepScreenOn());
    }
}
