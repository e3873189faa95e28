/*
 * Keeps an off-screen bitmap and canvas the size of the view, filled with white when created or
 * resized. Touch events build a Path: DOWN starts it, MOVE adds smoothed curves, and UP paints it
 * onto the bitmap and marks the pad as signed. onDraw shows the bitmap and, on top of it, the path
 * in progress. releaseResources frees the bitmap, and the next touch creates a new one through
 * ensureBitmap.
 */
package com.aldaria.android.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: strokes drawn with the finger are painted in black on a white bitmap the size of
 * the view, which getSignature returns.
 */
public class SignatureCatcher extends View {

    private static final float STROKE_WIDTH_DP = 3f;

    /**
     * Finger moves shorter than this, in pixels, are not added to the stroke.
     */
    private static final float TOUCH_TOLERANCE = 2f;

    private final Paint paint = new Paint();
    private final Path path = new Path();

    /**
     * Null until the view first has a size, and null again after releaseResources.
     */
    private Bitmap bitmap;
    private Canvas canvas;

    private float lastX;
    /**
     * Last point added to the path. MOVE measures its tolerance from here, and UP compares against
     * it to detect a tap.
     */
    private float lastY;

    private boolean signed;

    public SignatureCatcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignatureCatcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Converts 3 dp to pixels for this screen, so the line looks equally thick at any density;
        // at density 2 it is 6 pixels.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * True once at least one stroke was drawn since the pad was created or last cleared.
     */
    public boolean isSigned() {
        return signed;
    }

    /**
     * Erases every stroke.
     */
    public void clearSignature() {
        path.reset();
        if (canvas != null) {
            // With no canvas there is no bitmap either, so there is nothing to paint white.
            canvas.drawColor(Color.WHITE);
        }
        signed = false;
        invalidate();
    }

    /**
     * A copy of the signature bitmap, or null when the pad has no size yet or was released.
     */
    public Bitmap getSignature() {
        // A copy is returned, so clearing or recycling the pad later does not change the image the
        // caller holds.
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Frees the signature bitmap; a later touch starts a new, blank one.
     */
    public void releaseResources() {
        path.reset();
        canvas = null;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        signed = false;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A zero or negative size stops here, because Bitmap.createBitmap rejects such sizes.
        if (width <= 0 || height <= 0) {
            return;
        }

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(newBitmap);
        newCanvas.drawColor(Color.WHITE);

        // Strokes already drawn are kept when the pad is resized.
        if (bitmap != null) {
            // The old bitmap is drawn at the top-left without scaling. On a smaller pad its right
            // and bottom edges are cut off; on a larger one the new area stays white.
            newCanvas.drawBitmap(bitmap, 0, 0, null);
            bitmap.recycle();
        }

        bitmap = newBitmap;
        canvas = newCanvas;
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        super.onDraw(viewCanvas);
        if (bitmap != null) {
            viewCanvas.drawBitmap(bitmap, 0, 0, null);
        } else {
            viewCanvas.drawColor(Color.WHITE);
        }
        // The stroke in progress is drawn over the bitmap until the finger is lifted.
        viewCanvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled pad, or a pad without a size, ignores touches. Returning false lets the event
        // go elsewhere.
        if (!isEnabled() || !ensureBitmap()) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the stroke.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - lastX) >= TOUCH_TOLERANCE || Math.abs(y - lastY) >= TOUCH_TOLERANCE) {
                    // Curves to the midpoint of the last and current points, with the last point
                    // as the control point, which smooths the line. Example: last (10,10) and now
                    // (14,10) give a curve ending at (12,10).
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke at the point where the finger lifted, before the stroke is
                // painted into the bitmap.
                path.lineTo(x, y);
                // A tap without moving still leaves a dot.
                if (x == lastX && y == lastY) {
                    canvas.drawPoint(x, y, paint);
                }
                canvas.drawPath(path, paint);
                // The path is now in the bitmap, so it is cleared and onDraw no longer draws it
                // separately.
                path.reset();
                signed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped without ever reaching the bitmap.
                path.reset();
                break;
            default:
                // Other actions, such as a second finger going down, are not consumed and do not
                // trigger a redraw.
                return false;
        }

        invalidate();
        return true;
    }

    /**
     * Creates the bitmap again after releaseResources. False while the view has no size.
     */
    private boolean ensureBitmap() {
        if (bitmap == null) {
            // Uses the view's current size; the 0 and 0 given as the old size are only passed
            // along.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
        return bitmap != null;
    }
}
