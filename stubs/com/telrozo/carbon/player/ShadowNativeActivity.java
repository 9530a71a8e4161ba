/* Stand-in for NativeActivity's start without its native library: only Activity's onCreate runs. */
package com.telrozo.carbon.player;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject NativeActivity activity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike NativeActivity, this loads no library and takes neither the window's surface nor
        // its input queue.
        reflector(ActivityPart.class, activity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityPart {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
