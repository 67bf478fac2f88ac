// Stand-in for the vivo ad SDK's request parameters: the ad position id, and the app title and
// description a splash shows.
package com.vivo.mobilead.unified.base;

public class AdParams {
    private final String positionId;
    private final String appTitle;
    private final String appDesc;

    private AdParams(Builder builder) {
        positionId = builder.positionId;
        appTitle = builder.appTitle;
        appDesc = builder.appDesc;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getPositionId() {
        return positionId;
    }

    public static class Builder {
        private final String positionId;
        private String appTitle = "";
        private String appDesc = "";

        public Builder(String positionId) {
            this.positionId = positionId;
        }

        public Builder setAppTitle(String appTitle) {
            this.appTitle = appTitle;
            return this;
        }

        public Builder setAppDesc(String appDesc) {
            this.appDesc = appDesc;
            return this;
        }

        public AdParams build() {
            return new AdParams(this);
        }
    }
}
