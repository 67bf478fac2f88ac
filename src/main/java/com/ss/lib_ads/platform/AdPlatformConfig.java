package com.ss.lib_ads.platform;

import java.util.ArrayList;
import java.util.List;

/**
 * One platform's entry of the ad config: its app id and key and its ad placements.
 */
public class AdPlatformConfig {
    public String platformName;
    public String appId;
    public String appKey;
    public List<AdPlacement> placements = new ArrayList<>();

    public static class AdPlacement {
        public String adType;
        public String placementId;
        public List<String> extra = new ArrayList<>();
    }
}
