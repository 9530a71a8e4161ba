/* Stand-in for the surface compositor: a SurfaceView's surface, made when the view is attached. */
package com.telrozo.carbon.player;

import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowCompositorSurfaceView extends ShadowSurfaceView {
    @RealObject SurfaceView view;
    private final Holder holder = new Holder();

    @Implementation
    protected void onAttachedToWindow() {
        // Runs the surface callbacks during attach, unlike Android's SurfaceView, which creates
        // its surface later, when the view is laid out and drawn.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        holder.changed();
    }

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private class Holder extends FakeSurfaceHolder {
        private int width, height;

        @Override
        public void setFixedSize(int width, int height) {
            this.width = width;
            this.height = height;
            if (view.isAttachedToWindow())
                changed();
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
            view.setKeepScreenOn(screenOn);
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, width > 0 ? width : view.getWidth(), height > 0 ? height : view.getHeight());
        }

        void changed() {
            Rect frame = getSurfaceFrame();
            emitSurfaceChanged(getRequestedFormat(), frame.width(), frame.height());
        }
    }
}
