/*
 * Maps animation progress through an underdamped spring that starts at 0 and settles at 1.
 * recalculate derives stiffness, damping, oscillation frequency, decay rate and the sine amplitude
 * from the stored ratio and response time; getInterpolation evaluates the closed-form
 * displacement.
 */
package com.miui.touchassistant.util;

import android.animation.TimeInterpolator;

public class SpringInterpolator implements TimeInterpolator {

    private float dampingRatio = 0.95f;
    private float responseTime = 0.6f;
    private float initialPosition = -1f;
    private float mass = 1f;
    private float stiffness;
    private float dampingCoefficient;
    private float dampedFrequency;
    private float decayRate;
    private float amplitudeA;
    private float amplitudeB;

    public SpringInterpolator(float dampingRatio, float responseTime) {
        // This first pass uses the field defaults; recalculate overwrites every value except
        // amplitudeA with the given parameters.
        stiffness = (float) (Math.pow(2 * Math.PI / 0.6f, 2) * mass);

        dampingCoefficient = (float) (4 * Math.PI / this.responseTime * this.dampingRatio * mass);

        dampedFrequency = (float) Math.sqrt(4 * stiffness * mass - dampingCoefficient * dampingCoefficient) / (2 * mass);

        decayRate = -(dampingCoefficient / 2f * mass);

        amplitudeA = initialPosition;
        amplitudeB = (0 - decayRate * amplitudeA) / dampedFrequency;

        this.dampingRatio = dampingRatio;
        this.responseTime = responseTime;
        recalculate();
    }

    private void recalculate() {

        stiffness = (float) (Math.pow(2 * Math.PI / responseTime, 2) * mass);

        dampingCoefficient = (float) (4 * Math.PI / responseTime * dampingRatio * mass);

        // dampingRatio must stay below 1: at 1 this root is 0 and amplitudeB divides by it, above
        // 1 it is NaN. For 0.95 and 0.6 it is about 3.27.
        dampedFrequency = (float) Math.sqrt(4 * stiffness * mass - dampingCoefficient * dampingCoefficient) / (2 * mass);

        decayRate = -(dampingCoefficient / 2f * mass);

        amplitudeB = (0 - decayRate * initialPosition) / dampedFrequency;
    }

    @Override
    public float getInterpolation(float input) {
        // At input 0 this gives 1 + amplitudeA = 0.
        return (float) (1 + Math.pow(Math.E, decayRate * input) * (amplitudeA * Math.cos(dampedFrequency * input) + amplitudeB * Math.sin(dampedFrequency * input)));
    }
}
