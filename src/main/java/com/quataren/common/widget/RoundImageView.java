/*
 * Draws an ImageView's bitmap clipped to a rounded rectangle or a circle, with an optional stroked
 * border, set up by the attributes radius, border_width, border and circle. onDraw replaces the
 * ImageView drawing: it paints the border, then the image through a BitmapShader. The scaled
 * bitmap, rectangles and radii are built in updateImageSource. That runs from onLayout when the
 * size changes or the update flag is 1, and from onDraw while the flag is 1. Setting a new image
 * or changing clipImage sets the flag again. The drawable must be a BitmapDrawable.
 */
package com.quataren.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quataren.common.R;

public class RoundImageView extends ImageView {

    /**
     * Corner radii in pixels. When clipping is on, a value of 0 is replaced by the view size.
     */
    private int radiusX = 0;
    private int radiusY = 0;
    /**
     * Border colour. 0 means no border is drawn and no border paint is made.
     */
    private int border	= 0;
    private int borderWidth = 0;
    private boolean isCircle = false;
    private boolean clipImage = true;
    /**
     * 1 means the cached geometry is stale. Only a full run of updateImageSource sets it to 0.
     */
    private int update = 1;

    /**
     * Size used for the cached geometry. In circle mode height is set equal to width.
     */
    private int width;
    private int height;

    private Paint borderPaint;
    private Paint paint;
    private RectF borderRect;
    private RectF rect;

    public RoundImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);

        // border_width is read before border because the stroke width is set when the border paint
        // is made.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);

        if (ta.hasValue(R.styleable.RoundImageView_radius)) {
            radiusX = ta.getDimensionPixelSize(R.styleable.RoundImageView_radius, 0);
            radiusY = radiusX;
        }

        if (ta.hasValue(R.styleable.RoundImageView_border_width)) {
            borderWidth = ta.getDimensionPixelSize(R.styleable.RoundImageView_border_width, 1);
        }

        if (ta.hasValue(R.styleable.RoundImageView_border)) {
            border = ta.getColor(R.styleable.RoundImageView_border, 0);

            if (border != 0) {
                borderPaint = new Paint();
                borderPaint.setAntiAlias(true);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(borderWidth);
                borderPaint.setColor(border);
            }
        }

        if (ta.hasValue(R.styleable.RoundImageView_circle)) {
            isCircle = ta.getBoolean(R.styleable.RoundImageView_circle, false);
        }

        ta.recycle();
    }

    @SuppressWarnings("deprecation")
	private void updateImageSource() {
        if (getDrawable() != null) {
            width = getWidth();
            if (isCircle) {
                // A circle uses the width as its height, giving a square area at the top of the
                // view.
                height = width;
            }
            else {
                height = getHeight();
            }

            if (width == 0 || height == 0) {
                // Before layout the size is 0, so this returns and leaves the flag at 1 to try
                // again later.
                return;
            }

            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            if (bitmap != null) {
                int left = getPaddingLeft() + borderWidth;
                int top = getPaddingTop() + borderWidth;
                // The bitmap is scaled to the area inside padding and border. For width 200,
                // padding 10 on each side and border 4, left = 14 and the scaled width is 200 - 10
                // - 4 - 14 = 172.
                bitmap = Bitmap.createScaledBitmap(bitmap, width - getPaddingRight() - borderWidth - left, height - getPaddingBottom() - borderWidth - top, false);

                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                // Moving the shader lines up the bitmap's origin with the top-left corner of rect.
                matrix.setTranslate(left, top);
                shader.setLocalMatrix(matrix);
                paint.setShader(shader);
            }

            // Without clipping the corners are square.
            if (!clipImage) {
                radiusX = 0;
                radiusY = 0;
            }
            else {
                // A radius as large as the size rounds the shape fully, giving an oval, or a
                // circle in circle mode.
                if (radiusX == 0) {
                    radiusX = width;
                }
                if (radiusY == 0) {
                    radiusY = height;
                }
            }

            // The stroke is centred on its path, so the border rectangle is moved in by half the
            // border width, rounded up. A width of 3 gives 2.
            int correctness = (borderWidth + 1) / 2;
            borderRect = new RectF(
                getPaddingLeft() + correctness,
                getPaddingTop() + correctness,
                width - getPaddingRight() - correctness,
                height - getPaddingBottom() - correctness);


            // The image rectangle is moved in by the full border width, so the image sits inside
            // the border.
            rect = new RectF(
                getPaddingLeft() + borderWidth,
                getPaddingTop() + borderWidth,
                width - getPaddingRight() - borderWidth,
                height - getPaddingBottom() - borderWidth);

            update = 0;
        }
    }

    public boolean getClipImage() {
        return clipImage;
    }

    public void setClipImage(boolean clipImage) {
        this.clipImage = clipImage;
        // A change of clipping needs new radii, so the geometry is rebuilt on the next layout or
        // draw.
        update = 1;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update = 1;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        update = 1;
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        update = 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a layout has stored a nonzero size.
        if (width == 0 || height == 0 || getDrawable() == null) {
            return;
        }

        if (1 == update) {
        	updateImageSource();
        }

        // The border is drawn first and the image is painted over it.
        if (border != 0) {
            canvas.drawRoundRect(borderRect, radiusX, radiusY, borderPaint);
        }

        canvas.drawRoundRect(rect, radiusX, radiusY, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = right - left;
        int h = bottom - top;

        // width and height hold the last computed size, so a resize makes this differ and the
        // geometry is rebuilt.
        if (1 == update || width != w || height != h) {
        	updateImageSource();
        }
    }
}
