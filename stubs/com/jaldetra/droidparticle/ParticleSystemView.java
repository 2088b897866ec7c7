// Replacement for the DroidParticle library's ParticleSystemView: a View that animates and draws its particle systems.
package com.jaldetra.droidparticle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ParticleSystemView extends View {
    private final List<ParticleSystem> mSystems = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private long mLastFrame;

    public ParticleSystemView(Context context) {
        super(context);
    }

    public ParticleSystem createParticleSystem() {
        ParticleSystem system = new ParticleSystem(this);
        mSystems.add(system);
        return system;
    }

    public void releaseParticleSystem(ParticleSystem system) {
        system.stop();
        system.clear();
        mSystems.remove(system);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        float dt = mLastFrame == 0 ? 0 : Math.min(now - mLastFrame, 100) / 1000f;
        boolean active = false;
        for (ParticleSystem system : mSystems) {
            active |= system.step(dt, canvas, mPaint);
        }
        mLastFrame = active ? now : 0;
        if (active) postInvalidateOnAnimation();
    }
}
