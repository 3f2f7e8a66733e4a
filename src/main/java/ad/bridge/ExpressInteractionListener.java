/*
 * Handles click, show and render events for one express ad by acting on the NativeExpressAdHolder
 * it was built with, reading and writing that holder's public fields directly. Clicks and shows go
 * to the holder's ad listener and to two reports, and a render failure becomes load fail plus
 * error. On render success it stores the view in the holder. Only if the holder marked a show
 * pending does it wrap the view in an inflated InnerContainer and add it to the holder's
 * container, then either fade it in while a delayed task clears older children, or replace all
 * children at once.
 */
package ad.bridge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixdazo.app.booster.task.TaskExecutor;
import app.util.AdLog;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.nx.ads.res.R;
import com.nx.sdk.coinad.report.ReportHelper;
import com.nx.sdk.coinad.view.InnerContainer;

/**
 * 网盟，Express 广告交互监听器适配类
 */
public class ExpressInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
    public final NativeExpressAdHolder owner;

    public ExpressInteractionListener(NativeExpressAdHolder adHolder) {
        owner = adHolder;
    }

    @Override
    public void onAdClicked(View view, int type) {
        AdLog.logDebug(NativeExpressAdHolder.getTag(), "Ad Click Type: " + type);
        if (owner.adListener != null)
            owner.adListener.onAdClicked();

        // A click is reported twice: once with appId and adId, once with sceneId and type. sceneId
        // stays "" unless setScene was called.
        ReportHelper.reportMrad(owner.context,"Click", 0,owner.appId, owner.adId);
        ReportHelper.reportAdClick(owner.context,owner.sceneId, 0,owner.type);
    }

    @Override
    public void onAdShow(View view, int type) {
        AdLog.logDebug(NativeExpressAdHolder.getTag(), "Ad Show Type: " + type);
        if (owner.adListener != null)
            owner.adListener.onAdShow();

        ReportHelper.reportMrad(owner.context,"Show", 0,owner.appId, owner.adId);
        ReportHelper.reportAdShow(owner.context,owner.sceneId, 0,owner.type);
    }

    /**
     * A render failure is not reported, unlike click and show.
     */
    @Override
    public void onRenderFail(View view, String msg, int code) {
        AdLog.logError(NativeExpressAdHolder.getTag(), "AD FAIL MSG: " + msg + "  TYPE: " + code);
        if (owner.adListener != null) {
            owner.adListener.onLoadFail();
            owner.adListener.onError();
        }
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        // Stored before the pending check, so the holder keeps the view even when nothing is
        // attached now.
        owner.adView = view;
        AdLog.logDebug(NativeExpressAdHolder.getTag(), "Ad Render Success Width: " + width + " dp, Height: " + height + " dp");
        if (owner.adListener != null)
            owner.adListener.onLoadSuccess();

        // Nothing is attached unless display or resume marked the ad pending; show() alone only
        // renders.
        if (owner.showPending && owner.adView != null) {
            // Inflated against the container for its layout params but not attached, so the add
            // below stays under this code's control.
            owner.innerContainer = (InnerContainer) LayoutInflater.from(owner.context).inflate(R.layout.nx_express_inner_container,
                    owner.container, false);
            owner.innerContainer.addView(owner.adView);
            owner.innerContainer.bindTarget(owner.adView, 0);

            // Hidden until FadeInListener shows it at animation start; the non-animated branch
            // shows it at once.
            owner.innerContainer.setVisibility(View.INVISIBLE);
            //先从原父容器中移除
            if (owner.innerContainer.getParent() != null)
                ((ViewGroup) owner.innerContainer.getParent()).removeView(owner.innerContainer);

            // In the animated case older ad views remain as siblings during the fade, and
            // HistoryCleanupTask removes them later.
            owner.container.addView(owner.innerContainer);
            if (owner.withAnimation) {
                //渐变动画
                Animation animation = AnimationUtils.loadAnimation(owner.context, R.anim.fade_in);
                animation.setAnimationListener(new FadeInListener(owner));
                owner.innerContainer.startAnimation(animation);
                //500ms 后移除历史视图
                TaskExecutor.postDelayed(new HistoryCleanupTask(owner), 500);
            } else {
                owner.innerContainer.setVisibility(View.VISIBLE);
                if (owner.container != null) {
                    // The inner container added above is removed with the rest and added back,
                    // leaving it the only child.
                    owner.container.removeAllViews();
                    owner.container.addView(owner.innerContainer);
                }
            }
        }
    }
}
