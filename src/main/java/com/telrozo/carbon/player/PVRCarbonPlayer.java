/*
 * Hosts a native activity and lets its callers layer extra SurfaceViews over the activity's
 * content frame. addView builds a surface on the UI thread and blocks the caller until that
 * surface has been created and sized, while resizeView, raiseView and removeView post their work
 * to the UI thread and return at once. The front field records which added view is treated as
 * topmost, so raiseView can skip reordering a view that is already on top. At startup the activity
 * asks for any missing permissions and then looks up the content frame that every added view
 * joins.
 */
package com.telrozo.carbon.player;

import android.Manifest;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

public class PVRCarbonPlayer extends NativeActivity {

    /**
     * Request code passed with the permission request so the result callback can match it.
     */
    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Set in onCreate; the view methods use it, so they rely on onCreate having run first.
     */
    FrameLayout content = null;
    /**
     * Last view added or raised; null before any view exists or after the front view is removed.
     */
    View front = null;

    /**
     * Call this off the UI thread: it waits for surface callbacks that the UI thread delivers. x
     * and y become left and top margins, and it returns null if the wait or the task throws.
     */
    protected SurfaceView addView(int x, int y, int width, int height)
    {
        // released once the surface has been created and changed
        final CountDownLatch latch = new CountDownLatch(2);
        // A FutureTask lets the view built on the UI thread be handed back through get().
        FutureTask<SurfaceView> task = new FutureTask<SurfaceView>(new Callable<SurfaceView>() {
            @Override
            public SurfaceView call() throws Exception {

                SurfaceView ret = new SurfaceView(getApplicationContext());
                // Puts this surface above the activity window rather than behind it.
                ret.setZOrderOnTop(true);
                SurfaceHolder holder = ret.getHolder();

                holder.addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            latch.countDown();
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                            latch.countDown();
                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                        }
                    }

                );
                holder.setFormat(PixelFormat.OPAQUE);
                holder.setKeepScreenOn(true);
                // A zero or negative size, e.g. width 0, leaves the buffer size to the layout.
                if (width > 0 && height > 0)
                    holder.setFixedSize(width, height);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(x, y, 0, 0);
                content.addView(ret, params);
                front = ret; // now on top
                return ret;
            }
        });

        runOnUiThread(task);

        SurfaceView ret = null;
        try {
            // Both callbacks must fire, so the returned surface is ready for drawing.
            latch.await();
            ret = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    protected void resizeView(final SurfaceView view, final int width, final int height)
    {
        if (view != null)
        {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  view.getHolder().setFixedSize(width, height);
                              }
                          }
            );
        }
    }

    protected void raiseView(final SurfaceView view)
    {
        // Skips posting when the view is already on top.
        if (view != null && view != front)
        {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  content.bringChildToFront(view);
                                  content.invalidate();
                              }
                          }
            );
            // Updated on the calling thread, before the posted reorder has run.
            front = view;
        }
    }

    protected void removeView(final SurfaceView view)
    {
        if (view != null)
        {
            // Cleared so front never points at a detached view.
            if(view == front)
                front = null;

            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  content.removeView(view);
                              }
                          }
            );
        }
    }

    public void requestPermissions() {
        // list of permissions we want
        String[] permissions = {
                Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // determine which permissions are NOT granted
        List<String> listPermissionsNeeded = new ArrayList<String>();
        // Collects only permissions not yet granted, so no dialog appears when all are held.
        for (String p : permissions) {
            int result = checkSelfPermission(p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        // if some permissions need to be requested, make a call
        if (!listPermissionsNeeded.isEmpty())
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
        // On API 30+ also ask for all-files access
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later, without all-files access, opens the system settings screen
            // for it.
            if(!Environment.isExternalStorageManager())
            {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The package URI scopes the settings screen to this app.
                i.setData(Uri.parse("package:" + this.getPackageName()));
                startActivity(i);
            }
        }
    }

    @Override protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        requestPermissions();
        // Added views become children of the frame holding the activity's layout.
        content = findViewById(android.R.id.content);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeps the screen on while the activity's own surface exists.
        holder.setKeepScreenOn(true);
    }
}
