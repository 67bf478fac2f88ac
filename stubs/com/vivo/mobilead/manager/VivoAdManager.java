// Stand-in for the vivo ad SDK's manager (an ad service, not rebuilt here). It keeps the media id
// the app initialised it with; the ads of this stand-in fill only after that. A test can turn fill
// off to make every load fail, as the real service does when it has no ad.
package com.vivo.mobilead.manager;

import android.app.Application;

public class VivoAdManager {
    private static final VivoAdManager INSTANCE = new VivoAdManager();
    private String mediaId;
    private boolean fill = true;

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String mediaId) {
        this.mediaId = mediaId;
    }

    public boolean isInitialized() {
        return mediaId != null && !mediaId.isEmpty();
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public boolean hasFill() {
        return fill;
    }
}
