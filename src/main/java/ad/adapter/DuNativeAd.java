package ad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.view.AdController;
import app.util.AdLog;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.nx.ad.res.R;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXADListener;
import com.nx.sdk.coinad.manager.ADManager;
import com.nx.sdk.coinad.report.ReportHelper;
import com.nx.sdk.coinad.view.InnerContainer;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Custom native ad adapter
 */

public class DuNativeAd implements AdController {

    /**
     * Native ad for channel 2, state 21. Showing needs two calls: show(container) stores the
     * container, then display or resume builds and attaches the view.
     */
    public Context context;
    public View adView;
    public ViewGroup container;
    public boolean animate;
    public boolean loaded;
    public NXADListener adListener;
    public View contentView;
    public InnerContainer innerContainer;
    public com.baidu.a.a.d_2 nativeAd;
    public String adId = "";
    public String appId = "";
    public long cacheTime = -1;
    public CpuAdCache cacheLoader;
    public String scene = "";
    public CpuAdItem cacheAd;

    public DuNativeAd(Context context) {
        this.context = context.getApplicationContext();
        // Only the first id returned for channel 2, state 21 is used.
        List<String> adList = ADManager.getInstance(this.context).getAdID(2, 21);

        if (adList != null && !adList.isEmpty()) {
            // fetch the first id as our ad id
            adId = adList.get(0);
            appId = ADManager.getInstance(this.context).getAPPID(2);
        } else {
            // no ad id, return error
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
            // Returning here leaves cacheLoader and cacheAd null, so a later display goes to its
            // error branch.
            return;
        }

        new com.baidu.a.a.c_2(context, adId);

        cacheLoader = CpuAdCache.getInstance(this.context);
        // Takes one cached item. cacheTime holds its cachedAt value, or stays -1 when the cache had
        // none; getCacheTime reports it.
        cacheAd = cacheLoader.takeCachedItem();
        if (cacheAd != null) {
            cacheTime = cacheAd.cachedAt;
        }
    }

    public static String getTag() {
        return "DuNativeAd";
    }

    @Override
    public int getAdState() {
        return 21;
    }

    @Override
    public int getAdType() {
        return 2;
    }

    /**
     * Builds the ad view if needed and shows it, with animation if requested.
     *
     * @param animate whether to fade the ad view in
     */
    @Override
    public void display(boolean animate) {
        // With channel 2 disabled, failure is reported, nothing is built and loaded stays false.
        if (!ADManager.getInstance(context).isChannelEnabled(2)) {
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
            return;
        }

        // loaded must be set before attachAndShow, which returns early without it.
        loaded = true;
        this.animate = animate;

        // A view built on an earlier call is reused, so repeated resume calls only try to reattach
        // it.
        if (contentView != null) {
            // loaded already
            attachAndShow();
        } else if (this.cacheAd != null) {
            // using cached ad
            adView = LayoutInflater.from(context).inflate(R.layout.du_express_ad_item, container, false);
            innerContainer = adView.findViewById(R.id.du_innercontainer);
            TextView tvDesc = adView.findViewById(R.id.native_text);
            TextView tvTitle = adView.findViewById(R.id.native_title);
            TextView tvBrand = adView.findViewById(R.id.native_brand_name);
            ImageView ivMain = adView.findViewById(R.id.native_main_image);

            if (cacheAd != null) {
                tvDesc.setText(cacheAd.adData.getDesc());
                tvTitle.setText(cacheAd.adData.getTitle());
                tvBrand.setText(cacheAd.adData.getBrandName());
                if (cacheAd.adData.getImageUrls() != null && cacheAd.adData.getImageUrls().size() > 0) {
                    String imgUrl = cacheAd.adData.getImageUrls().get(0);
                    Picasso.get().load(imgUrl).into(ivMain);
                }
                adView.setOnClickListener(new CpuClickListener(this));

                // The impression and both show reports are recorded when the view is built, before
                // it is attached.
                cacheAd.adData.onImpression(adView);
                innerContainer.bindTarget(adView, 2);
                ReportHelper.reportMrad(context, "Show", 2, getAppId(), getAdId());
                ReportHelper.reportAdShow(context, this.scene, 2, 21);
            } else if (nativeAd != null) {
                // load and show later
                if (nativeAd.c() != null) {
                    Picasso.get().load(nativeAd.c()).into(ivMain);
                }
                tvDesc.setText(nativeAd.a());
                tvTitle.setText(nativeAd.b());
                tvBrand.setText(nativeAd.d());
                nativeAd.a(adView, new AdEventForwarder(this));
                adView.setOnClickListener(new DownloadClickListener(this));
            }
            // contentView marks the view as built. onLoadSuccess fires here, before attachAndShow
            // can fire onAdShow.
            contentView = adView;
            if (adListener != null) {
                adListener.onLoadSuccess();
            }

            // If show(container) has not run yet, this returns without attaching, and a later
            // resume attaches the built view.
            attachAndShow();
        } else {
            // no cache, return error
            AdLog.logDebug(getTag(), "CACHE IS NULL, ONERROR");
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
        }
    }

    /**
     * resume without animation
     */
    @Override
    public void resume() {
        // Same as display(false): builds the view if needed and attaches it without a fade.
        display(false);
    }

    @Override
    public void pause() {

    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {
    }

    @Override
    public void setAdListener(NXADListener listener) {
        this.adListener = listener;
    }

    @Override
    public void setScene(String scene) {
        this.scene = scene;
    }

    @Override
    public void show(ViewGroup container) {
        show(container, false);
    }

    @Override
    public void show(ViewGroup container, boolean animate) {
        if (!ADManager.getInstance(context).isChannelEnabled(2)) {
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
            return;
        }
        this.container = container;

        this.animate = animate;

    }

    @Override
    public long getCacheTime() {
        return cacheTime;
    }

    /**
     * Remove old ad views from container
     *
     * @param container the container to remove old views
     */
    public final void removeOldViews(ViewGroup container) {
        // A null container leaves nothing to prune.
        if (container == null) {
            return;
        }
        // Walks down from the third-last child, so each removal shifts none still to visit.
        // Children at the last two indices are never touched, and with fewer than three
        // children nothing is removed.
        for (int i = container.getChildCount() - 3; i >= 0; i--) {
            if (container.getChildAt(i) != null) {
                AdLog.logDebug(DuNativeAd.getTag(), "Remove history ad view");
                container.removeView(container.getChildAt(i));
            }
        }
    }


    public void attachAndShow() {
        // Returns unless a container is set, the view is built and the view has no parent. A view
        // already in a container is left where it is.
        if (container == null || !loaded || contentView == null
                || contentView.getParent() != null) {
            // not loaded, not ready or attached, return
            return;
        }
        contentView.invalidate();

        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        container.addView(contentView);
        AdLog.logDebug(DuNativeAd.getTag(), "==============AD DU VIEW =============");


        // Only with a fade are old ad views pruned, 500 ms later, after the new view has been
        // added.
        if (this.animate) {
            // add animation
            Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The view becomes visible when the fade starts.
                    contentView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            contentView.startAnimation(animation);

            // remove old ad views after 500 ms
            TaskExecutor.executeDelayed(new Runnable() {
                @Override
                public void run() {
                    removeOldViews(container);
                }
            }, 500);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
        // onAdShow fires each time the guard above is passed.
        if (this.adListener != null) {
            adListener.onAdShow();
        }
    }

    /**
     * Get describe string of the download status
     *
     * @param nativeAd the ad object
     */
    public final String describeDownloadStatus(com.baidu.a.a.d_2 nativeAd) {
        if (nativeAd == null) {
            return "";
        }
        String content;
        if (nativeAd.e()) {
            int downloadProgress = nativeAd.f();
            if (downloadProgress >= 0 && downloadProgress <= 100) {
                content = "下载中：" + downloadProgress + "%";
            } else if (downloadProgress == 101) {
                content = "点击安装";
            } else if (downloadProgress == 102) {
                content = "继续下载";
            } else if (downloadProgress == 103) {
                content = "点击启动";
            } else if (downloadProgress == 104) {
                content = "重新下载";
            } else {
                content = "点击下载";
            }
        } else {
            // common ad
            content = "查看详情";
        }

        return content;
    }

    public String getAdId() {
        return adId;
    }

    public String getAppId() {
        return appId;
    }
}
