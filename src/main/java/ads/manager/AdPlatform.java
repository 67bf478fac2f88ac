/*
 * Ad platforms, each carrying the name that AdsManager matches against platformName in config
 * entries; VIVO is the only constant.
 */
package ads.manager;

public enum AdPlatform {
    VIVO("vivo");
    private final String platformName;

    AdPlatform(String platformName) {
        this.platformName = platformName;
    }
    /**
     * Ignores the name argument and returns VIVO for any input, including null.
     */
    public static AdPlatform fromName(String name) {

        return AdPlatform.VIVO;
    }

    /**
     * 获取平台名称
     *
     * @return 平台名称
     */
    public String getPlatformName() {
        return platformName;
    }
}
