/*
 * Stand-in for the Wear support library's ComplicationData, which no registry here serves: what a
 * provider sends to one complication slot. Written from this project's callers; the host builds it.
 */
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public class ComplicationData {

    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_NO_DATA = 3;
    public static final int TYPE_NO_PERMISSION = 4;
    public static final int TYPE_SHORT_TEXT = 5;
    public static final int TYPE_RANGED_VALUE = 6;
    public static final int TYPE_ICON = 7;
    public static final int TYPE_SMALL_IMAGE = 8;

    private final int type;
    private final long startTime;
    private final long endTime;
    private final CharSequence shortText;
    private final CharSequence shortTitle;
    private final float value;
    private final float minValue;
    private final float maxValue;
    private final Icon icon;
    private final Icon smallImage;
    private final PendingIntent tapAction;

    private ComplicationData(Builder builder) {
        type = builder.type;
        startTime = builder.startTime;
        endTime = builder.endTime;
        shortText = builder.shortText;
        shortTitle = builder.shortTitle;
        value = builder.value;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        icon = builder.icon;
        smallImage = builder.smallImage;
        tapAction = builder.tapAction;
    }

    public int getType() {
        return type;
    }

    /** Whether the data is to be shown at the given time: from its start time up to its end time. */
    public boolean isActive(long currentTimeMillis) {
        return currentTimeMillis >= startTime && currentTimeMillis <= endTime;
    }

    public CharSequence getShortText() {
        return shortText;
    }

    public CharSequence getShortTitle() {
        return shortTitle;
    }

    public float getValue() {
        return value;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public Icon getIcon() {
        return icon;
    }

    public Icon getSmallImage() {
        return smallImage;
    }

    public PendingIntent getTapAction() {
        return tapAction;
    }

    public static class Builder {
        private final int type;
        private long startTime;
        private long endTime = Long.MAX_VALUE;
        private CharSequence shortText;
        private CharSequence shortTitle;
        private float value;
        private float minValue;
        private float maxValue;
        private Icon icon;
        private Icon smallImage;
        private PendingIntent tapAction;

        public Builder(int type) {
            this.type = type;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setShortText(CharSequence shortText) {
            this.shortText = shortText;
            return this;
        }

        public Builder setShortTitle(CharSequence shortTitle) {
            this.shortTitle = shortTitle;
            return this;
        }

        public Builder setValue(float value) {
            this.value = value;
            return this;
        }

        public Builder setMinValue(float minValue) {
            this.minValue = minValue;
            return this;
        }

        public Builder setMaxValue(float maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public Builder setIcon(Icon icon) {
            this.icon = icon;
            return this;
        }

        public Builder setSmallImage(Icon smallImage) {
            this.smallImage = smallImage;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            this.tapAction = tapAction;
            return this;
        }

        /**
         * Any mix of fields builds here. The library's build() checks each type's required fields,
         * such as a short text for TYPE_SHORT_TEXT, and throws IllegalStateException when one is
         * missing.
         */
        public ComplicationData build() {
            return new ComplicationData(this);
        }
    }
}
