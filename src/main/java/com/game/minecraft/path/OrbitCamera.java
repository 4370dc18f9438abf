/*
 * Keeps a camera on a sphere around the origin, with all state in one vector: x is the yaw in
 * radians, y the angle measured from the +y axis, and z the distance. zoom and rotate add deltas
 * to these values, clamp them, then call updateCamera, which turns them into a position aimed at
 * the origin. The constructor starts y at 1.5707964 and then applies zoom(1) and rotate(1, 1), so
 * the initial state is shifted before clamping.
 */
package com.game.minecraft.path;

import com.threed.jpct.Camera;
import com.threed.jpct.SimpleVector;

public class OrbitCamera extends Camera
{
    private static float TWO_PI = 2 * 3.14159265f;

    private SimpleVector sphere;
    private SimpleVector target;
    private SimpleVector cameraPosition;
    private float minPitch, maxPitch;

    private float minDistance, maxDistance;
    public OrbitCamera(float minPitch, float maxPitch, float distance,  float minDistance, float maxDistance)
    {
        target = new SimpleVector(0,0,0);
        sphere = new SimpleVector();
        sphere.x = 0;
        sphere.y = 1.5707964f;
        sphere.z = distance;

        this.minPitch = minPitch;
        this.maxPitch = maxPitch;

        cameraPosition = new SimpleVector();


        this.minDistance = minDistance;
        this.maxDistance = maxDistance;

        zoom(1);
        rotate(1, 1);




    }

    /**
     * Returns the live vector. Edits made through it skip clamping and only reach the camera after
     * updateCamera.
     */
    public SimpleVector getSphere()
    {
        return sphere;
    }

    /**
     * Adds to the distance rather than setting it. With limits 5..20 and distance 19, zoom(3)
     * gives 20.
     */
    public void zoom(float distance)
    {
        sphere.z += distance;

        if (sphere.z > maxDistance)
        {
            sphere.z = maxDistance;
        }
        if (sphere.z < minDistance)
        {
            sphere.z = minDistance;
        }

        updateCamera();
    }

    /**
     * The wrap adds or subtracts a single turn, so x stays within 0..2π only while each step is
     * under a full turn. Pitch is clamped, not wrapped.
     */
    public void rotate(float x, float y)
    {
        sphere.x += x;
        sphere.y += y;

        if (sphere.x < 0)
        {
            sphere.x += TWO_PI; //do not have over 360 degrees
        }
        if (sphere.x > TWO_PI) //do not have over 360 degrees
        {
            sphere.x -= TWO_PI;
        }

        if (sphere.y > maxPitch)
        {
            sphere.y = maxPitch;
        }
        if (sphere.y < minPitch)
        {
            sphere.y = minPitch;
        }

        updateCamera();
    }

    /**
     * Applies the same wrap and clamp to any vector, but does not move the camera.
     */
    public void clamp(SimpleVector sphere)
    {
        if (sphere.x < 0)
        {
            sphere.x += TWO_PI; //do not have over 360 degrees
        }
        if (sphere.x > TWO_PI) //do not have over 360 degrees
        {
            sphere.x -= TWO_PI;
        }

        if (sphere.y > maxPitch)
        {
            sphere.y = maxPitch;
        }
        if (sphere.y < minPitch)
        {
            sphere.y = minPitch;
        }
    }

    /**
     * Example: distance 10, y 1.5707964, x 0 gives r ≈ 10 and a position of about (0, 0, 10).
     */
    public void updateCamera()
    {
        float r = sphere.z * (float) Math.sin(sphere.y);
        cameraPosition.y = sphere.z * (float) Math.cos(sphere.y);
        cameraPosition.x = r * (float) Math.sin(sphere.x);
        cameraPosition.z = r * (float) Math.cos(sphere.x);
        super.setPosition(cameraPosition);
        super.lookAt(target);
    }

    /**
     * Only raises the distance when it falls below the new minimum. maxDistance is not rechecked.
     */
    public void setMinDistance(float min)
    {
        minDistance = min;

        if (sphere.z < minDistance)
        {
            sphere.z = minDistance;
            updateCamera();
        }
    }
}
