package render;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

/** Blend modes by the names the scene XML gives them ("clear", "dst_out", "src_in", ...). */
public class XfermodeUtil {

    /** The PorterDuff mode of that name (any case); CLEAR when the name is missing or unknown. */
    public static Xfermode getXfermode(String name) {
        PorterDuff.Mode mode = PorterDuff.Mode.CLEAR;
        if (name != null) {
            try {
                mode = PorterDuff.Mode.valueOf(name.trim().toUpperCase(java.util.Locale.US));
            } catch (IllegalArgumentException e) {
                mode = PorterDuff.Mode.CLEAR;
            }
        }
        return new PorterDuffXfermode(mode);
    }
}
