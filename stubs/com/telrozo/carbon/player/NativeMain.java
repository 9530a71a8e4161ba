/* Stand-in for the native library's thread, and the app's start (README.md). */
package com.telrozo.carbon.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeMain {

    static PVRCarbonPlayer launch() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard"); // the device's storage
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.telrozo.carbon.player");
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type.asSubclass(PVRCarbonPlayer.class), intent).setup().get();
    }

    /** Makes calls such as "add X Y W H; raise N" from its own thread; N of no surface passes null. */
    static void call(PVRCarbonPlayer activity, List<SurfaceView> added, String calls) throws Exception {
        for (String call : calls.split(";")) {
            String[] word = call.trim().split(" +");
            int[] n = Arrays.stream(word).skip(1).mapToInt(Integer::parseInt).toArray();
            SurfaceView view = n.length > 0 && n[0] >= 0 && n[0] < added.size() ? added.get(n[0]) : null;
            FutureTask<Void> task = new FutureTask<>(() -> {
                switch (word[0]) {
                    case "add" -> added.add(activity.addView(n[0], n[1], n[2], n[3]));
                    case "resize" -> activity.resizeView(view, n[1], n[2]);
                    case "raise" -> activity.raiseView(view);
                    case "remove" -> activity.removeView(view);
                }
            }, null);
            new Thread(task).start();
            boolean done;
            do {
                done = task.isDone();
                shadowOf(Looper.getMainLooper()).idle();
            } while (!done);
            task.get();
        }
    }

    @Test
    public void run() throws Exception {
        PVRCarbonPlayer activity = launch();
        System.out.println("asked for " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        for (Intent screen; (screen = shadowOf(activity).getNextStartedActivity()) != null; )
            System.out.println("opened " + screen.getAction() + " " + screen.getData());
        List<SurfaceView> added = new ArrayList<>();
        for (String call : System.getProperty("calls").split(";")) {
            call(activity, added, call);
            System.out.println(call.trim() + ":");
            for (int i = 0; i < activity.content.getChildCount(); i++) {
                SurfaceView view = (SurfaceView) activity.content.getChildAt(i);
                System.out.println("  " + added.indexOf(view) + " at " + view.getLeft() + "," + view.getTop()
                        + " surface " + view.getHolder().getSurfaceFrame().toShortString());
            }
        }
    }
}
