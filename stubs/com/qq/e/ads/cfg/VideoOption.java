/*
 * Stand-in for the GDT ad SDK's VideoOption (not served). A plain stand-in: the builder keeps
 * nothing, since the stand-in loaders answer every request with 'no ad'.
 */
package com.qq.e.ads.cfg;

public class VideoOption {

    public static final class AutoPlayPolicy {
        public static final int ALWAYS = 1;
    }

    public static final class VideoPlayPolicy {
        public static final int AUTO = 1;
    }

    public static class Builder {

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        /**
         * Unlike the real SDK, the option built keeps no set values.
         */
        public VideoOption build() {
            return new VideoOption();
        }
    }
}
