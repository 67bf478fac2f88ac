/*
 * Parses a JSON array of per-platform entries with fastjson, first reading the whole asset into
 * memory as UTF-8 when needed. Any failure, from opening the asset to parsing, is logged and
 * becomes null.
 */
package com.ss.lib_ads.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ss.lib_ads.platform.AdPlatformConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads the ad configs: the given JSON, or when it is empty the assets file CONFIG_FILE. Gives null
 * when neither can be read.
 */
public class AdConfigLoader {
    public static final String CONFIG_FILE = "ad_config.json";

    public static List<AdPlatformConfig> load(Context context, String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    json = new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            }
            return JSON.parseArray(json, AdPlatformConfig.class);
        } catch (Exception e) {
            AdLog.error("AdConfigLoader", "load failed: " + e);
            return null;
        }
    }
}
