/*
 * Interpolates a point along one path segment for an animator. The segment's kind is read from the
 * end value, and the start value only supplies the starting coordinates. Each call returns a fresh
 * point-type BezierPoint, so a result can serve as the start of the next segment.
 */
package com.pritelix.metrokievfree.utils;

import android.animation.TypeEvaluator;

public class BezierEvaluator implements TypeEvaluator<BezierPoint> {
    @Override
    public BezierPoint evaluate(float t, BezierPoint startValue, BezierPoint endValue) {
        float intervalTime = t;
        
        float x, y;

        // Cubic Bézier form with the start point as P0, the end value's two controls as P1 and P2,
        // and its point as P3. At t 0 it gives the start and at t 1 the end.
        if (endValue.type == BezierPoint.BEZIER_CUBIC) {
            x = (1-intervalTime) * (1-intervalTime) * (1-intervalTime) * startValue.pointX +
                    3*(1-intervalTime) * (1-intervalTime) * intervalTime * endValue.control1X +
                    3*(1-intervalTime) * intervalTime * intervalTime * endValue.control2X +
                    intervalTime * intervalTime * intervalTime * endValue.pointX;

            y = (1-intervalTime) * (1-intervalTime) * (1-intervalTime) * startValue.pointY +
                    3*(1-intervalTime) * (1-intervalTime) * intervalTime * endValue.control1Y +
                    3*(1-intervalTime) * intervalTime * intervalTime * endValue.control2Y +
                    intervalTime * intervalTime * intervalTime * endValue.pointY;
        } else if (endValue.type == BezierPoint.BEZIER_LINE) {
            // Straight-line blend: from (0, 0) to (10, 20) at t 0.25 this gives (2.5, 5).
            x = startValue.pointX + (endValue.pointX - startValue.pointX) * intervalTime;
            y = startValue.pointY + (endValue.pointY - startValue.pointY) * intervalTime;
        } else {
            // A point-type end jumps straight to its coordinates for every t, with no motion in
            // between.
            x = endValue.pointX;
            y = endValue.pointY;
        }

        return BezierPoint.ofPoint(x, y);
    }
}
