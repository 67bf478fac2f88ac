package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image and scales it: scale -1 fits the screen size given, other scales multiply the
 * image's own size, rounded to nearest as {@link BitmapManager} records it.
 */
public class ResourceLoader {

    /**
     * Decodes the file's bytes as {@link FileLoader} read them; null if the file could not be read
     * or is no image.
     */
    public Bitmap load(String path, float scale, int screenW, int screenH, byte[] data) {
        if (data == null) return null;
        Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (b == null) return null;
        int w, h;
        if (scale == -1f) {
            w = screenW;
            h = screenH;
        } else {
            w = (int) (b.getWidth() * scale + 0.5f);
            h = (int) (b.getHeight() * scale + 0.5f);
        }
        if (w <= 0 || h <= 0 || (w == b.getWidth() && h == b.getHeight())) return b;
        Bitmap scaled = Bitmap.createScaledBitmap(b, w, h, true);
        if (scaled != b) b.recycle();
        return scaled;
    }
}
