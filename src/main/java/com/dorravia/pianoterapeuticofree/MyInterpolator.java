/*
 * Damped oscillation easing that returns `1 − e^(−t/mAmplitude)·cos(mFrequency·t)`. It is 0 at
 * t=0, then swings around 1 with shrinking swings.
 */
package com.dorravia.pianoterapeuticofree;

import android.view.animation.Interpolator;

// Gestisce l'animazione
class MyInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;
    MyInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }
    public float getInterpolation(float time) {
        return (float)(-1 * Math.pow(Math.E, -time/ mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
