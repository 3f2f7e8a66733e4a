/*
 * Animation listener for the fade-in of a NativeExpressAdHolder's inner container: it makes that
 * container visible when the animation starts and does nothing on end or repeat.
 */
package ad.bridge;

import android.view.View;
import android.view.animation.Animation;

public class FadeInListener implements Animation.AnimationListener {
    public final NativeExpressAdHolder owner;

    public FadeInListener(NativeExpressAdHolder nativeExpressAdHolder) {
        owner = nativeExpressAdHolder;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.innerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
