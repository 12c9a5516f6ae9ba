/*
 * Lets the user place a photo under a fixed card-shaped frame and cut out what lies inside it.
 * setImageSrc decodes a down-sampled, upright bitmap and marks the matrix as pending. The next
 * onLayout computes the frame in clipRect and then the starting matrix. Touch events change that
 * one matrix, which the ImageView shows and clip() replays onto a new bitmap. An inner overlay
 * view draws the frame from the same clipRect.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 身份证照片裁剪：可拖动、双指缩放的图片，上面盖一个身份证比例的裁剪框
 * <p>
 * The frame is centred, as wide as the view less a margin on each side, with the 85.6 x 54 mm
 * ratio of an ID card; outside it the picture is dimmed. The picture always covers the frame:
 * it cannot be zoomed out below that or dragged off it. clip() returns the part inside the frame
 * at the resolution of the decoded picture.
 */
public class ClipViewLayout extends FrameLayout {

    private static final String TAG = "ClipViewLayout";
    private static final float CARD_RATIO = 85.6f / 54f; // 身份证宽高比
    private static final int FRAME_MARGIN_DP = 20;
    private static final int MAX_DECODE_SIZE = 2048; // 解码后最长边(px)
    private static final int MAX_CLIP_SIZE = 1600; // 裁剪结果最长边(px)
    private static final float MAX_ZOOM = 4f; // 相对最小缩放的最大倍数

    private ImageView imageView;
    private ClipView clipView;
    private Bitmap bitmap;
    /**
     * Maps bitmap pixels to view pixels. The ImageView, the touch handlers and clip() all share
     * it, and it is only ever scaled uniformly and translated.
     */
    private final Matrix matrix = new Matrix();
    private final RectF clipRect = new RectF();
    private final float[] values = new float[9];
    /**
     * Stays true from a new bitmap until initMatrix runs, so the next layout fits the picture even
     * if the view size did not change.
     */
    private boolean matrixPending = false;
    /**
     * The scale that just covers the frame; zoom is kept between this and MAX_ZOOM times it.
     */
    private float minScale = 1f;

    // Touch state: one finger drags, two fingers zoom about their midpoint.
    private float lastX;
    private float lastY;
    private float lastDistance;

    public ClipViewLayout(Context context) {
        this(context, null);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the ImageView, so the overlay is drawn over the picture.
        clipView = new ClipView(context);
        addView(clipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads the picture, turned upright by its EXIF orientation. A null or unreadable uri leaves
     * the view empty.
     */
    public void setImageSrc(Uri uri) {
        // The view lets go of the old bitmap before that bitmap is recycled.
        if (bitmap != null) {
            imageView.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
        if (uri != null) {
            bitmap = decode(uri);
        }
        imageView.setImageBitmap(bitmap);
        matrixPending = bitmap != null;
        // requestLayout leads to onLayout, where the pending matrix is built once the frame size
        // is known.
        requestLayout();
        invalidate();
    }

    /**
     * 裁剪框内的图片
     */
    public Bitmap clip() {
        // Before the first layout clipRect is empty, and the 1 px floor keeps the divisions below
        // finite.
        float clipWidth = Math.max(1, clipRect.width());
        float clipHeight = Math.max(1, clipRect.height());
        // One output pixel per picture pixel, so a zoomed-in crop is not blown up, capped at
        // MAX_CLIP_SIZE on the long side.
        float scale = bitmap != null ? 1f / currentScale() : 1f;
        scale = Math.min(scale, MAX_CLIP_SIZE / Math.max(clipWidth, clipHeight));
        int outWidth = Math.max(1, Math.round(clipWidth * scale));
        int outHeight = Math.max(1, Math.round(clipHeight * scale));

        Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // With no picture the output stays plain white.
        canvas.drawColor(Color.WHITE);
        if (bitmap != null) {
            // Canvas calls apply to drawn content in reverse order: the matrix places bitmap
            // pixels in view space, the translate moves the frame's corner to the origin, and the
            // scale fits the frame to the output size.
            canvas.scale(outWidth / clipWidth, outHeight / clipHeight);
            canvas.translate(-clipRect.left, -clipRect.top);
            canvas.concat(matrix);
            canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        }
        return out;
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the size, so the sample factor is known before any pixels
            // are decoded.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // The sample doubles until the long side is at most MAX_DECODE_SIZE: a 4000 x 3000
            // picture gets sample 2 and decodes at 2000 x 1500.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap decoded;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            }
            // Data the decoder cannot read leaves the view empty, as does any failure caught
            // below.
            if (decoded == null) {
                return null;
            }
            int degrees = readRotation(uri);
            if (degrees != 0) {
                Matrix rotate = new Matrix();
                rotate.postRotate(degrees);
                Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotate, true);
                // createBitmap may hand back its source, and recycling the source then would
                // destroy the result.
                if (rotated != decoded) {
                    decoded.recycle();
                }
                decoded = rotated;
            }
            return decoded;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "setImageSrc: " + uri, e);
            return null;
        }
    }

    private int readRotation(Uri uri) {
        try {
            ExifInterface exif;
            // ExifInterface accepts a stream only from API 24; before that only a file uri can be
            // read, and any other scheme counts as unrotated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    if (in == null) {
                        return 0;
                    }
                    exif = new ExifInterface(in);
                }
            } else if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
                exif = new ExifInterface(uri.getPath());
            } else {
                return 0;
            }
            // Mirrored orientations fall to the default and are not rotated.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FRAME_MARGIN_DP, getResources().getDisplayMetrics());
        float frameWidth = getWidth() - margin * 2;
        float frameHeight = frameWidth / CARD_RATIO;
        // A full-width frame that is too tall is fitted to the height instead: a 1080 x 600 px
        // view with a 60 px margin gives 960 x 605, which becomes 761 x 480.
        if (frameHeight > getHeight() - margin * 2) {
            frameHeight = getHeight() - margin * 2;
            frameWidth = frameHeight * CARD_RATIO;
        }
        float l = (getWidth() - frameWidth) / 2;
        float t = (getHeight() - frameHeight) / 2;
        // The frame and matrix are reset only on a size change or a new picture, so other layout
        // passes keep the user's zoom and position.
        if (changed || matrixPending) {
            clipRect.set(l, t, l + frameWidth, t + frameHeight);
            clipView.invalidate();
            // A frame with no area cannot place the picture, so matrixPending stays set for a
            // later layout.
            if (bitmap != null && clipRect.width() > 0 && clipRect.height() > 0) {
                initMatrix();
            }
        }
    }

    /**
     * The smallest scale at which the picture covers the frame, centred on the frame.
     */
    private void initMatrix() {
        matrixPending = false;
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // The larger ratio makes both sides cover the frame: a 2000 x 1500 picture in a 960 x 605
        // frame gets max(0.48, 0.40) = 0.48 and is shown at 960 x 720.
        minScale = Math.max(clipRect.width() / bw, clipRect.height() / bh);
        matrix.reset();
        matrix.postScale(minScale, minScale);
        matrix.postTranslate(clipRect.centerX() - bw * minScale / 2, clipRect.centerY() - bh * minScale / 2);
        imageView.setImageMatrix(matrix);
    }

    private float currentScale() {
        matrix.getValues(values);
        // With uniform scale and no rotation, MSCALE_X alone is the zoom factor.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture there is nothing to move, so the event goes to FrameLayout.
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch baseline is taken when the second finger lands; further fingers do not
                // reset it.
                if (event.getPointerCount() == 2) {
                    lastDistance = distance(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // The finger that stays down becomes the drag anchor.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    if (lastDistance > 0 && distance > 0) {
                        float scale = currentScale();
                        // The new scale follows the change in finger spread, clamped to
                        // minScale..MAX_ZOOM x minScale; with minScale 0.48 it stays within
                        // 0.48..1.92.
                        float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * distance / lastDistance));
                        float midX = (event.getX(0) + event.getX(1)) / 2;
                        float midY = (event.getY(0) + event.getY(1)) / 2;
                        // Scaling by the ratio about the fingers' midpoint keeps the point under
                        // the fingers still.
                        matrix.postScale(target / scale, target / scale, midX, midY);
                    }
                    lastDistance = distance;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                // This runs after both zoom and drag, so zooming out near an edge also pulls the
                // picture back over the frame.
                keepFrameCovered();
                imageView.setImageMatrix(matrix);
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Moves the picture back so that no part of the frame is left uncovered.
     */
    private void keepFrameCovered() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // Only one side per axis needs correcting: the scale never drops below minScale, so the
        // picture is at least as large as the frame, and pulling one edge in cannot bare the
        // other. For example, a left edge at 30 against a frame at 20 moves the picture 10 px
        // left.
        if (rect.left > clipRect.left) {
            dx = clipRect.left - rect.left;
        } else if (rect.right < clipRect.right) {
            dx = clipRect.right - rect.right;
        }
        if (rect.top > clipRect.top) {
            dy = clipRect.top - rect.top;
        } else if (rect.bottom < clipRect.bottom) {
            dy = clipRect.bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    /**
     * 裁剪框：框外半透明遮罩，框线白色
     */
    private class ClipView extends View {
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path maskPath = new Path();

        ClipView(Context context) {
            super(context);
            maskPaint.setColor(0x99000000);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    context.getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Before the first layout there is no frame to draw.
            if (clipRect.isEmpty()) {
                return;
            }
            maskPath.reset();
            // Even-odd fill leaves undimmed the area inside both rectangles, which is the frame.
            maskPath.setFillType(Path.FillType.EVEN_ODD);
            maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            maskPath.addRect(clipRect, Path.Direction.CW);
            canvas.drawPath(maskPath, maskPaint);
            canvas.drawRect(clipRect, borderPaint);
        }
    }
}
