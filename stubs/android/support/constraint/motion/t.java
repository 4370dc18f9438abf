// Stand-in for the constraint-layout motion curve that gives a value and an angle for a position p.
package android.support.constraint.motion;

public interface t {

    /**
     * The angle at p, in degrees.
     */
    float a(float p);

    float b(float p);
}
