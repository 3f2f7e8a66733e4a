/*
 * Drives a full cold start under Robolectric. A custom runner writes the host fields inside the
 * sandbox before the Application exists. The test then launches whatever activity the manifest
 * marks as launcher and clicks agree if a consent dialog shows. It follows the splash to the
 * activity it started next and lets three seconds of main-looper time pass. Last, it prints the
 * visible texts and renders the decor view into a PNG. Each activity is built from the intent that
 * started it, so its extras arrive as they would in the app.
 */
package com.ixdazo.app.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ad.cache.ConfigManager;
import app.ad.cache.IpLocator;

import com.ixdazo.app.booster.settings.UpdateChecker;
import com.nxtools.app.cn3.booster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * The start (README, "Start"): the app runs from the manifest's LAUNCHER with its real
 * Application class; a new user accepts the consent dialog, the splash hands on, and the main
 * screen's visible texts are printed and its picture saved to target/start.png. The name keeps it
 * out of the plain test run: {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(AppStart.Runner.class)
@Config(application = BoostApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Points the remote-config, IP look-up and update hosts at this machine, as
     * TestBoostApplication does, before the Application is created.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Runs before Robolectric creates the Application for this test, so the Application's
         * startup already sees the replaced values; setting them in the test body would come too
         * late.
         */
        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
                throws Throwable {
            noServer(sandbox, ConfigManager.class, "configBase");
            noServer(sandbox, ConfigManager.class, "debugConfigBase");
            noServer(sandbox, IpLocator.class, "baseUrl");
            noServer(sandbox, UpdateChecker.class, "baseUrl");
            // The base runner is called last, after every field has been set.
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }

        /**
         * The field is set on the class as loaded by the sandbox's class loader; the test's own
         * reference to the class would be a different copy. getField finds only public fields, and
         * the null receiver needs a static one, so each named field must be public and static.
         */
        private static void noServer(Sandbox sandbox, Class<?> type, String field) throws Exception {
            sandbox.bootstrappedClass(type).getField(field).set(null, TestBoostApplication.NO_SERVER);
        }
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent names the launcher activity, so the start follows
        // the manifest rather than a class fixed in the test.
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Dialog consent = ShadowDialog.getLatestDialog();
        // The null and showing checks let the run go on whether or not the dialog appeared.
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.agree_btn).performClick();
        }
        // Drains the tasks posted by the click, so the splash has started its next activity before
        // that is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity gives the intent the splash started; start() resolves its class
        // and builds that activity.
        Activity main = start(shadowOf(splash).getNextStartedActivity());
        // idleFor moves the looper clock on three seconds and runs the delayed posts due in that
        // span, so the content the main screen shows after a delay is on screen before capture.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        View decor = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getClass().getName());
        printTexts(decor);
        // The bitmap takes the decor's laid-out size, which comes from the qualifiers in @Config;
        // NATIVE graphics mode is what makes draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist, or
        // FileOutputStream throws.
        File png = new File("target", "start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Builds the activity named in the intent and takes it through setup (create, start, resume,
     * visible), passing the intent so getIntent returns it. The component must be set, so only
     * explicit intents work here.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void printTexts(View view) {
        // A text counts only if the view and all its ancestors are visible and part of it lies in
        // the visible window area.
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are skipped.
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        // Depth-first recursion, so texts print in view-tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
