package com.ixdazo.app.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nxtools.app.cn3.booster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityResultPageTest {

    /** The result page plays its finish animation to the end, then brings in the result. */
    @Test
    public void finishAnimationEndsAndTheResultComesIn() throws InterruptedException {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        BaseActivity activity = controller.setup().get();
        activity.setContentView(R.layout.layout_result_page);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        activity.showCollectCoin(activity, root, "", false, 6);
        View content = root.findViewById(R.id.result_content_layout);
        // the animation loads on Lottie's own thread
        for (int i = 0; i < 500 && content.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        assertEquals(View.VISIBLE, content.getVisibility());
        assertFalse(((TextView) root.findViewById(R.id.boosted)).getText().toString().isEmpty());
    }
}
