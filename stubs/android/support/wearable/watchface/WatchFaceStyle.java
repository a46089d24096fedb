/*
 * Stand-in for the Wear support library's WatchFaceStyle, which no registry here serves: what the face
 * asks of the host's own UI (cards, system time, taps). Written from this project's callers.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.ComponentName;

public class WatchFaceStyle {

    public static final int PEEK_MODE_SHORT = 1;

    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

    /**
     * These values are kept but no getter exposes them, unlike the library's WatchFaceStyle, which
     * offers getters for each.
     */
    private final ComponentName component;
    private final int cardPeekMode;
    private final int backgroundVisibility;
    private final boolean showSystemUiTime;
    private final boolean acceptsTapEvents;

    private WatchFaceStyle(Builder builder) {
        component = builder.component;
        cardPeekMode = builder.cardPeekMode;
        backgroundVisibility = builder.backgroundVisibility;
        showSystemUiTime = builder.showSystemUiTime;
        acceptsTapEvents = builder.acceptsTapEvents;
    }

    public static class Builder {
        private final ComponentName component;
        private int cardPeekMode;
        private int backgroundVisibility;
        private boolean showSystemUiTime = true;
        private boolean acceptsTapEvents;

        public Builder(Service service) {
            component = new ComponentName(service, service.getClass());
        }

        public Builder setCardPeekMode(int cardPeekMode) {
            this.cardPeekMode = cardPeekMode;
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            this.backgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            this.showSystemUiTime = showSystemUiTime;
            return this;
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            this.acceptsTapEvents = acceptsTapEvents;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
