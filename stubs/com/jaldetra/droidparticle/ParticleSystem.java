// Replacement for the DroidParticle library's ParticleSystem: emits particles of one image at a point.
package com.jaldetra.droidparticle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private static final int VELOCITY = 0, ANGULAR_RATE = 1, SPIN_RATE = 2, SCALE = 3, ALPHA = 4, RED = 5, GREEN = 6, BLUE = 7;

    private static class Particle {
        float life, age, x, y, theta, spin;
        final float[] start = new float[8], end = new float[8];
    }

    private final ParticleSystemView mView;
    private final List<Particle> mParticles = new ArrayList<>();
    private final Random mRandom = new Random();
    private Bitmap mImage;
    private int mBlend;
    private ParticleSystemConfig mConfig = new ParticleSystemConfig();
    private float mPps;
    private float mDue;
    private int mX, mY;
    private boolean mRunning;

    ParticleSystem(ParticleSystemView view) {
        mView = view;
    }

    public void setPtcImage(Bitmap image) {
        mImage = image;
    }

    public void setPtcBlend(int blend) {
        mBlend = blend;
    }

    public void setConfig(ParticleSystemConfig config) {
        mConfig = config;
    }

    public void setPps(float pps) {
        mPps = pps;
    }

    public void setPtcPosition(int x, int y) {
        mX = x;
        mY = y;
    }

    public void start() {
        mRunning = true;
        mDue = 0;
        mView.invalidate();
    }

    public void stop() {
        mRunning = false;
    }

    void clear() {
        mParticles.clear();
    }

    /** Advances by dt seconds and draws; true while emitting or particles remain. */
    boolean step(float dt, Canvas canvas, Paint paint) {
        if (mRunning) {
            for (mDue += mPps * dt; mDue >= 1; mDue--) {
                mParticles.add(spawn());
            }
        }
        paint.setXfermode(mBlend == 1 ? new PorterDuffXfermode(PorterDuff.Mode.ADD) : null);
        for (Iterator<Particle> it = mParticles.iterator(); it.hasNext(); ) {
            Particle p = it.next();
            p.age += dt * 1000;
            if (p.age >= p.life) {
                it.remove();
                continue;
            }
            float t = p.age / p.life;
            p.theta += value(p, ANGULAR_RATE, t) * dt;
            p.spin += value(p, SPIN_RATE, t) * dt;
            double rad = Math.toRadians(p.theta);
            float v = value(p, VELOCITY, t);
            p.x += v * Math.cos(rad) * dt;
            p.y += v * Math.sin(rad) * dt;
            if (mImage == null) continue;
            float scale = value(p, SCALE, t);
            paint.setAlpha(channel(value(p, ALPHA, t)));
            paint.setColorFilter(new LightingColorFilter(Color.rgb(channel(value(p, RED, t)), channel(value(p, GREEN, t)), channel(value(p, BLUE, t))), 0));
            canvas.save();
            canvas.translate(p.x, p.y);
            canvas.rotate(p.spin);
            canvas.scale(scale, scale);
            canvas.drawBitmap(mImage, -mImage.getWidth() / 2f, -mImage.getHeight() / 2f, paint);
            canvas.restore();
        }
        return mRunning || !mParticles.isEmpty();
    }

    private Particle spawn() {
        ParticleSystemConfig c = mConfig;
        ParticleSystemConfig.Range[] starts = {c.startVelocity, c.startAngularRate, c.startSpinRate, c.startScale, c.startAlpha, c.startRed, c.startGreen, c.startBlue};
        ParticleSystemConfig.Range[] ends = {c.endVelocity, c.endAngularRate, c.endSpinRate, c.endScale, c.endAlpha, c.endRed, c.endGreen, c.endBlue};
        Particle p = new Particle();
        p.life = Math.max(1, c.duration.random(mRandom));
        p.theta = c.theta.random(mRandom);
        p.x = mX;
        p.y = mY;
        for (int i = 0; i < 8; i++) {
            p.start[i] = starts[i].random(mRandom);
            p.end[i] = ends[i].random(mRandom);
        }
        return p;
    }

    private static float value(Particle p, int i, float t) {
        return p.start[i] + (p.end[i] - p.start[i]) * t;
    }

    private static int channel(float v) {
        return Math.round(255 * Math.max(0, Math.min(1, v)));
    }
}
