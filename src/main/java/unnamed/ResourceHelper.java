/*
 * Static helpers shared by the screens: density conversion, bitmap scaling and cropping, sampled
 * decoding of a picked photo, file-path lookup for a Uri, and a span that applies a typeface to a
 * whole string. They keep no state, so calls need no particular order.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sizes, bitmaps and styled strings used by the screens.
 */
public class ResourceHelper {
    /**
     * Longest side of a photo decoded by decodeUri.
     */
    private static final int MAX_PHOTO_SIZE = 1024;

    public static int dpToPx(Context context, int dp) {
        // With density 2.0, 16 dp gives 32 px; rounding rather than truncating keeps fractional
        // densities close.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales the bitmap to fit inside w x h, keeping its aspect ratio.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
        // The smaller ratio decides, so the result touches one side of the box: 400 x 200 fitted
        // into 100 x 100 takes scale 0.25 and gives 100 x 50.
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        // max(1, ...) keeps a very thin bitmap from rounding to a zero side, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Decodes a drawable and stretches it to w x h.
     */
    public static Bitmap loadScaledBitmap(Context context, int resId, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With density scaling off, the decode uses the file's own pixel size; the stretch that
        // follows then ignores the aspect ratio.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Decodes the image behind the Uri, sampled down so its longer side is about
     * MAX_PHOTO_SIZE. Returns null when it is not an image.
     */
    public static Bitmap decodeUri(Uri uri, Context context) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            // A bounds-only decode reads the dimensions without allocating pixels; the stream is
            // consumed by it, so a second one is opened for the real decode.
            BitmapFactory.decodeStream(is, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Halves until one more halving would drop below MAX_PHOTO_SIZE: a 4000-pixel side gives
        // sample 2 and a 2000-pixel result, while a side under 2048, or the -1 reported for a
        // non-image, leaves sample 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_PHOTO_SIZE) {
            options.inSampleSize *= 2;
        }
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(is, null, options);
        }
    }

    /**
     * The file path behind a file or media-store Uri; null when there is none.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The DATA column holds the file path for media-store rows; if the provider returns no
        // row, the method falls through to null.
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor c = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * outWidth and outHeight scaled so that the longer side is reqWidth.
     */
    public static BitmapFactory.Options getScaledOptions(int w, int h, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 3000 x 2000 with reqWidth 1000 gives scale 1/3 and outputs 1000 x 667; only the out
        // fields are set, and nothing is decoded.
        float scale = (float) reqWidth / Math.max(w, h);
        options.outWidth = Math.round(w * scale);
        options.outHeight = Math.round(h * scale);
        return options;
    }

    /**
     * The string drawn in the given typeface.
     */
    public static SpannableString getStyledText(Context context, final Typeface typeface, int stringId) {
        SpannableString text = new SpannableString(context.getString(stringId));
        // Setting the typeface in both the measure state and the draw state keeps line widths
        // consistent with the glyphs drawn.
        text.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Cuts the centre w x h out of a bitmap that a rotation made larger.
     */
    public static Bitmap cropToSize(Bitmap bitmap, int w, int h) {
        // Clamping keeps the offsets non-negative; a 120 x 100 bitmap cut to 100 x 100 starts at
        // (10, 0).
        w = Math.min(w, bitmap.getWidth());
        h = Math.min(h, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
    }
}
