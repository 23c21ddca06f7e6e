/*
 * Draws a filled rectangle or oval with centred white text and an optional black outline. A
 * TextDrawableBuilder collects the shape, size, font and border settings, and TextDrawableStep and
 * TextDrawableConfig each expose part of it. build or create passes the builder to the private
 * constructor, which copies the settings into final fields and paints. draw fills the shape
 * through ShapeDrawable, strokes the border when its width is positive, then sizes the text and
 * centres it inside the bounds.
 */
package com.galsarex.android.ride_o.utils.custom_views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint;
    private final Paint borderPaint;

    private final int height;
    private final int width;
    private final int fontSize;
    private final float radius;
    private final int borderWidth;

    private final RectShape shape;

    private TextDrawable(TextDrawableBuilder builder) {
        // The builder's shape becomes the ShapeDrawable shape, which super.draw fills with the
        // paint colour set at the end of the constructor.
        super(builder.shape);

        // shape properties
        shape = builder.shape;
        height = builder.height;
        width = builder.width;
        radius = builder.radius;

        // text and color
        text = builder.upperCase ? builder.text.toUpperCase() : builder.text;
        int color = builder.color;
        fontSize = builder.fontSize;

        // text paint settings
        textPaint = new Paint();
        // Text is always white and the border always black; only the fill colour comes from the
        // caller.
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setTypeface(builder.font);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(builder.borderWidth);

        // border paint settings
        borderWidth = builder.borderWidth;
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        // drawable paint color
        Paint paint = getPaint();
        paint.setColor(color);
    }

    private void drawBorder(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        // A stroke straddles its path, so insetting by half the width keeps the stroke inside the
        // bounds. Integer division means a width of 5 insets by 2.
        rect.inset(borderWidth/2, borderWidth/2);
        if ( shape instanceof OvalShape ) {
            canvas.drawOval(rect, borderPaint);
        } else if ( shape instanceof RoundRectShape ) {
            // radius comes from the builder's public field, which is 0 unless assigned directly.
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        } else {
            canvas.drawRect(rect, borderPaint);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Rect bounds = getBounds();

        if ( borderWidth > 0 ) {
            drawBorder(canvas);
        }

        // Saves the canvas so that restoreToCount undoes the translate below.
        int count = canvas.save();
        canvas.translate(bounds.left, bounds.top);

        // draw text
        int width = this.width < 0 ? bounds.width() : this.width;
        int height = this.height < 0 ? bounds.height() : this.height;

        // With no font size set, the text is half the shorter side, so bounds of 100 by 80 give a
        // size of 40.
        int fontSize = this.fontSize < 0 ? (Math.min(width,height)/2) : this.fontSize;
        textPaint.setTextSize(fontSize);
        // Ascent is negative, so subtracting the average of descent and ascent moves the baseline
        // down to centre the glyphs. With ascent -30, descent 8 and height 80, the baseline lands
        // at 40 + 11 = 51.
        canvas.drawText(text, width/2, height/2 - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);

        canvas.restoreToCount(count);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter reach only the text paint; the shape fill and the border are
        // unaffected.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getIntrinsicWidth() {
        // Returns the builder width, -1 by default, which Drawable treats as no intrinsic size, so
        // the view's bounds decide.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * Starts at TextDrawableStep, so a caller can first reach only build and configure.
     */
    public static TextDrawableStep builder() {
        return new TextDrawableBuilder();
    }

    /**
     * Builder for text drawables
     */
    public static class TextDrawableBuilder implements TextDrawableConfig,TextDrawableStep, BuilderMarker {

        private String text = "";
        private int color = Color.GRAY;
        private int borderWidth = 0;
        private int width = -1;
        private int height = -1;
        public float radius;
        private RectShape shape = new RectShape();
        private Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
        private int fontSize = -1;
        private boolean bold = false;
        private boolean upperCase = false;

        private TextDrawableBuilder() {
        }

        @Override
        public TextDrawableConfig borderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        /**
         * Returns BuilderMarker, an empty interface, so a caller holding only that type can chain
         * nothing further.
         */
        public BuilderMarker useOval() {
            shape = new OvalShape();
            return this;
        }

        /**
         * Sets the text and fill colour, then builds with whatever shape is current. Each call
         * makes a new drawable from the same builder state.
         */
        public TextDrawable create(String text, int color) {
            this.color = color;
            this.text = text;
            return new TextDrawable(this);
        }

        @Override
        public TextDrawableConfig bold() {
            bold = true;
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            // Always switches the shape to an oval before creating, so every drawable made by
            // build is round.
            useOval();
            return create(text, color);
        }

        @Override
        public TextDrawableConfig configure() {
            return this;
        }

        @Override
        public TextDrawableStep finish() {
            return this;
        }
    }

    public interface TextDrawableConfig {
        TextDrawableConfig borderWidth(int borderWidth);

        TextDrawableStep finish();

        TextDrawableConfig bold();

    }

    public interface TextDrawableStep {
        TextDrawable build(String text, int color);
        TextDrawableConfig configure();
    }

    public interface BuilderMarker {

    }
}
