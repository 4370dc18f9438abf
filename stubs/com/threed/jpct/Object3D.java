// Stand-in for the jPCT-AE engine class com.threed.jpct.Object3D (it draws nothing).
package com.threed.jpct;

import java.util.ArrayList;

public class Object3D {
	public static final int TRANSPARENCY_MODE_DEFAULT = 0;
	public static final int TRANSPARENCY_MODE_ADD = 1;
	public static final int LIGHTING_NO_LIGHTS = 1;

	private Mesh mesh;
	private final SimpleVector translation = new SimpleVector();
	// Row-major 3x3 rotation matrix.
	private final float[] rotation = {1, 0, 0, 0, 1, 0, 0, 0, 1};
	private final SimpleVector rotationPivot = new SimpleVector();
	private float scale = 1;
	private boolean visible = true;
	private String texture;
	private int textureId;
	private int transparency = -1;
	private int transparencyMode = TRANSPARENCY_MODE_DEFAULT;
	private boolean culling = true;
	private int lighting;
	private boolean billboarding;
	private final int[] additionalColor = new int[3];
	private GLSLShader shader;
	private IRenderHook renderHook;
	private boolean vertexSharing = true;
	private final ArrayList<Object3D> children = new ArrayList<>();

	// One triangle per three indices into the coordinate (x,y,z) and uv (u,v) arrays.
	public Object3D(float[] coordinates, float[] uvs, int[] indices, int textureId) {
		// Keeps only the triangle count, indices.length / 3, and ignores coordinates and uvs,
		// whereas jPCT builds the object's mesh from them.
		mesh = new Mesh(indices.length / 3);
		this.textureId = textureId;
	}

	private Object3D(Mesh mesh) {
		this.mesh = mesh;
	}

	public static Object3D createDummyObj() {
		return new Object3D(new Mesh(0));
	}

	// The clone shares the mesh and starts with this object's transformation and settings.
	public Object3D cloneObject() {
		Object3D o = new Object3D(mesh);
		o.translation.set(translation);
		System.arraycopy(rotation, 0, o.rotation, 0, 9);
		o.rotationPivot.set(rotationPivot);
		o.scale = scale;
		o.visible = visible;
		o.texture = texture;
		o.textureId = textureId;
		o.transparency = transparency;
		o.transparencyMode = transparencyMode;
		o.culling = culling;
		o.lighting = lighting;
		o.billboarding = billboarding;
		System.arraycopy(additionalColor, 0, o.additionalColor, 0, 3);
		o.shader = shader;
		o.renderHook = renderHook;
		o.vertexSharing = vertexSharing;
		return o;
	}

	public Mesh getMesh() {
		return mesh;
	}

	/**
	 * Does nothing here, whereas jPCT's build prepares the object for rendering, including its
	 * normals and bounding box.
	 */
	public void build() {
	}

	// Drops the mesh data; the object has no triangles afterwards.
	public void clearObject() {
		mesh = new Mesh(0);
	}

	public void disableVertexSharing() {
		vertexSharing = false;
	}

	public void addChild(Object3D child) {
		if (!children.contains(child)) {
			children.add(child);
		}
	}

	public void removeChild(Object3D child) {
		children.remove(child);
	}

	public void translate(float x, float y, float z) {
		translation.x += x;
		translation.y += y;
		translation.z += z;
	}

	public void translate(SimpleVector trans) {
		translate(trans.x, trans.y, trans.z);
	}

	public void clearTranslation() {
		translation.set(0, 0, 0);
	}

	public SimpleVector getTranslation() {
		return new SimpleVector(translation.x, translation.y, translation.z);
	}

	public void clearRotation() {
		float[] id = {1, 0, 0, 0, 1, 0, 0, 0, 1};
		System.arraycopy(id, 0, rotation, 0, 9);
	}

	public void rotateX(float w) {
		rotateAxis(new SimpleVector(1, 0, 0), w);
	}

	public void rotateY(float w) {
		rotateAxis(new SimpleVector(0, 1, 0), w);
	}

	// Turns the object by angle w (radians) about the given axis, after its current rotation.
	public void rotateAxis(SimpleVector axis, float w) {
		SimpleVector a = axis.normalize(new SimpleVector());
		float c = (float) Math.cos(w), s = (float) Math.sin(w), t = 1 - c;
		float[] r = {
				t * a.x * a.x + c, t * a.x * a.y - s * a.z, t * a.x * a.z + s * a.y,
				t * a.x * a.y + s * a.z, t * a.y * a.y + c, t * a.y * a.z - s * a.x,
				t * a.x * a.z - s * a.y, t * a.y * a.z + s * a.x, t * a.z * a.z + c};
		float[] m = new float[9];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				m[i * 3 + j] = r[i * 3] * rotation[j] + r[i * 3 + 1] * rotation[3 + j] + r[i * 3 + 2] * rotation[6 + j];
			}
		}
		System.arraycopy(m, 0, rotation, 0, 9);
	}

	public void setRotationPivot(SimpleVector pivot) {
		rotationPivot.set(pivot);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void scale(float factor) {
		scale *= factor;
	}

	public void setVisibility(boolean visible) {
		this.visible = visible;
	}

	public void setTexture(String name) {
		texture = name;
		textureId = TextureManager.getInstance().getTextureID(name);
	}

	public void setShader(GLSLShader shader) {
		this.shader = shader;
	}

	public void setRenderHook(IRenderHook hook) {
		renderHook = hook;
	}

	public void setCulling(boolean culling) {
		this.culling = culling;
	}

	public void setLighting(int mode) {
		lighting = mode;
	}

	public void setBillboarding(boolean billboarding) {
		this.billboarding = billboarding;
	}

	public void setTransparency(int trans) {
		transparency = trans;
	}

	public void setTransparencyMode(int mode) {
		transparencyMode = mode;
	}

	public void setAdditionalColor(int r, int g, int b) {
		additionalColor[0] = r;
		additionalColor[1] = g;
		additionalColor[2] = b;
	}
}
