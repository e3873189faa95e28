// A plain stand-in for Crashlytics' core kit settings, used by ApplicationLogger.crashlyticsInit.
package com.crashlytics.android.core;

/**
 * Settings of the crash reporter: whether it is switched off.
 */
public final class CrashlyticsCore {

    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
