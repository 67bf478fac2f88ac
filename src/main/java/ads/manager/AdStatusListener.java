package ads.manager;

/**
 * 广告状态监听器，用于接收视频广告和激励视频广告的播放状态事件
 */
public interface AdStatusListener {


    /**
     * 广告初始化完成
     */
    void onAdReady(String platform);

    /**
     * 视频广告开始播放时的回调
     */
    void onVideoStart(String adType, double revenue);

    /**
     * 视频广告加载时出现错误时的回调
     */
    void onVideoError(String adType, String error);

    /**
     * 视频广告播放完成时的回调
     */
    void onVideoComplete(String adType, double revenue);

    /**
     * 视频广告被跳过时的回调
     */
    void onVideoSkip(String adType, double revenue);

    /**
     * 视频广告关闭时的回调
     */
    void onVideoClose(String adType, double revenue);

    /**
     * 视频广告奖励时的回调
     */
    void onVideoReward(String adType, String rewardType, double rewardAmount);

    /**
     * 视频广告收益上报的回调
     */
    void onVideoRevenue(String adType, double revenue);
}
