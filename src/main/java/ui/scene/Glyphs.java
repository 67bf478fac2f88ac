package ui.scene;

import app.bitmap.BitmapEntry;
import app.bitmap.BitmapManager;

import android.graphics.Bitmap;

/** Images the scene draws, as EngineUtil.loadGlyph hands them out. */
public class Glyphs {

    /** BitmapManager's entry for one image path at the engine's scale. */
    public static class Glyph {
        public BitmapManager manager;
        public BitmapEntry entry;
        public int mode;

        public Glyph(BitmapManager manager, BitmapEntry entry, int mode) {
            this.manager = manager;
            this.entry = entry;
            this.mode = mode;
        }

        /** The bitmap, or null while it loads (asking for it again loads it when it is gone). */
        public Bitmap getBitmap() {
            return manager.getBitmap(entry.path, entry.scale, mode);
        }

        public int getWidth() {
            return entry.getWidth();
        }

        public int getHeight() {
            return entry.getHeight();
        }
    }
}
