/*
 * Describes where an animated path segment ends and how it gets there: as a bare point, a straight
 * line or a cubic curve with two control points. BezierEvaluator reads the package-private fields
 * directly.
 */
package com.pritelix.metrokievfree.utils;

public class BezierPoint {
    static final int BEZIER_POINT = 0;
    static final int BEZIER_LINE = 1;
    static final int BEZIER_CUBIC = 2;

    /**
     * Holds one of the three constants above and picks the formula used in BezierEvaluator.
     */
    int type;
    float control1X;
    float control1Y;
    float control2X;
    float control2Y;
    float pointX;
    float pointY;

    private BezierPoint(float control1X, float control1Y, float control2X, float control2Y, float pointX, float pointY) {
        this.control1X = control1X;
        this.control1Y = control1Y;
        this.control2X = control2X;
        this.control2Y = control2Y;
        this.pointX = pointX;
        this.pointY = pointY;
        this.type = BEZIER_CUBIC;
    }

    /**
     * The control fields stay 0 here, since only cubic segments read them.
     */
    private BezierPoint(int type, float pointX, float pointY) {
        this.type = type;
        this.pointX = pointX;
        this.pointY = pointY;
    }

    public static BezierPoint ofCubic(float control1X, float control1Y, float control2X, float control2Y, float pointX, float pointY) {
        return new BezierPoint(control1X, control1Y, control2X, control2Y, pointX, pointY);
    }

    public static BezierPoint ofPoint(float pointX, float pointY) {
        return new BezierPoint(BEZIER_POINT, pointX, pointY);
    }

    public float getPointX() {
        return pointX;
    }

    public float getPointY() {
        return pointY;
    }
}
