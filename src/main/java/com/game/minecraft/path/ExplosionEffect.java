/*
 * Builds one jPCT mesh of many separate textured triangles, each carrying a random three-component
 * "direction" vertex attribute, and animates it with a clock that update advances. The render hook
 * copies that clock into the shader just before the mesh is drawn, so several effects can share
 * one shader and each still shows its own time. Once the clock passes 3 seconds, update stops
 * advancing it and tells the listener; resetTime must be called to play the effect again. Position
 * and rotation calls replace the previous transform instead of adding to it.
 */
package com.game.minecraft.path;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.IRenderHook;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.VertexAttributes;
import com.threed.jpct.World;

import java.util.Random;

import animation.AnimationListener;
import animation.Transformable;

/**
 * Explosion made of particleCount separate triangles. The shader moves each triangle along its
 * own direction using uAnimTime, which counts seconds from 0 up to 3.
 */
public class ExplosionEffect implements Transformable {
    /**
     * When false, update leaves time untouched, which freezes the animation on its current frame.
     */
    private boolean enabled;
    private Object3D mesh;
    private SimpleVector axis = new SimpleVector();
    private GLSLShader shader;
    /**
     * Seconds elapsed in the current run; the render hook reads it on every draw.
     */
    private float time;
    private AnimationListener listener;

    /**
     * Needed before a replay: once time reaches 3, update returns early, so without this reset the
     * effect stays on its last frame and the listener never fires again.
     */
    public void resetTime() {
        time = 0;
    }

    public ExplosionEffect(int particleCount, GLSLShader s) {
        shader = s;
        enabled = true;
        axis = new SimpleVector();
        int triangleV = 3;
        // Nine floats per particle (three vertices of x, y, z), so particle n starts at index 9n;
        // vertAtrib uses the same layout for its direction vectors.
        float[] points = new float[((3 * triangleV)) * particleCount];
        float[] uvs = new float[(triangleV * 2) * particleCount];
        int[] indices = new int[triangleV * particleCount];
        float[] vertAtrib = new float[((3 * triangleV)) * particleCount];
        Random random = new Random();
        SimpleVector ve = new SimpleVector();
        for (int index = 0; index < particleCount; ++index) {
            int fi = index * (9);
            // Every particle gets the same triangle at the local origin, with corners (-0.2, 0.2),
            // (0.2, 0.2) and (0, -0.2) in the z = 0 plane; all the spread comes from the direction
            // attribute in the shader.
            points[fi] = 0.2f * -1;
            points[fi + 1] = 0.2f;
            points[fi + 2] = 0.0f;

            points[fi + 3] = 0.2f;
            points[fi + 4] = 0.2f;
            points[fi + 5] = 0.0f;

            points[fi + 6] = 0.0f;
            points[fi + 7] = 0.2f * -1;
            points[fi + 8] = 0.0f;

            int ui = index * (triangleV * 2);
            // The two top corners map to the top edge of the texture and the bottom vertex maps to
            // the middle of its bottom edge.
            uvs[ui + 0] = 0.0f;
            uvs[ui + 1] = 1.0f;
            uvs[ui + 2] = 1.0f;
            uvs[ui + 3] = 1.0f;
            uvs[ui + 4] = 0.5f;
            uvs[ui + 5] = 0.0f;

            int idi = index * triangleV;
            // Each particle indexes only its own three vertices; particle 2, for example, uses 6,
            // 7 and 8.
            indices[idi + 0] = idi;
            indices[idi + 1] = idi + 1;
            indices[idi + 2] = idi + 2;

            // random direction of length 0.5, shared by all three vertices of the particle
            ve.set(random.nextFloat() * 2.0f - 1.0f, random.nextFloat() * 2.0f - 1.0f, random.nextFloat() * 2.0f - 1.0f);
            ve.normalize(ve);
            ve.x *= 0.5f;
            ve.y *= 0.5f;
            ve.z *= 0.5f;

            // All three vertices get the same vector, so the triangle moves as one piece instead
            // of being stretched apart.
            vertAtrib[fi + 0] = ve.x;
            vertAtrib[fi + 1] = ve.y;
            vertAtrib[fi + 2] = ve.z;
            vertAtrib[fi + 3] = ve.x;
            vertAtrib[fi + 4] = ve.y;
            vertAtrib[fi + 5] = ve.z;
            vertAtrib[fi + 6] = ve.x;
            vertAtrib[fi + 7] = ve.y;
            vertAtrib[fi + 8] = ve.z;
        }

        mesh = new Object3D(points, uvs, indices, 0);
        mesh.setTexture("purple_explosion_tx");
        // All particles share the same vertex positions; turning off sharing keeps each particle's
        // three vertices separate, so each keeps its own direction entry.
        mesh.disableVertexSharing();
        // Three components per vertex, which matches the nine floats per particle written above.
        VertexAttributes vertexAttributes = new VertexAttributes("direction", vertAtrib, 3);
        mesh.getMesh().addVertexAttributes(vertexAttributes);
        mesh.setShader(shader);
        mesh.setRenderHook(renderHook);
        mesh.setCulling(false);
        mesh.setAdditionalColor(255, 0, 200);
        mesh.setTransparency(180);
        // Additive transparency brightens whatever lies behind the triangles, and billboarding
        // turns the whole mesh to face the camera.
        mesh.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
        mesh.setBillboarding(true);
        mesh.build();
    }

    private IRenderHook renderHook = new IRenderHook() {
        @Override
        public void setCurrentShader(GLSLShader s) {
        }

        @Override
        public void setCurrentObject3D(Object3D o) {
        }

        @Override
        public void beforeRendering(int i) {
            // Setting the uniform per draw, not in update, means the shader sees this instance's
            // time even when other effects use the same shader.
            shader.setUniform("uAnimTime", time);
        }

        @Override
        public void afterRendering(int i) {
        }

        @Override
        public boolean repeatRendering() {
            return false;
        }

        @Override
        public void onDispose() {
        }

        @Override
        public void setTransparency(float a) {
        }
    };

    @Override
    public void translate(float x, float y, float z) {
    }

    @Override
    public void rotate(float w, float x, float y, float z) {
        // Clearing first makes each call set an absolute rotation of w around (x, y, z) instead of
        // adding to the previous rotation.
        mesh.clearRotation();
        axis.set(x, y, z);
        mesh.rotateAxis(axis, w);
    }

    @Override
    public void update(int dt) {
        // Once time reaches 3 seconds nothing advances, which also stops the listener from firing
        // more than once per run.
        if (!enabled || time >= 3) {
            return;
        }
        // dt is in milliseconds; at 16 ms per frame the 3-second run ends after about 188 updates.
        time += dt * 0.001f;
        // Fires on the update that crosses 3 s; time can overshoot a little, for example 2.99 +
        // 0.016 = 3.006.
        if (time >= 3 && listener != null) {
            listener.onFinished(this);
        }
    }

    public void setListener(AnimationListener l) {
        this.listener = l;
    }

    public void addToWorld(World w) {
        w.addObject(mesh);
    }

    @Override
    public void setVisible(boolean v) {
        mesh.setVisibility(v);
    }

    @Override
    public void setScale(float x, float y, float z) {
        // jPCT scales an object uniformly, so x sets the scale on all three axes.
        mesh.setScale(x);
    }

    @Override
    public void setAlpha(float r, float g, float b, float a) {
        // Values are truncated to int; the constructor's defaults are colour 255, 0, 200 and
        // transparency 180.
        mesh.setAdditionalColor((int) r, (int) g, (int) b);
        mesh.setTransparency((int) a);
    }

    public void setEnabled(boolean v) {
        enabled = v;
    }

    @Override
    public void setPosition(float x, float y, float z) {
        // Clearing first makes this an absolute placement rather than an offset from the last
        // position.
        mesh.clearTranslation();
        mesh.translate(x, y, z);
    }
}
