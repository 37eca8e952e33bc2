package explosionfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the ExplosionField particle effect: a full-window overlay that bursts a view into
 * particles of its own colours, which fly apart, fall and fade over one second; the view is hidden.
 */
public class ExplosionField extends View {
    private static final int GRID = 15;
    private final List<Burst> bursts = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();

    private static class Particle {
        float x, y, speedX, speedY, radius;
        int colour;
    }

    private static class Burst {
        final Particle[] particles = new Particle[GRID * GRID];
        float t;
    }

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField field = new ExplosionField(activity);
        root.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    public static ExplosionField a(Activity activity) {
        return attach2Window(activity);
    }

    public void a(View view) {
        explode(view);
    }

    public void explode(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        if (w > 0 && h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            int[] from = new int[2];
            int[] self = new int[2];
            view.getLocationOnScreen(from);
            getLocationOnScreen(self);
            int size = Math.max(w, h);
            Burst burst = new Burst();
            for (int i = 0; i < burst.particles.length; i++) {
                Particle p = new Particle();
                int x = (2 * (i % GRID) + 1) * w / (2 * GRID);
                int y = (2 * (i / GRID) + 1) * h / (2 * GRID);
                double angle = random.nextDouble() * 2 * Math.PI;
                float speed = (0.3f + random.nextFloat()) * size;
                p.x = from[0] - self[0] + x;
                p.y = from[1] - self[1] + y;
                p.speedX = (float) Math.cos(angle) * speed;
                p.speedY = (float) Math.sin(angle) * speed - h;
                p.radius = size / (float) GRID * (0.2f + 0.3f * random.nextFloat());
                p.colour = bitmap.getPixel(x, y);
                burst.particles[i] = p;
            }
            bitmap.recycle();
            play(burst);
        }
        // Hides the view at once, even when a zero-sized view gave no burst. The real explode
        // first shakes the view, then shrinks and fades it out.
        view.setVisibility(View.INVISIBLE);
    }

    private void play(final Burst burst) {
        bursts.add(burst);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                burst.t = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bursts.remove(burst);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Burst burst : bursts) {
            float t = burst.t;
            for (Particle p : burst.particles) {
                paint.setColor(p.colour);
                paint.setAlpha((int) (Color.alpha(p.colour) * (1f - t)));
                canvas.drawCircle(p.x + p.speedX * t, p.y + p.speedY * t + 2 * getHeight() * t * t,
                        p.radius * (1f - t / 2), paint);
            }
        }
    }
}
