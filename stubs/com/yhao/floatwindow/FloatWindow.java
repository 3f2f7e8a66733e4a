/*
 * Stand-in for com.yhao.floatwindow.FloatWindow, the float-window library (not served). A plain
 * stand-in holding only the builder calls the app makes: build() adds the view to the
 * WindowManager at the given size and place. No dragging, filters or auto-hiding.
 */
package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatWindow {

    private FloatWindow() {
    }

    public static B with(Context context) {
        return new B(context);
    }

    public static class B {
        private final Context context;
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private int x;
        private int y;

        private B(Context context) {
            this.context = context;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        /** In px. */
        public B setWidth(int width) {
            this.width = width;
            return this;
        }

        /** In px. */
        public B setHeight(int height) {
            this.height = height;
            return this;
        }

        /** In px from the screen's left edge. */
        public B setX(int x) {
            this.x = x;
            return this;
        }

        /** In px from the screen's top edge. */
        public B setY(int y) {
            this.y = y;
            return this;
        }

        /**
         * Whether the window also shows over the desktop. This stand-in's window is a system
         * overlay, so it always does.
         */
        public B setDesktopShow(boolean show) {
            // The flag is ignored here, while the library hides the window when the app leaves the
            // foreground unless it is set.
            return this;
        }

        /** Adds the view as an overlay window; needs the overlay permission. */
        public void build() {
            // Unlike the library, the window built here cannot be dragged.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.format = PixelFormat.RGBA_8888;
            params.gravity = Gravity.START | Gravity.TOP;
            params.width = width;
            params.height = height;
            params.x = x;
            params.y = y;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(view, params);
        }
    }
}
