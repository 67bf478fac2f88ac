/*
 * Callbacks for interaction ads started by AdsManager.showInteractionAd, reporting load, failure,
 * exposure, dismissal and render results, then handing over the ready ad View.
 */
package ads.manager;

import android.view.View;

public interface  AdNativeListener {

    /**
     * 广告初始化完成
     */
    void onAdLoaded(String adInfo);


    /**
     * 广告请求失败
     */
    void onAdFailed(String adInfo);

    /**
     * 广告展示回调
     */
    void onAdExposed(String adInfo);

    /**
     * 广告被关闭
     */
    void onAdDismissed(String adInfo);

    void onAdRendered(String adInfo, String reason);

    void onAdViewReady(View adView, String adInfo);
}
