package ads.manager;

/**
 * 广告事件监听接口
 */
public interface AdRevenueListener {
    /**
     * 广告加载事件回调
     */
    void onAdLoaded(String adType, double revenue);

    /**
     * 广告曝光事件回调
     */
    void onAdShown(String adType);

    /**
     * 广告收益变化回调
     */
    void onAdRevenue(String adType, double avg);

    /**
     * 广告加载失败回调
     *
     * @param message   错误信息
     */
    void onAdError(String adType, String message);

    /**
     * 广告出价报告回调
     */
    void onAdPriceReport(String adType, double price);
}
