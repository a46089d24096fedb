/*
 * Stand-in for the Wear support library's ComplicationDrawable, which no registry here serves.
 * Written from this project's callers: it draws one slot's ComplicationData inside its bounds, in an
 * active and an ambient set of colours and border settings.
 */
package android.support.wearable.complications.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.support.wearable.complications.ComplicationData;

public class ComplicationDrawable extends Drawable {

    public static final int BORDER_STYLE_NONE = 0;
    public static final int BORDER_STYLE_SOLID = 1;
    public static final int BORDER_STYLE_DASHED = 2;

    /** One mode's colours and border. */
    private static class Style {
        int backgroundColor = 0xFF000000;
        int borderColor = 0xFFFFFFFF;
        int borderStyle = BORDER_STYLE_SOLID;
        int borderWidth = 1;
        int borderDashWidth = 3;
        int borderDashGap = 3;
        int iconColor = 0xFFFFFFFF;
        int rangedValuePrimaryColor = 0xFFFFFFFF;
        int rangedValueSecondaryColor = 0xFF808080;
        int textColor = 0xFFFFFFFF;
        int titleColor = 0xFFC0C0C0;
    }

    private final Style active = new Style();
    private final Style ambient = new Style();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Context context;
    private ComplicationData complicationData;
    private boolean inAmbientMode;
    private boolean burnInProtection;

    public ComplicationDrawable(Context context) {
        this.context = context;
    }

    /** The context that loads the data's icons and images. */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setComplicationData(ComplicationData complicationData) {
        this.complicationData = complicationData;
        invalidateSelf();
    }

    public void setInAmbientMode(boolean inAmbientMode) {
        this.inAmbientMode = inAmbientMode;
        invalidateSelf();
    }

    /** With burn-in protection, ambient mode draws no filled background and no images. */
    public void setBurnInProtection(boolean burnInProtection) {
        this.burnInProtection = burnInProtection;
    }

    public void setBackgroundColorActive(int color) { active.backgroundColor = color; }
    public void setBackgroundColorAmbient(int color) { ambient.backgroundColor = color; }
    public void setBorderColorActive(int color) { active.borderColor = color; }
    public void setBorderColorAmbient(int color) { ambient.borderColor = color; }
    public void setBorderStyleActive(int borderStyle) { active.borderStyle = borderStyle; }
    public void setBorderStyleAmbient(int borderStyle) { ambient.borderStyle = borderStyle; }
    public void setBorderWidthActive(int width) { active.borderWidth = width; }
    public void setBorderWidthAmbient(int width) { ambient.borderWidth = width; }
    public void setBorderDashWidthActive(int width) { active.borderDashWidth = width; }
    public void setBorderDashWidthAmbient(int width) { ambient.borderDashWidth = width; }
    public void setBorderDashGapActive(int gap) { active.borderDashGap = gap; }
    public void setBorderDashGapAmbient(int gap) { ambient.borderDashGap = gap; }
    public void setIconColorActive(int color) { active.iconColor = color; }
    public void setIconColorAmbient(int color) { ambient.iconColor = color; }
    public void setRangedValuePrimaryColorActive(int color) { active.rangedValuePrimaryColor = color; }
    public void setRangedValuePrimaryColorAmbient(int color) { ambient.rangedValuePrimaryColor = color; }
    public void setRangedValueSecondaryColorActive(int color) { active.rangedValueSecondaryColor = color; }
    public void setRangedValueSecondaryColorAmbient(int color) { ambient.rangedValueSecondaryColor = color; }
    public void setTextColorActive(int color) { active.textColor = color; }
    public void setTextColorAmbient(int color) { ambient.textColor = color; }
    public void setTitleColorActive(int color) { active.titleColor = color; }
    public void setTitleColorAmbient(int color) { ambient.titleColor = color; }

    @Override
    public void draw(Canvas canvas) {
        // Reads the system clock at each draw; the library's draw(Canvas) uses the time given to
        // setCurrentTimeMillis, which this stub lacks.
        draw(canvas, System.currentTimeMillis());
    }

    /**
     * Draws the data as it stands at the given time: nothing for missing, inactive, empty or
     * not-configured data; else background and border, a ranged value as an arc of its share of
     * min..max, the icon or small image, the short text and the title.
     */
    public void draw(Canvas canvas, long currentTimeMillis) {
        ComplicationData data = complicationData;
        Rect bounds = getBounds();
        if (data == null || !data.isActive(currentTimeMillis) || bounds.isEmpty()) {
            return;
        }
        int type = data.getType();
        if (type == ComplicationData.TYPE_NOT_CONFIGURED || type == ComplicationData.TYPE_EMPTY
                || type == ComplicationData.TYPE_NO_DATA) {
            return;
        }
        Style style = inAmbientMode ? ambient : active;
        boolean protectScreen = inAmbientMode && burnInProtection;
        RectF oval = new RectF(bounds);
        oval.inset(style.borderWidth / 2f, style.borderWidth / 2f);

        paint.setPathEffect(null);
        if (!protectScreen) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.backgroundColor);
            canvas.drawOval(oval, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        if (style.borderStyle != BORDER_STYLE_NONE && style.borderWidth > 0) {
            paint.setStrokeWidth(style.borderWidth);
            paint.setColor(style.borderColor);
            if (style.borderStyle == BORDER_STYLE_DASHED && style.borderDashWidth + style.borderDashGap > 0) {
                paint.setPathEffect(new DashPathEffect(
                        new float[] {style.borderDashWidth, style.borderDashGap}, 0));
            }
            canvas.drawOval(oval, paint);
            paint.setPathEffect(null);
        }

        if (type == ComplicationData.TYPE_RANGED_VALUE) {
            float ringWidth = bounds.width() / 12f;
            oval.inset(style.borderWidth / 2f + ringWidth / 2, style.borderWidth / 2f + ringWidth / 2);
            float range = data.getMaxValue() - data.getMinValue();
            float share = range > 0 ? (data.getValue() - data.getMinValue()) / range : 0;
            float sweep = 360 * Math.max(0, Math.min(1, share));
            paint.setStrokeWidth(ringWidth);
            paint.setColor(style.rangedValueSecondaryColor);
            canvas.drawArc(oval, -90 + sweep, 360 - sweep, false, paint);
            paint.setColor(style.rangedValuePrimaryColor);
            canvas.drawArc(oval, -90, sweep, false, paint);
        }

        // The content sits in the middle of the circle: the image above, the texts below it.
        Rect content = new Rect(bounds);
        content.inset(bounds.width() / 4, bounds.height() / 4);
        Icon image = type == ComplicationData.TYPE_SMALL_IMAGE ? data.getSmallImage() : data.getIcon();
        // Loads the image synchronously on every draw; the library's renderer loads icons
        // asynchronously and draws them once they have loaded.
        Drawable drawable = image == null || protectScreen || context == null ? null : image.loadDrawable(context);
        CharSequence text = data.getShortText();
        CharSequence title = data.getShortTitle();
        if (drawable != null) {
            Rect imageBounds = new Rect(content);
            if (text != null) {
                imageBounds.bottom = content.centerY();
                int side = imageBounds.height();
                imageBounds.left = content.centerX() - side / 2;
                imageBounds.right = imageBounds.left + side;
            }
            if (type != ComplicationData.TYPE_SMALL_IMAGE) {
                drawable.setTint(style.iconColor);
            }
            drawable.setBounds(imageBounds);
            drawable.draw(canvas);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        if (text != null) {
            paint.setColor(style.textColor);
            paint.setTextSize(bounds.height() / 5f);
            float baseline = drawable != null ? content.bottom
                    : title != null ? content.centerY() : content.centerY() + paint.getTextSize() / 3;
            canvas.drawText(text.toString(), content.centerX(), baseline, paint);
            if (title != null && drawable == null) {
                paint.setColor(style.titleColor);
                paint.setTextSize(bounds.height() / 7f);
                canvas.drawText(title.toString(), content.centerX(), content.bottom, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
