/*
 * Keeps a list of sparks, each fixed at birth by its start time, start x and two speeds, and draws
 * every spark from the current clock. Message 1 adds a spark and message 2 redraws at about 60
 * frames a second; each one posts itself again. Both do nothing unless running is true, so callers
 * set it before sending them. stop() clears the messages, the flag and the sparks.
 */
package com.dormero.cleaner.view.giftad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * Sparks rising out of the open treasure box. Message 1 on {@link #handler} starts emitting a
 * spark every 150 ms, message 2 starts moving them; both repeat until {@link #stop()}.
 */
public class TreasureParticleView extends View {

    private static final long LIFE = 1500;

    public boolean running;
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!running) {
                return;
            }
            if (msg.what == 1) {
                emit();
                sendEmptyMessageDelayed(1, 150);
            } else if (msg.what == 2) {
                invalidate();
                sendEmptyMessageDelayed(2, 16);
            }
        }
    };

    /** Each spark: start time, start x, horizontal and vertical speed (px per ms). */
    private final ArrayList<float[]> sparks = new ArrayList<>();
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TreasureParticleView(Context context) {
        super(context);
        paint.setColor(0xFFFFF176);
    }

    private void emit() {
        float w = getWidth();
        // Starts at w/2 ± w/6 and drifts at most w/4 sideways over its life. The vertical speed is
        // h/3000 × 0.5 to 1.5 px per ms: for h = 600 that is 0.1 to 0.3, a rise of 150 to 450 px
        // in 1500 ms.
        sparks.add(new float[]{SystemClock.uptimeMillis(), w / 2 + (random.nextFloat() - 0.5f) * w / 3,
                (random.nextFloat() - 0.5f) * w / 3000f, getHeight() / (2f * LIFE) * (0.5f + random.nextFloat())});
    }

    public void stop() {
        running = false;
        handler.removeMessages(1);
        handler.removeMessages(2);
        sparks.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        float radius = 3 * getResources().getDisplayMetrics().density;
        float bottom = getHeight() * 0.6f;
        // Walks backwards so removing an expired spark does not skip the next one. Alpha falls
        // linearly with age and is 127 at half life.
        for (int i = sparks.size() - 1; i >= 0; i--) {
            float[] spark = sparks.get(i);
            float age = now - spark[0];
            if (age > LIFE) {
                sparks.remove(i);
                continue;
            }
            paint.setAlpha((int) (255 * (1 - age / LIFE)));
            canvas.drawCircle(spark[1] + spark[2] * age, bottom - spark[3] * age, radius, paint);
        }
    }
}
