/*
 * Stand-in for the Pangle ad SDK's AdSlot (not served). A plain stand-in: the builder keeps
 * nothing, since the stand-in loader answers every request with 'no ad'.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    public static class Builder {

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        /**
         * Unlike the real SDK's slot, this one keeps no set values.
         */
        public AdSlot build() {
            return new AdSlot();
        }
    }
}
