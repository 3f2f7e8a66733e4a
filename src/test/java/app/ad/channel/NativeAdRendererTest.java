/*
 * Builds a carousel ad on a bare Robolectric activity, fills a container with it and shows it. It
 * then drains the main looper and checks the channel, the error count and the views it left
 * behind.
 */
package app.ad.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nx.sdk.coinad.ad.NXCarouselAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdRendererTest {

    /**
     * With nothing cached the carousel falls back on the Kuaishou renderer, which reports its
     * failure (onLoadFail and onError); the carousel stays, showing an empty frame.
     */
    @Test
    public void carouselWithoutAdsFallsBackOnTheRendererAndStaysBlank() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXCarouselAD carousel = new NXCarouselAD(activity, 300f, "main");
        FrameLayout container = new FrameLayout(activity);

        carousel.fill(container);
        carousel.show();
        // Runs whatever show and fill posted to the main thread, so callbacks delivered that way
        // have been counted before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // Channel 3 and two errors are the outcome pinned here.
        assertEquals(3, carousel.getChannel());
        assertEquals(2, carousel.mErrorCount);
        // The container holds exactly one child, a frame with nothing inside.
        assertEquals(1, container.getChildCount());
        assertEquals(0, ((ViewGroup) container.getChildAt(0)).getChildCount());
    }
}
