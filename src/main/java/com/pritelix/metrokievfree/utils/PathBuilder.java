/*
 * Collects BezierPoint entries in call order: moveTo adds a point and addCubicSegment adds a cubic
 * from three coordinate pairs. getSegments returns the live list.
 */
package com.pritelix.metrokievfree.utils;

import java.util.ArrayList;
import java.util.Collection;

public class PathBuilder {
    ArrayList<BezierPoint> segments = new ArrayList<>();

    public void addCubicSegment(float x1, float y1, float x2, float y2, float x3, float y3) {
        segments.add(BezierPoint.ofCubic(x1, y1, x2, y2, x3, y3));
    }

    public Collection<BezierPoint> getSegments() {
        return segments;
    }

    public void moveTo(float x, float y) {
        segments.add(BezierPoint.ofPoint(x, y));
    }


}
