package ui.scene;

import android.graphics.Paint;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Moves a TouchTrailView's particles: each flies off in a random direction at the view's speed
 * (no further than its move radius) and shrinks by its reduce size each tick; a particle with no
 * size left is removed.
 */
public class Motion {

    public Random random = new Random();

    public Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(255);
        return paint;
    }

    /** Called with the list locked. */
    public void update(List<Particle> particles, TouchTrailView view) {
        float speed = view.speedAttr.getValue();
        float radius = view.moveRadiusAttr.getValue();
        float shrink = view.reduceSizeAttr.getValue();
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            if (p.dx == 0 && p.dy == 0) {
                double angle = random.nextDouble() * Math.PI * 2;
                p.dx = (float) Math.cos(angle) * speed;
                p.dy = (float) Math.sin(angle) * speed;
            }
            float left = p.rect.left + p.dx - p.x;
            float top = p.rect.top + p.dy - p.y;
            if (left * left + top * top > radius * radius) {
                left = p.rect.left - p.x;
                top = p.rect.top - p.y;
            }
            p.width -= shrink;
            p.height -= shrink;
            if (p.width <= 0 || p.height <= 0) {
                it.remove();
                continue;
            }
            int l = (int) (p.x + left), t = (int) (p.y + top);
            p.rect.set(l, t, l + (int) p.width, t + (int) p.height);
            p.paint.setAlpha(Math.max(0, Math.min(255, p.paint.getAlpha() - 20)));
        }
    }
}
