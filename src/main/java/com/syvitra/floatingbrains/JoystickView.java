/*
 * Draws a pad with a knob and turns touches into one of four directions, or NONE, for a listener.
 * onTouchEvent moves the knob, clamped to the pad's radius, and picks the direction. It calls
 * run() at once on any action other than a move, and on a move that changes the direction. run()
 * reports the direction and, while the finger is down, posts itself again after repeatInterval, so
 * a held direction repeats until release.
 */
package com.syvitra.floatingbrains;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class JoystickView extends View implements Runnable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnJoystickMoveListener listener;
    private long repeatInterval;
    private boolean pressed;
    private float knobX, knobY;
    private Dir dir = Dir.NONE;

    interface OnJoystickMoveListener {
        void onValueChanged(Dir dir);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnJoystickMoveListener(OnJoystickMoveListener listener, long repeatInterval) {
        this.listener = listener;
        this.repeatInterval = repeatInterval;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(getWidth() / 2f + knobX, getHeight() / 2f + knobY, r / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // On UP or CANCEL the offsets below become 0, so the knob recentres and the direction
        // falls to NONE.
        pressed = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        float x = pressed ? event.getX() - getWidth() / 2f : 0;
        float y = pressed ? event.getY() - getHeight() / 2f : 0;
        Dir last = dir;
        float r = radius(), distance = (float) Math.hypot(x, y);
        // With r = 100, a touch at (300, 0) from the centre gives scale 1/3 and a knob at (100,
        // 0); the direction still uses the raw offsets.
        float scale = distance > r ? r / distance : 1;
        knobX = x * scale;
        knobY = y * scale;
        // Within a quarter of the radius the pad reads NONE; elsewhere the larger axis wins, and a
        // tie goes to the vertical one.
        if (distance < r / 4)
            dir = Dir.NONE;
        else if (Math.abs(x) > Math.abs(y))
            dir = x > 0 ? Dir.RIGHT : Dir.LEFT;
        else
            dir = y > 0 ? Dir.DOWN : Dir.UP;
        invalidate();
        if (action != MotionEvent.ACTION_MOVE || dir != last) {
            // Dropping the pending repeat before reporting keeps a single repeat chain alive.
            removeCallbacks(this);
            run();
        }
        return true;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onValueChanged(dir);
            if (pressed)
                postDelayed(this, repeatInterval);
        }
    }
}
