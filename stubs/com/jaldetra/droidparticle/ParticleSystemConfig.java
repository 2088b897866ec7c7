// Replacement for the DroidParticle library's ParticleSystemConfig: per-particle ranges, each base ± bias.
package com.jaldetra.droidparticle;

import java.util.Random;

public class ParticleSystemConfig {
    public static class Range {
        public float base;
        public float bias;

        public void set(float base, float bias) {
            this.base = base;
            this.bias = bias;
        }

        float random(Random random) {
            return base + bias * (2 * random.nextFloat() - 1);
        }
    }

    /** Life in ms, direction in degrees (y down), velocities in px/s, rates in degrees/s, colour and alpha 0..1. */
    public Range duration = new Range(), theta = new Range(),
            startVelocity = new Range(), endVelocity = new Range(),
            startAngularRate = new Range(), endAngularRate = new Range(),
            startSpinRate = new Range(), endSpinRate = new Range(),
            startScale = new Range(), endScale = new Range(),
            startAlpha = new Range(), endAlpha = new Range(),
            startRed = new Range(), endRed = new Range(),
            startGreen = new Range(), endGreen = new Range(),
            startBlue = new Range(), endBlue = new Range();
}
