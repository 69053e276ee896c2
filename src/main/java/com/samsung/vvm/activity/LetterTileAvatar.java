/*
 * Draws one text string, normally a single letter, centered in the drawable's bounds. The
 * constructor configures a shared Paint once with a font, centered alignment, a text size chosen
 * by DeviceConfig.isContactIconPadding and a resource color. Alpha and color filter changes are
 * applied to that Paint.
 */
package com.samsung.vvm.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;

/**
 * Drawable that draws a single letter centered in its bounds.
 */

public class LetterTileAvatar extends Drawable {

    private Paint paint;
    private String letter;

    public LetterTileAvatar(Context context, String letter) {
        super();

        this.letter = letter;
        paint = new Paint();
        paint.setTypeface(Typeface.create("sec-roboto-light", Typeface.NORMAL));
        // Center alignment makes the x passed to drawText the middle of the text, so draw can pass
        // bounds.centerX() directly.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DeviceConfig.isContactIconPadding() ? Vmail.getAppContext().getResources().getDimensionPixelSize(R.dimen.contact_letter_text_lowend) :
                Vmail.getAppContext().getResources().getDimensionPixelSize(R.dimen.contact_letter_text));
        paint.setColor(context.getResources().getColor(R.color.letter_text_color, null));
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int height = bounds.height();
        int width = bounds.centerX();
        // Ascent is negative and descent positive, so this baseline puts the glyph's vertical
        // middle at half the height: height 100, ascent -30 and descent 10 give 50 + 10 = 60.
        float textheight = ((height / 2.0f) - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(letter, width, textheight, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

}
