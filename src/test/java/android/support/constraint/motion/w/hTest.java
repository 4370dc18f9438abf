/*
 * Sets two lambda pairs and a fixed curve on an h, all at 0.5f, then maps the point (10, 20) with
 * a(0.75f, 0.25f, 10, 20, point) and compares it with hand-worked numbers. It then checks that a
 * null curve leaves the mapped point as it was, and that after a() the point comes back unchanged.
 */
package android.support.constraint.motion.w;

import static org.junit.Assert.assertArrayEquals;

import android.support.constraint.motion.t;

import org.junit.Test;

public class hTest {

    /** A curve with a fixed angle and value. */
    static t curve(float angle, float value) {
        // Both methods ignore p, so angle and value are the same wherever they are sampled.
        return new t() {
            @Override
            public float a(float p) {
                return angle;
            }

            @Override
            public float b(float p) {
                return value;
            }
        };
    }

    @Test
    public void appliesOffsetsScalesAndRotation() {
        h transform = new h();
        transform.b(p -> 1f, p -> 2f, 0.5f);
        transform.a(p -> 4f, p -> 6f, 0.5f);
        transform.a(curve(90f, 90f), 0.5f);

        // u = 0.75, v = 0.25 give dx = 0.5, dy = -0.5: 10 + 1 + 4 * 0.5 and 20 + 2 + 6 * -0.5,
        // then the 90 degree angle turns (w dx, h dy) into (-5, 10), times 90 degrees in radians.
        float[] point = {10f, 20f};
        transform.a(0.75f, 0.25f, 10, 20, point);
        float r = (float) (Math.PI / 2);
        assertArrayEquals(new float[] {13f - 5f * r, 19f + 10f * r}, point, 1e-4f);

        // A null source leaves its field as it was; a() clears offsets, scales and rotation.
        transform.a((t) null, 0.5f);
        point = new float[] {10f, 20f};
        transform.a(0.75f, 0.25f, 10, 20, point);
        assertArrayEquals(new float[] {13f - 5f * r, 19f + 10f * r}, point, 1e-4f);
        transform.a();
        point = new float[] {10f, 20f};
        transform.a(0.75f, 0.25f, 10, 20, point);
        assertArrayEquals(new float[] {10f, 20f}, point, 0f);
    }
}
