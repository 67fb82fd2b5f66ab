/*
 * Holds the layout view ids that an ad view fills (title, description, icon, banner, action button
 * and market icon), plus display options. Ids are gathered through Builder, which keeps -1 for any
 * field not given a positive id. They are read back through final getters. The options object is
 * created lazily on the first getBindingOption call unless one was set first.
 */
package com.dallero.sdk.nativead;

public class AdViewBinding {
    private int titleId;
    private int descriptionId;
    private int iconId;
    private int bannerId;
    private int actionButtonId;
    private int marketIconId;

    /**
     * Null until it is set or first requested; after that, getBindingOption keeps returning this
     * same object.
     */
    private AdViewBindingOption bindingOption = null;

    /**
     * Copies the builder's int fields, so later changes to the builder don't affect a binding that
     * was already built.
     */
    public AdViewBinding(Builder builder) {
        titleId = builder.titleRes;
        iconId = builder.iconRes;
        bannerId = builder.bannerRes;
        descriptionId = builder.descriptionRes;
        actionButtonId = builder.actionTextRes;
        marketIconId = builder.marketIconRes;
    }

    public final int getTitleId() {
        return titleId;
    }

    public final int getIconId() {
        return iconId;
    }

    public final int getBannerId() {
        return bannerId;
    }

    public final int getActionButtonId() {
        return actionButtonId;
    }

    public final int getDescriptionId() {
        return descriptionId;
    }

    public final int getMarketIconId() {
        return marketIconId;
    }

    public AdViewBindingOption getBindingOption() {
        if (null == bindingOption) {
            bindingOption = new AdViewBindingOption();
        }
        return bindingOption;
    }

    public void setBindingOption(AdViewBindingOption option) {
        this.bindingOption = option;
    }

    public static class Builder {
        /**
         * -1 marks a view that wasn't bound. It stays -1 when a setter gets zero or a negative id.
         */
        private int titleRes = -1;
        private int iconRes = -1;
        private int bannerRes = -1;
        private int descriptionRes = -1;
        private int actionTextRes = -1;
        private int marketIconRes = -1;

        public Builder() {
        }

        /**
         * Ids that aren't positive are ignored silently; for example, setTitleRes(0) leaves
         * titleRes at -1. Returns the builder for chaining.
         */
        public Builder setTitleRes(int res) {
            if (isValid(res)) {
                this.titleRes = res;
            }
            return this;
        }

        public Builder setIconRes(int res) {
            if (isValid(res)) {
                this.iconRes = res;
            }
            return this;
        }

        public Builder setBannerRes(int res) {
            if (isValid(res)) {
                this.bannerRes = res;
            }
            return this;
        }

        public Builder setDescriptionRes(int res) {
            if (isValid(res)) {
                this.descriptionRes = res;
            }
            return this;
        }

        public Builder setActionTextRes(int res) {
            if (isValid(res)) {
                this.actionTextRes = res;
            }
            return this;
        }

        public Builder setMarketIconRes(int res) {
            if (isValid(res)) {
                this.marketIconRes = res;
            }
            return this;
        }

        public AdViewBinding build() {
            return new AdViewBinding(this);
        }

        /**
         * Zero is never a valid Android resource id, so only values above zero are accepted.
         */
        private boolean isValid(int value) {
            return value > 0;
        }
    }
}
