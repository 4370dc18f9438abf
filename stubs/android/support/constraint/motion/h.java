// Stand-in for the constraint-layout motion curve that gives one value for a position p.
package android.support.constraint.motion;

public interface h {

    float b(float p);
}
