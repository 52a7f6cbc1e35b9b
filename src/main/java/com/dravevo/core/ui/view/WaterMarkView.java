/*
 * Paints the watermark lines as a grid of text blocks, slanted across the whole view.
 * updateWaterMarkConfig stores the config, sets the colour, alpha and text size on the shared
 * paint, then requests a redraw. onDraw rebuilds the lines through getWaterMarkLines on every
 * pass, measures the widest line and repeats the block across a grid rotated about the view
 * centre. The line list is one reused buffer, so a list returned earlier changes on the next call.
 */
package com.dravevo.core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dravevo.core.common.DeviceInfo;
import com.dravevo.core.model.WaterMarkConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Overlay that repeats the watermark lines (the configured texts, then the device id and the
 * time when asked for) slanted across the whole view. It takes no touches.
 */
public class WaterMarkView extends View {

    private static final float ROTATION = -30f;
    private static final int DEFAULT_COLOR = Color.GRAY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused buffer that getWaterMarkLines clears, refills and returns as this same list.
     */
    private final List<String> mLines = new ArrayList<>();
    private WaterMarkConfig mConfig;

    public WaterMarkView(Context context) {
        this(context, null);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
        setFocusable(false);
    }

    public void updateWaterMarkConfig(WaterMarkConfig config) {
        mConfig = config;
        int color = DEFAULT_COLOR;
        // A colour string that cannot be parsed keeps the default grey.
        if (config != null && !TextUtils.isEmpty(config.getWtmColor())) {
            try {
                color = Color.parseColor(config.getWtmColor());
            } catch (IllegalArgumentException ignored) {
            }
        }
        mPaint.setColor(color);
        float transparency = config == null ? 1f : config.getWtmTransparency();
        if (transparency < 0f || transparency > 1f) {
            transparency = 1f;
        }
        // Set after setColor, which resets the alpha; for example, a colour alpha of 255 and a
        // transparency of 0.4 give round(102.0) = 102.
        mPaint.setAlpha(Math.round(Color.alpha(color) * transparency));
        int textSize = config == null ? 0 : config.getWtmTextSize();
        // A missing or non-positive size falls back to 14 dp in pixels, for example 42 px at
        // density 3.
        mPaint.setTextSize(textSize > 0 ? textSize : 14 * getResources().getDisplayMetrics().density);
        invalidate();
    }

    /** The lines drawn now: texts, device id, then the current time. */
    public List<String> getWaterMarkLines() {
        // Cleared first so that repeated draws do not pile up lines.
        mLines.clear();
        if (mConfig == null) {
            return mLines;
        }
        if (mConfig.getWtmTexts() != null) {
            for (String text : mConfig.getWtmTexts()) {
                if (!TextUtils.isEmpty(text)) {
                    mLines.add(text);
                }
            }
        }
        if (mConfig.isShowDeviceID()) {
            String deviceId = new DeviceInfo(getContext()).getDevicesID();
            if (!TextUtils.isEmpty(deviceId)) {
                mLines.add(deviceId);
            }
        }
        if (mConfig.isShowDateTime()) {
            mLines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        }
        return mLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<String> lines = getWaterMarkLines();
        int width = getWidth();
        int height = getHeight();
        if (lines.isEmpty() || width == 0 || height == 0) {
            return;
        }
        // The step between lines is at least the text size.
        float lineHeight = Math.max(mPaint.getFontSpacing(), mPaint.getTextSize());
        float blockWidth = 0;
        for (String line : lines) {
            blockWidth = Math.max(blockWidth, mPaint.measureText(line));
        }
        float stepX = blockWidth + lineHeight * 3;
        // Blocks are spaced three line heights apart; for example, 3 lines at 20 px give a stepY
        // of 120.
        float stepY = lineHeight * (lines.size() + 3);
        // A square whose side equals the diagonal, centred on the view, still covers every corner
        // after rotation; for example, a 1080x1920 view gives about 2202.8, so x starts near
        // -561.4.
        float diagonal = (float) Math.sqrt(width * width + height * height);
        // Saved so that the rotation is undone before any later drawing on this canvas.
        canvas.save();
        canvas.rotate(ROTATION, width / 2f, height / 2f);
        for (float y = (height - diagonal) / 2; y < (height + diagonal) / 2; y += stepY) {
            for (float x = (width - diagonal) / 2; x < (width + diagonal) / 2; x += stepX) {
                for (int i = 0; i < lines.size(); i++) {
                    // y is the top of the block, so line i sits on the baseline y +
                    // lineHeight*(i+1).
                    canvas.drawText(lines.get(i), x, y + lineHeight * (i + 1), mPaint);
                }
            }
        }
        canvas.restore();
        // mConfig is non-null here, because the lines are non-empty only when a config is set.
        if (mConfig.isShowDateTime()) {
            // The time shown moves on with the clock.
            postInvalidateDelayed(60 * 1000);
        }
    }
}
