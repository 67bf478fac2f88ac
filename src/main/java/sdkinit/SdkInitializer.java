package sdkinit;

import android.app.Activity;

import app.ads.AdManager;
import ads.manager.AdsManager;

import com.gquan.cnslm.vivo.R;
import com.ss.fire.utils.Utils;
import com.umeng.commonsdk.UMConfigure;

/**
 * Starts the SDKs the app uses: the ad manager, the ad library (config from assets) and Umeng
 * (key and channel from string resources).
 */
public class SdkInitializer {
    public static void init(Activity activity) {
        AdManager.init(activity);
        boolean adsReady = AdsManager.getInstance().init(activity.getApplication(), "");
        Utils.i("AdsManager init " + adsReady);
        String key = activity.getString(R.string.umeng_app_key);
        String channel = activity.getString(R.string.umeng_channel);
        UMConfigure.preInit(activity, key, channel);
        // The user has already agreed privacy (AppStartup goes on from that).
        UMConfigure.submitPolicyGrantResult(activity, true);
        UMConfigure.init(activity, key, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
