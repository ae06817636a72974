/*
 * Maps animation progress to eased progress along a cubic curve fixed at (0, 0) and (1, 1), with
 * the two given points as its control points. For each input, solveT uses Newton steps to find the
 * curve parameter whose x equals the input, and bezierY turns that parameter into the output. The
 * coefficient fields are scratch state that the helpers rewrite on every call.
 */
package com.pritelix.metrokievfree.utils;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {
    protected PointF startPoint;
    protected PointF endPoint;

    /**
     * Polynomial coefficients of the curve in Horner form, refilled by bezierX and bezierY on each
     * call; the x and y parts are independent.
     */
    protected PointF cubicCoeff = new PointF();
    protected PointF quadraticCoeff = new PointF();
    protected PointF linearCoeff = new PointF();

    /**
     * Only the x coordinates are range-checked; y values are not, so outputs outside [0, 1] are
     * possible.
     */
    public BezierInterpolator(PointF startPoint, PointF endPoint) {
        if (startPoint.x < 0 || startPoint.x > 1) {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }
        if (endPoint.x < 0 || endPoint.x > 1) {
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        }
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public BezierInterpolator(float startX, float startY, float endX, float endY) {
        this(new PointF(startX, startY), new PointF(endX, endY));
    }

    public BezierInterpolator(double startX, double startY, double endX, double endY) {
        this((float) startX, (float) startY, (float) endX, (float) endY);
    }

    /**
     * The coefficients follow from P0 = 0 and P3 = 1: c = 3·x1, b = 3·(x2 − x1) − c, a = 1 − c −
     * b. For controls (0, 0) and (1, 1) this gives x = 3t² − 2t³.
     */
    private float bezierX(float t) {
        linearCoeff.x = 3 * startPoint.x;
        quadraticCoeff.x = 3 * (endPoint.x - startPoint.x) - linearCoeff.x;
        cubicCoeff.x = 1 - linearCoeff.x - quadraticCoeff.x;
        return t * (linearCoeff.x + t * (quadraticCoeff.x + t * cubicCoeff.x));
    }

    /**
     * Uses the coefficients left by the latest bezierX call, so it must run after bezierX.
     */
    private float derivativeX(float t) {
        return linearCoeff.x + t * (2 * quadraticCoeff.x + 3 * cubicCoeff.x * t);
    }

    protected float bezierY(float t) {
        linearCoeff.y = 3 * startPoint.y;
        quadraticCoeff.y = 3 * (endPoint.y - startPoint.y) - linearCoeff.y;
        cubicCoeff.y = 1 - linearCoeff.y - quadraticCoeff.y;
        return t * (linearCoeff.y + t * (quadraticCoeff.y + t * cubicCoeff.y));
    }

    /**
     * Newton iteration starting from t = x, with at most 13 steps, stopping once the curve's x is
     * within 0.001 of the target. With controls (0, 0) and (1, 1), x 0.5 gives bezierX(0.5) = 0.5
     * at once, so t stays 0.5 and the output is 0.5.
     */
    protected float solveT(float x) {
        double epsilon = 1e-3;
        float t0 = x;

        for (int i = 1; i < 14; i++) {
            float x2 = bezierX(t0) - x;

            if (Math.abs(x2) < epsilon) {
                break;
            }
            t0 = t0 - x2 / derivativeX(t0);
        }
        return t0;
    }

    @Override
    public float getInterpolation(float input) {
        float t = solveT(input);
        return bezierY(t);
    }
}
