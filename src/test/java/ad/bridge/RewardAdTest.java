package ad.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.ad.cache.ConfigManager;
import app.ad.cache.TestAds;
import com.ixdazo.app.booster.TestBoostApplication;
import com.nx.sdk.coinad.ad.NXRewardAD;
import com.nx.sdk.coinad.listener.NXRewardADListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBoostApplication.class)
public class RewardAdTest {

    /**
     * Pangle's reward, with the listener set after fill and show as the result page does: the
     * posted 'no ad' still reaches it, and there is no reward.
     */
    @Test
    public void rewardReportsNoAdToAListenerSetAfterShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigManager.getInstance(activity).saveConfig("{\"places\":{\"6\":[0]}}");
        List<String> calls = new ArrayList<>();
        NXRewardAD reward = new NXRewardAD(activity, "userid");

        reward.fill();
        reward.show(activity);
        reward.setAdListener(TestAds.record(NXRewardADListener.class, calls));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(calls.contains("onError"));
        assertFalse(calls.contains("onReward"));
        assertFalse(reward.cached());
    }
}
