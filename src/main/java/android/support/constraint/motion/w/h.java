/*
 * Holds point-adjustment values that the setter overloads fill by sampling curve objects at
 * position p, skipping any null curve so the earlier value stays. a(u, v, w, h, point) then shifts
 * the point in place. It maps u and v to the range -1..1, adds offset and scale terms, and adds a
 * term proportional to e in radians.
 */
package android.support.constraint.motion.w;

import android.support.constraint.motion.t;

public class h {

    // scale x
    float a;
    // scale y
    float b;
    // offset x
    float c;
    // offset y
    float d;
    // rotation
    float e;
    // angle
    float f;


    /**
     * Zeroes every value except f, so an angle set by the t overload survives a reset.
     */
    public void a() {
        c = d = a = b = e = 0;

    }

    public void a(float u, float v, int w, int h, float[] point) {


        float bx = point[0];
        float by = point[1];
        // Maps 0..1 to -1..1. For example, with u = 0.75, dx = 0.5; with point x 10, c = 1 and a =
        // 2, bx becomes 10 + 1 + 2 * 0.5 = 12.
        float dx = (u - .5f) * 2;
        float dy = (v - .5f) * 2;
        bx += c;
        by += d;
        bx += a * dx;
        by += b * dy;

        float rotX = 0;
        float rotY = 0;

        float rotationR = (float) Math.toRadians(e);
        float angleR = (float) Math.toRadians(f);
        rotX += -w * dx * Math.sin(angleR) - h * dy * Math.cos(angleR);
        rotY += w * dx * Math.cos(angleR) - h * dy * Math.sin(angleR);
        // Both terms are scaled by e in radians, so with e = 0 the point gets only the offset and
        // scale shifts.
        rotX *= rotationR;
        rotY *= rotationR;
        point[0] = bx+rotX;
        point[1] = by+rotY;
    }


    /**
     * This overload sets only e and leaves f unchanged; the t overload below sets both.
     */
    public void a(android.support.constraint.motion.h rotationCurve, float p) {
        if (rotationCurve != null) {
            e = rotationCurve.b(p);
        }
    }

    public void a(android.support.constraint.motion.h xCurve, android.support.constraint.motion.h yCurve, float p) {
        if (xCurve == null && yCurve == null) return;
        if (xCurve != null) a = xCurve.b(p);
        if (yCurve != null) b = yCurve.b(p);
    }

    public void a(t rotationCurve, float p) {
        if (rotationCurve != null) {
            e = rotationCurve.b(p);
            f = rotationCurve.a(p);
        }
    }
    public void a(t xCurve, t yCurve, float p) {
        if (xCurve != null) a = xCurve.b(p);
        if (yCurve != null) b = yCurve.b(p);
    }
    public void b(android.support.constraint.motion.h xCurve, android.support.constraint.motion.h yCurve, float p) {
        if (xCurve != null) c = xCurve.b(p);
        if (yCurve != null) d = yCurve.b(p);
    }
    public void b(t xCurve, t yCurve, float p) {
        if (xCurve != null) c = xCurve.b(p);
        if (yCurve != null) d = yCurve.b(p);
    }
}
