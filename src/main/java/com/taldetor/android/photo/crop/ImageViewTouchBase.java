/*
 * Displays a bitmap through an explicit image matrix made of two parts. baseMatrix applies the
 * bitmap's own transform and fits it, centred, in the view, and suppMatrix adds zoom and pan on
 * top. getImageViewMatrix composes base then supp into one reused Matrix that each refresh passes
 * to setImageMatrix. A bitmap set before the view has a width is parked as a pending action and
 * replayed from onLayout, which also refits baseMatrix on every layout. Zoom is capped at maxZoom
 * and is followed by recentring.
 */
package com.taldetor.android.photo.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

abstract class ImageViewTouchBase extends ImageView {
    private BitmapRecycler bitmapRecycler;

    protected Matrix baseMatrix = new Matrix();

    /**
     * Zoom and pan applied after baseMatrix; its X scale is what getScale reports, so 1 means no
     * zoom beyond the fit.
     */
    protected Matrix suppMatrix = new Matrix();

    private final Matrix displayMatrix = new Matrix();

    private final float[] matrixValues = new float[9];

    protected final BitmapInfo bitmapInfo = new BitmapInfo(null);

    int viewWidth = -1;

    int viewHeight = -1;

    protected Handler handler = new Handler();

    /**
     * Holds at most one deferred bitmap change; a second setBitmapInfo call before layout replaces
     * the first.
     */
    private Runnable pendingAction = null;

    float maxZoom;

    public ImageViewTouchBase(final Context context) {
        super(context);
        init();
    }

    public ImageViewTouchBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        // The pending action is cleared before it runs, so if it defers itself again because the
        // width is still zero, the new one is kept rather than wiped.
        final Runnable r = pendingAction;
        if (r != null) {
            pendingAction = null;
            r.run();
        }
        // Only baseMatrix is refitted to the new size; suppMatrix is left alone, so zoom and pan
        // survive a relayout.
        if (bitmapInfo.getBitmap() != null) {
            configureMatrix(bitmapInfo, baseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean ret = false;

        // Consumes only the first back press, leaving onKeyUp to decide whether back undoes zoom;
        // repeats and other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean ret = false;

        // When zoomed in, back returns to scale 1 instead of reaching the activity; at scale 1 or
        // less it passes through.
        if (keyCode == KeyEvent.KEYCODE_BACK && getScale() > 1F) {
            ret = true;
            zoomTo(1F);

        } else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        setBitmapWithRotation(bitmap, 0);
    }

    private void setBitmapWithRotation(final Bitmap bitmap, final int imageRotation) {
        super.setImageBitmap(bitmap);
        final Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }
        final Bitmap oldBitmap = bitmapInfo.getBitmap();
        bitmapInfo.setBitmap(bitmap);
        bitmapInfo.setRotation(imageRotation);
        // We only attempt to recycle the bitmap if its different than the
        // original one
        if (oldBitmap != null && oldBitmap != bitmap && bitmapRecycler != null) {
            bitmapRecycler.recycle(oldBitmap);
        }
    }

    public void clear() {
        setBitmap((Bitmap) null, true);
    }

    public void setBitmap(final Bitmap bitmap, final boolean resetSupp) {
        setBitmapInfo(new BitmapInfo(bitmap), resetSupp);
    }

    public void setBitmapInfo(final BitmapInfo bitmapInfo, final boolean resetSupp) {
        // Before the first measure the width is zero, so the change is stored as a
        // PendingSetBitmap for onLayout to run.
        if (getWidth() <= 0) {
            pendingAction = new PendingSetBitmap(this, bitmapInfo, resetSupp);
        } else {
            if (bitmapInfo.getBitmap() != null) {
                configureMatrix(bitmapInfo, baseMatrix);
                setBitmapWithRotation(bitmapInfo.getBitmap(), bitmapInfo.getRotation());
            } else {
                baseMatrix.reset();
                setImageBitmap(null);
            }

            // With resetSupp false, the current zoom and pan carry over onto the new bitmap's fit.
            if (resetSupp) {
                suppMatrix.reset();
            }

            setImageMatrix(getImageViewMatrix());
            maxZoom = getMaxZoom();
        }
    }

    protected void center(final boolean horizontal, final boolean vertical) {
        if (bitmapInfo.getBitmap() == null) {
            return;
        }

        final Matrix m = getImageViewMatrix();

        RectF rect = new RectF(0, 0, bitmapInfo.getBitmap().getWidth(), bitmapInfo.getBitmap().getHeight());

        m.mapRect(rect);

        final float height = rect.height();
        final float width = rect.width();

        float deltaX = 0, deltaY = 0;

        if (vertical) {
            final int viewHeight = getHeight();
            // A smaller image is centred, and a larger one is only moved to close a gap at an
            // edge. Example: view height 800, mapped height 600 and top 50 give deltaY = (800 -
            // 600) / 2 - 50 = 50, which moves the top to 100.
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
            final int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }

        panBy(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
    }

    protected float getMatrixValue(final Matrix matrix, final int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    protected float getMatrixScale(final Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    protected float getScale() {
        return getMatrixScale(suppMatrix);
    }

    private void configureMatrix(final BitmapInfo bitmapInfo, final Matrix matrix) {

        final float viewWidth = getWidth();
        final float viewHeight = getHeight();
        final float w = bitmapInfo.getWidth();
        final float h = bitmapInfo.getHeight();

        matrix.reset();

        // Takes the smaller ratio so the whole bitmap fits, each ratio capped at 3. Example: a
        // 4000x3000 bitmap in a 1080x1920 view gives min(0.27, 0.64) = 0.27, a 1080x810 image
        // offset by (0, 555).
        final float scale = Math.min(
            Math.min(viewWidth / w, 3.0f),
            Math.min(viewHeight / h, 3.0f)
        );

        matrix.postConcat(bitmapInfo.getTransform());
        matrix.postScale(scale, scale);
        matrix.postTranslate(
            (viewWidth - w * scale) / 2F,
            (viewHeight - h * scale) / 2F
        );
    }

    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);

        return displayMatrix;
    }

    protected float getMaxZoom() {
        if (bitmapInfo.getBitmap() == null) {
            return 1F;
        }

        // Allows zoom up to four times the larger bitmap-to-view ratio. Example: a 4000x3000
        // bitmap in a 1000x1500 view gives fw 4, fh 2 and a cap of 16.
        final float fw = bitmapInfo.getWidth() / (float)viewWidth;
        final float fh = bitmapInfo.getHeight() / (float)viewHeight;
        final float max = Math.max(fw, fh) * 4;
        return max;
    }

    protected void zoomToPoint(float scale, final float centerX, final float centerY) {
        // The target is an absolute suppMatrix scale, clamped from above only, then divided by the
        // current scale to get a relative factor. Example: at scale 2, a target of 3 post-scales
        // by 1.5 about the given point.
        scale = scale > maxZoom ? maxZoom : scale;
        scale /= getScale();
        suppMatrix.postScale(scale, scale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    protected void animateZoom(final float scale, final float centerX, final float centerY, final float durationMs) {
        // Linear rate from the current scale to the target; the step is posted to the handler
        // created with this view, so it runs on that thread.
        final float incrementPerMs = (scale - getScale()) / durationMs;
        final float oldScale = getScale();
        final long startTime = System.currentTimeMillis();
        handler.post(new ZoomAnimation(this, durationMs, startTime, oldScale, incrementPerMs, centerX, centerY));
    }

    protected void zoomTo(final float scale) {
        zoomToPoint(scale, getWidth() / 2F, getHeight() / 2F);
    }

    protected void panBy(final float dx, final float dy) {
        // Changes only suppMatrix; nothing is shown until setImageMatrix is called, as
        // panAndRefresh does.
        suppMatrix.postTranslate(dx, dy);
    }

    protected void panAndRefresh(final float dx, final float dy) {
        panBy(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }
}
