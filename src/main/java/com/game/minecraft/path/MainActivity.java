/*
 * Runs a block-map editor whose terrain is a shell of cells wrapped around a sphere: columns
 * follow longitude, rows follow latitude, and planes follow the radius outward from 16. The GL
 * thread draws each frame while holding mapLock. Touch handlers on the UI thread and background
 * threads (world setup, new maps) also take that reentrant lock, so nested calls such as initWorld
 * into loadGeneratedMap into placeMarker do not block. Picking turns a screen point into a ray,
 * intersects it with spheres shrinking inward from radius 64, and reads cells until it meets a
 * solid one. The selected toolbar slot sets toolMode, which decides what a touch edits. editState
 * is the edited map; it is written to a private file on pause and read back on restart.
 */
package com.game.minecraft.path;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.widget.Toast;

import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Light;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import graphics.PlainSprite;
import graphics.Renderable;
import graphics.Sprite;
import animation.AnimationGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainActivity extends FragmentActivity
		implements GLSurfaceView.Renderer, ScaleGestureDetector.OnScaleGestureListener {

	/**
	 * Hold time in milliseconds after which a press in block mode stops counting as a tap and
	 * removes a block instead; each press copies it into holdDelay.
	 */
	private static final int pickAndMoveDelay = 800;
	/**
	 * Toolbar mark values: markFade is set while a gesture belongs to the toolbar and markCons
	 * when it ends; handleToolbarTouch treats any mark of zero or more as a toolbar gesture.
	 */
	private static final int markFade = 1;
	private static final int markCons = -1;
	/**
	 * States for touchMode: pickAndMove means a block-mode press is still waiting to become a tap
	 * or a hold; drag means that has been decided.
	 */
	private static final int pickAndMove = 1;
	private static final int drag = 0;

	private ScaleGestureDetector scaleDetector;
	private boolean dragging;
	/**
	 * Scratch cell written by intersectRay and read by every pick method; cellAtScreen returns a
	 * copy because the next pick overwrites it.
	 */
	private BlockPos hitCell;
	private long lastTouchTime;
	private int touchMode;
	private PointF touchPoint;
	private int holdDelay;
	private int frameCount;
	private int fpsElapsed;
	private ArrayList<Renderable> overlays;
	private DigitDisplay toolbar;
	private SimpleVector panVector;
	private UvTable atlasUvs;
	private Thread mapThread;
	private int mapWidth;
	private int mapHeight;
	private int mapDepth;
	private String fileName;
	/**
	 * Map read back in onRestart; initWorld uses it instead of generating a map, then sets it to
	 * null.
	 */
	private MapData pendingState;
	/**
	 * The map being edited: the marker, creeper end cell, item counts and save all read or write
	 * it.
	 */
	private MapData editState;
	private AnimationGroup markerObject;
	private PlainSprite undoButton;
	private BoundedQueue undoQueue;
	private PathWalker creeper;
	/**
	 * True from onSurfaceChanged until initWorld finishes on its thread; while it is set, frames
	 * and touches are skipped.
	 */
	private boolean loading;
	private FrameBuffer frameBuffer;
	private World world;
	private GLSurfaceView glView;
	private int screenWidth;
	private int screenHeight;
	private long lastFrameTime;
	/**
	 * Reentrant, fair lock that guards the renderer, camera and world across the GL, UI and worker
	 * threads.
	 */
	private ReentrantLock mapLock;
	private BlockRenderer mapRenderer;
	private GameAssets assets;
	private PointF dragAnchor;
	private OrbitCamera camera;
	/**
	 * Holds 1/width and 1/height, which turn pixel drag deltas into fractions of the view.
	 */
	private SimpleVector viewScale;

	/**
	 * Code of the active edit chosen from the toolbar; onTouchEvent switches on it.
	 */
	private int toolMode;

	/**
	 * Ray and eye vectors are filled at the start of each pick and read by intersectRay; every
	 * pick method shares them and overwrites them.
	 */
	private SimpleVector rayDirection;
	private SimpleVector eyePosition;
	private SimpleVector scratchVector;

	public MainActivity() {
		rayDirection = new SimpleVector();
		eyePosition = new SimpleVector();
		scratchVector = new SimpleVector();
	}

	/**
	 * Pans the camera pivot around the terrain using drag deltas.
	 */
	private void panCamera(float dx, float dy) {
		// The pivot moves by a fixed 0.02 in x and y whatever the drag size, because only the sign
		// counts and a zero delta counts as negative; e.g. dx = 0.1, dy = -0.3 add +0.02 and
		// -0.02.
		panVector.set(camera.getSphere());
		panVector.x += dx > 0 ? 0.02f : -0.02f;
		panVector.y += dy > 0 ? 0.02f : -0.02f;
		camera.clamp(panVector);

		// After clamping, the camera's minimum distance is set to the terrain height under the
		// pivot plus 5.
		float surfaceY = mapRenderer.getHeightAt(panVector);
		camera.setMinDistance(surfaceY + 5);
	}

	/**
	 * Places the selected slot's tile type in the last empty cell the view ray crosses before it
	 * meets a solid one. It is called only in mode 1001, which handleToolbarTouch sets only for a
	 * slot with a non-null tag, so the Integer cast holds.
	 */
	private void placeAtScreen(int screenX, int screenY) {
		byte[][][] cells = mapRenderer.getBlocks();
		int slot = toolbar.getSelectedIndex();
		int tileType = (Integer) toolbar.getSlotTag(slot);

		// The ray is eye + t·dir with dir of unit length; dot = dir·eye and distSq = |eye|² are
		// the terms intersectRay needs to solve for any radius.
		Interact2D.reproject2D3DWS(world.getCamera(), frameBuffer,
				screenX, screenY, rayDirection);
		rayDirection.normalize(rayDirection);
		world.getCamera().getPosition(eyePosition);

		float dot = rayDirection.x * eyePosition.x
				+ rayDirection.y * eyePosition.y
				+ rayDirection.z * eyePosition.z;
		float distSq = eyePosition.x * eyePosition.x
				+ eyePosition.y * eyePosition.y
				+ eyePosition.z * eyePosition.z;
		// The march starts at radius 64 and moves inward.
		float r = 64;
		if (!intersectRay(dot, distSq, r, hitCell)) {
			return;
		}

		BlockPos prev = new BlockPos();
		prev.set(hitCell);
		// A solid cell at the first hit leaves no empty cell in front of it, so nothing is placed.
		if (cells[hitCell.x][hitCell.y][hitCell.z] != 0) {
			return;
		}

		while (true) {
			// Each step shrinks the radius by a twentieth of a layer, giving about twenty samples
			// per plane; e.g. a layer height of 2 gives steps of 0.1.
			r -= mapRenderer.getLayerHeight() * 0.05f;
			// Leaving the shell (sphere missed, negative plane, or row or column out of range)
			// ends the pick without placing anything.
			if (!intersectRay(dot, distSq, r, hitCell)) {
				return;
			}
			if (cells[hitCell.x][hitCell.y][hitCell.z] != 0) {
				break;
			}
			// prev trails one step behind, so when a solid cell is met it holds the empty cell
			// just outside it.
			prev.set(hitCell);
		}
		mapRenderer.placeBlock(prev.x, prev.y, prev.z,
				(byte) tileType, false);
	}

	/**
	 * Finds the first solid cell along the ray from the screen point and flood-fills the plane
	 * above it with block. PlaceBlockTask calls it on a new thread, so the ray uses the camera as
	 * it is when the task runs, not when the screen was touched.
	 */
	void fillFromScreen(int screenX, int screenY, byte block) {
		byte[][][] cells = mapRenderer.getBlocks();

		Interact2D.reproject2D3DWS(world.getCamera(), frameBuffer,
				screenX, screenY, rayDirection);
		rayDirection.normalize(rayDirection);
		world.getCamera().getPosition(eyePosition);

		float dot = rayDirection.x * eyePosition.x
				+ rayDirection.y * eyePosition.y
				+ rayDirection.z * eyePosition.z;
		float distSq = eyePosition.x * eyePosition.x
				+ eyePosition.y * eyePosition.y
				+ eyePosition.z * eyePosition.z;
		float r = 64;
		if (!intersectRay(dot, distSq, r, hitCell)) {
			return;
		}

		for (;;) {
			byte existing = cells[hitCell.x][hitCell.y][hitCell.z];
			if (existing != 0) {
				// The fill starts one plane up, in the empty cell resting on the solid one.
				floodFill(hitCell.x, hitCell.y, hitCell.z + 1, block);
				break;
			}
			r -= mapRenderer.getLayerHeight() * 0.05f;
			int prevZ = hitCell.z;
			if (!intersectRay(dot, distSq, r, hitCell)) {
				break;
			}
			// When a step drops a plane, the cell one plane above the new hit is tested, which
			// catches a solid cell in the new column at the plane just left.
			if (hitCell.z < prevZ) {
				existing = cells[hitCell.x][hitCell.y][hitCell.z + 1];
				if (existing != 0) {
					// Here the solid cell is at z + 1, so the empty cell above it is at z + 2.
					floodFill(hitCell.x, hitCell.y, hitCell.z + 2,
							block);
					break;
				}
			} else {
				existing = cells[hitCell.x][hitCell.y][hitCell.z];
				if (existing != 0) {
					floodFill(hitCell.x, hitCell.y, hitCell.z + 1,
							block);
					break;
				}
			}
		}
	}

	/**
	 * Builds a fixed shape on base cell (cx, cy, cz), the empty cell above the ground: type 4 from
	 * cz to cz + 3, and type -126 on top at cz + 4, at the four side neighbours at cz + 3 and over
	 * the 3×3 layer at cz + 2.
	 */
	private void plantTree(int cx, int cy, int cz) {
		ArrayList<TileGrid> batch = new ArrayList<TileGrid>();
		// The top cell must fit inside the map depth, or nothing is built.
		int above = cz + 4;
		if (above >= mapDepth) {
			return;
		}
		for (int dz = 0; dz < 4; dz++) {
			mapRenderer.setBlock(cx, cy, cz + dz, (byte) 4, batch);
		}
		mapRenderer.setBlock(cx, cy, above, (byte) -126, batch);
		mapRenderer.setBlock(cx - 1, cy, cz + 3, (byte) -126, batch);
		mapRenderer.setBlock(cx + 1, cy, cz + 3, (byte) -126, batch);
		mapRenderer.setBlock(cx, cy - 1, cz + 3, (byte) -126, batch);
		mapRenderer.setBlock(cx, cy + 1, cz + 3, (byte) -126, batch);

		// This 3×3 layer includes the column's own cell at cz + 2, which is set again after the
		// column loop. Only this layer wraps x across the seam: cx - 1 = -1 becomes mapWidth - 1.
		int z = cz + 2;
		for (int dx = 0; dx < 3; dx++) {
			for (int dy = 0; dy < 3; dy++) {
				int x = cx - 1 + dx;
				if (x < 0) {
					x = mapWidth - 1;
				}
				if (x >= mapWidth) {
					x = 0;
				}
				int y = cy - 1 + dy;
				mapRenderer.setBlock(x, y, z, (byte) -126, batch);
			}
		}
		// The changes are collected in batch and applied together while the lock is held.
		mapLock.lock();
		mapRenderer.applyChanges(batch);
		mapLock.unlock();
	}

	/**
	 * Scanline fill of empty cells within plane z. It fills rightwards from x, visits rows y + 1
	 * and y - 1 along that span and recurses into each empty cell there, then does the same
	 * leftwards from x - 1. Columns wrap because longitude is circular; rows and planes stop at
	 * the map edges. The scans and the recursion stop only at cells that read non-zero, so each
	 * placed cell must read as non-zero in cells once placeBlock returns.
	 */
	private void floodFill(int x, int y, int z, byte block) {
		byte[][][] cells = mapRenderer.getBlocks();

		// An out-of-range start returns at once, e.g. a start plane of z + 1 when the solid cell
		// found by fillFromScreen lies in the top plane.
		if (x >= mapWidth || y >= mapHeight || z >= mapDepth || x < 0
				|| y < 0 || z < 0) {
			return;
		}

		int px = x;
		int width = 0;
		// width counts the cells filled, so the neighbour rows are visited over the same span;
		// e.g. x = mapWidth - 1 with two empty cells fills mapWidth - 1 and then 0.
		while (cells[px][y][z] == 0) {
			mapRenderer.placeBlock(px, y, z, block, true);
			++width;
			++px;
			if (px >= mapWidth) {
				px = 0;
			}
		}
		if (y + 1 < mapHeight) {
			px = x;
			for (int i = 0; i < width; ++i) {
				if (cells[px][y + 1][z] == 0) {
					floodFill(px, y + 1, z, block);
				}
				++px;
				if (px >= mapWidth) {
					px = 0;
				}
			}
		}
		if (y - 1 >= 0) {
			px = x;
			for (int i = 0; i < width; ++i) {
				if (cells[px][y - 1][z] == 0) {
					floodFill(px, y - 1, z, block);
				}
				++px;
				if (px >= mapWidth) {
					px = 0;
				}
			}
		}
		// The leftward scan begins one column left of the start, wrapping 0 to mapWidth - 1, and
		// reuses width for its own span.
		px = x - 1;
		if (px < 0) {
			px = mapWidth - 1;
		}
		width = 0;
		while (cells[px][y][z] == 0) {
			mapRenderer.placeBlock(px, y, z, block, true);
			++width;
			--px;
			if (px < 0) {
				px = mapWidth - 1;
			}
		}
		if (y + 1 < mapHeight) {
			px = x - 1;
			if (px < 0) {
				px = mapWidth - 1;
			}
			for (int i = 0; i < width; ++i) {
				if (cells[px][y + 1][z] == 0) {
					floodFill(px, y + 1, z, block);
				}
				--px;
				if (px < 0) {
					px = mapWidth - 1;
				}
			}
		}
		if (y - 1 >= 0) {
			px = x - 1;
			if (px < 0) {
				px = mapWidth - 1;
			}
			for (int i = 0; i < width; ++i) {
				if (cells[px][y - 1][z] == 0) {
					floodFill(px, y - 1, z, block);
				}
				--px;
				if (px < 0) {
					px = mapWidth - 1;
				}
			}
		}
	}

	/**
	 * Generates a new map of the given size and replaces the current
	 * terrain with it.
	 */
	private void loadGeneratedMap(int width, int height, int depth,
			int iterations, int waterLevel, int roughness, int maxHeightMargin) {
		// The whole rebuild runs under the lock, so a frame never sees the new sizes with the old
		// renderer.
		mapLock.lock();

		mapWidth = width;
		mapHeight = height;
		mapDepth = depth;

		if (mapRenderer != null) {
			mapRenderer.dispose();
		}

		byte[][][] cells = MapGenerator.generate(
				width, height, depth,
				64f, 16f,
				iterations, waterLevel, roughness, maxHeightMargin);

		mapRenderer = new BlockRenderer(
				cells, 64f, 16f,
				world, 6, 6, 6, atlasUvs,
				"brick_atlas_256", "brick_atlas_transparent_256",
				mapLock,
				assets.getShader("Flat"));

		// The undo queue is cleared and handed to the new renderer, so undo never reaches edits
		// made on the previous map.
		undoQueue.clear();
		mapRenderer.bindQueue(undoQueue);
		// editState holds the same array object that was passed to the renderer.
		editState = new MapData();
		editState.tiles = cells;
		editState.sizeX = mapWidth;
		editState.sizeY = mapHeight;
		editState.sizeZ = mapDepth;
		// creeper is still null on the first call from initWorld, which creates it afterwards.
		if (creeper != null) {
			creeper.setMap(mapRenderer);
		}
		mapLock.unlock();
	}

	/**
	 * Replaces the marker object, positions it above the given cell and
	 * records that cell as the map's start position.
	 */
	private void placeMarker(BlockPos pos) {
		// Also runs inside the locked sections of loadMapFile and initWorld; the lock is
		// reentrant, so this does not block.
		mapLock.lock();

		if (markerObject != null) {
			markerObject.clear();
		}
		markerObject = assets.createTeleportEffect(
				pos.x, pos.y, pos.z, 16,
				mapRenderer.getCellWidth(),
				mapRenderer.getCellDepth(),
				mapRenderer.getLayerHeight(),
				world);

		// Inverse of intersectRay's mapping: theta is the centre of row y, phi is the centre of
		// column x, and the radius puts the marker two planes above the cell; e.g. cell depth 0.1
		// and y = 3 give theta = 0.35.
		float theta = pos.y * mapRenderer.getCellDepth()
				+ mapRenderer.getCellDepth() * 0.5f;
		float phi = pos.x * mapRenderer.getCellWidth()
				+ mapRenderer.getCellWidth() * 0.5f;
		float radius = 16 + (pos.z + 2) * mapRenderer.getLayerHeight();

		// Spherical to Cartesian with y as the pole axis, matching the acos(y / r) and acos(z /
		// horizontal) used when picking.
		float horizontalLength = (float) Math.sin(theta) * radius;
		float y = radius * (float) Math.cos(theta);
		float x = (float) Math.sin(phi) * horizontalLength;
		float z = horizontalLength * (float) Math.cos(phi);

		Object3D root = markerObject.getRoot();
		root.translate(x, y, z);
		root.clearRotation();
		root.rotateX((float) (Math.PI / 2) - theta);
		root.rotateY(phi);

		// editState must be set before this call, because the cell is stored as its start
		// position.
		editState.startPos.set(pos.x, pos.y, pos.z);

		mapLock.unlock();
	}

	/**
	 * Replaces the map with one read from path and restores the marker and creeper from its start
	 * and end cells; creeper must already have been created by initWorld.
	 */
	private void loadMapFile(String path) {
		mapLock.lock();

		if (mapRenderer != null) {
			mapRenderer.dispose();
		}
		MapData data = new MapIO().loadFromFile(path, true);
		mapWidth = data.sizeX;
		mapHeight = data.sizeY;
		mapDepth = data.sizeZ;
		// editState is set before placeMarker, which writes its start position.
		editState = data;
		mapRenderer = new BlockRenderer(
				data.tiles, 64f, 16f,
				world, 6, 6, 6, atlasUvs,
				"brick_atlas_256", "brick_atlas_transparent_256",
				mapLock,
				assets.getShader("Flat"));

		undoQueue.clear();
		mapRenderer.bindQueue(undoQueue);
		placeMarker(data.startPos);
		creeper.setMap(mapRenderer);
		creeper.setCell(data.endPos.x, data.endPos.y,
				data.endPos.z);

		mapLock.unlock();
	}

	// Intersects the view ray with the sphere of radius r and stores the
	// cell hit there in out.
	private boolean intersectRay(float dot, float distSq, float r,
			BlockPos out) {
		// Solves |eye + t·dir| = r, i.e. t² + 2·dot·t + distSq - r² = 0; a negative discriminant
		// means the ray misses this sphere.
		float disc = dot * dot - (distSq - r * r);
		if (disc < 0) {
			return false;
		}
		// The smaller root, -dot - √disc, is the first crossing along the ray.
		float t = -dot - (float) Math.sqrt(disc);
		scratchVector.set(rayDirection);
		scratchVector.x *= t;
		scratchVector.y *= t;
		scratchVector.z *= t;
		scratchVector.add(eyePosition);
		// theta is the angle from +y in [0, π]; phi is measured from +z and becomes 2π minus that
		// angle when x is negative, which covers [0, 2π).
		float theta = (float) Math.acos(scratchVector.y / r);
		float horizontalLength = (float) Math.sqrt(scratchVector.x
				* scratchVector.x + scratchVector.z * scratchVector.z);
		float phi;
		if (scratchVector.x < 0) {
			phi = (float) (Math.PI * 2)
					- (float) Math.acos(scratchVector.z / horizontalLength);
		} else {
			phi = (float) Math.acos(scratchVector.z / horizontalLength);
		}
		// column = floor(phi / cellWidth); the rounded row formula picks row k for theta in [k·cd,
		// (k+1)·cd); e.g. cd = 0.1 and theta = 0.27 give round(2.2) = 2.
		int column = (int) (phi / mapRenderer.getCellWidth());
		int row = Math.round((theta - mapRenderer.getCellDepth()
				* 0.5f)
				/ mapRenderer.getCellDepth());
		// Planes start at radius 16, so a layer height of 2 and r = 20 give plane 2; the plane
		// only turns negative once r is a full layer below 16.
		int plane = (int) ((r - 16) / mapRenderer.getLayerHeight());
		if (plane < 0) {
			return false;
		}
		if (column >= mapWidth || row >= mapHeight) {
			return false;
		}
		int depth = mapDepth;
		// A radius above the top plane is clamped to plane depth - 1, so the first samples from
		// radius 64 land there.
		if (plane >= depth) {
			plane = depth - 1;
		}
		out.x = column;
		out.y = row;
		out.z = plane;
		return true;
	}

	/**
	 * Returns true when the event belongs to the toolbar. A press on a slot selects it and sets
	 * toolMode from its tag: no tag gives 1000, the listed codes are copied unchanged, and any
	 * other tag, such as tile type 1 or 2, gives 1001, block placement. The mark set on press
	 * sends the following moves and the release to the toolbar as well, so sliding off it never
	 * reaches the map.
	 */
	private boolean handleToolbarTouch(MotionEvent event) {
		switch (event.getAction()) {
		case android.view.MotionEvent.ACTION_DOWN:
			int index = toolbar.selectSlotAt((int) event.getX(),
					(int) event.getY());
			if (index > -1) {
				toolbar.setMarkValue(markFade);
				if (toolbar.getSlotTag(index) == null) {
					toolMode = 1000;
				} else {
					switch ((Integer) toolbar.getSlotTag(index)) {
					case 1000:
						toolMode = 1000;
						break;
					case 10006:
						toolMode = 10006;
						break;
					case 1003:
						toolMode = 1003;
						break;
					case 1004:
						toolMode = 1004;
						break;
					case 1005:
						toolMode = 1005;
						break;
					case 1006:
						toolMode = 1006;
						break;
					default:
						// any other tag is a block type to place
						toolMode = 1001;
						break;
					}
				}
				return true;
			}
			break;
		case android.view.MotionEvent.ACTION_MOVE:
			if (toolbar.getMarkValue() >= 0) {
				return true;
			}
			break;
		case android.view.MotionEvent.ACTION_UP:
			if (toolbar.getMarkValue() >= 0) {
				// Release resets the mark to markCons, so the next gesture goes to the map unless
				// it presses a slot.
				toolbar.setMarkValue(markCons);
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Puts the creeper on the cell above the solid cell under the point and records that cell as
	 * the map's end position.
	 */
	private void placeCreeperAt(int screenX, int screenY) {
		BlockPos hit = cellAtScreen(screenX, screenY);
		if (hit == null) {
			return;
		}
		creeper.setCell(hit.x, hit.y, hit.z + 1);
		editState.endPos.set(hit.x, hit.y, hit.z + 1);
	}

	/**
	 * Shows the result in a toast and returns it, so testMap can stop when saving fails.
	 */
	private boolean saveMap(String path) {
		MapIO io = new MapIO();
		boolean saved = io.saveToFile(editState, path);
		Toast.makeText(this, saved ? "Map saved" : "Map not saved", Toast.LENGTH_SHORT).show();
		return saved;
	}

	/**
	 * Moves the start marker to the solid cell under the point.
	 */
	private void pickCell(int screenX, int screenY) {
		BlockPos hit = cellAtScreen(screenX, screenY);
		if (hit == null) {
			return;
		}
		placeMarker(hit);
	}

	/**
	 * Uses the same ray march as fillFromScreen, but calls plantTree on the empty cell above the
	 * first solid cell found.
	 */
	private void plantTreeAt(int screenX, int screenY) {
		byte[][][] cells = mapRenderer.getBlocks();

		Interact2D.reproject2D3DWS(world.getCamera(), frameBuffer,
				screenX, screenY, rayDirection);
		rayDirection.normalize(rayDirection);
		world.getCamera().getPosition(eyePosition);

		float dot = rayDirection.x * eyePosition.x
				+ rayDirection.y * eyePosition.y
				+ rayDirection.z * eyePosition.z;
		float distSq = eyePosition.x * eyePosition.x
				+ eyePosition.y * eyePosition.y
				+ eyePosition.z * eyePosition.z;
		float r = 64;
		if (!intersectRay(dot, distSq, r, hitCell)) {
			return;
		}

		for (;;) {
			byte existing = cells[hitCell.x][hitCell.y][hitCell.z];
			if (existing != 0) {
				plantTree(hitCell.x, hitCell.y,
						hitCell.z + 1);
				break;
			}
			r -= mapRenderer.getLayerHeight() * 0.05f;
			int prevZ = hitCell.z;
			if (!intersectRay(dot, distSq, r, hitCell)) {
				break;
			}
			if (hitCell.z < prevZ) {
				existing = cells[hitCell.x][hitCell.y][hitCell.z + 1];
				if (existing != 0) {
					plantTree(hitCell.x,
							hitCell.y, hitCell.z + 2);
					break;
				}
			} else {
				existing = cells[hitCell.x][hitCell.y][hitCell.z];
				if (existing != 0) {
					plantTree(hitCell.x,
							hitCell.y, hitCell.z + 1);
					break;
				}
			}
		}
	}

	/**
	 * Returns the first solid cell along the ray, or null once the ray leaves the shell; the
	 * result is a new BlockPos because the next pick overwrites hitCell.
	 */
	private BlockPos cellAtScreen(int screenX, int screenY) {
		byte[][][] cells = mapRenderer.getBlocks();

		Interact2D.reproject2D3DWS(world.getCamera(), frameBuffer,
				screenX, screenY, rayDirection);
		rayDirection.normalize(rayDirection);
		world.getCamera().getPosition(eyePosition);

		float dot = rayDirection.x * eyePosition.x
				+ rayDirection.y * eyePosition.y
				+ rayDirection.z * eyePosition.z;
		float distSq = eyePosition.x * eyePosition.x
				+ eyePosition.y * eyePosition.y
				+ eyePosition.z * eyePosition.z;
		float r = 64;
		if (!intersectRay(dot, distSq, r, hitCell)) {
			return null;
		}

		for (;;) {
			byte existing = cells[hitCell.x][hitCell.y][hitCell.z];
			if (existing != 0) {
				return new BlockPos(hitCell.x, hitCell.y,
						hitCell.z);
			}
			r -= mapRenderer.getLayerHeight() * 0.05f;
			int prevZ = hitCell.z;
			if (!intersectRay(dot, distSq, r, hitCell)) {
				break;
			}
			// A step that drops a plane also checks the cell one plane up, as in fillFromScreen.
			if (hitCell.z < prevZ) {
				existing = cells[hitCell.x][hitCell.y][hitCell.z + 1];
				if (existing != 0) {
					return new BlockPos(hitCell.x,
							hitCell.y, hitCell.z + 1);
				}
			} else {
				existing = cells[hitCell.x][hitCell.y][hitCell.z];
				if (existing != 0) {
					return new BlockPos(hitCell.x,
							hitCell.y, hitCell.z);
				}
			}
		}
		return null;
	}

	/**
	 * Removes the first solid cell along the ray, testing cells with isSolid rather than reading
	 * the array.
	 */
	private void removeAtScreen(int screenX, int screenY) {
		Interact2D.reproject2D3DWS(world.getCamera(), frameBuffer,
				screenX, screenY, rayDirection);
		rayDirection.normalize(rayDirection);
		world.getCamera().getPosition(eyePosition);

		float dot = rayDirection.x * eyePosition.x
				+ rayDirection.y * eyePosition.y
				+ rayDirection.z * eyePosition.z;
		float distSq = eyePosition.x * eyePosition.x
				+ eyePosition.y * eyePosition.y
				+ eyePosition.z * eyePosition.z;
		float r = 64;
		if (!intersectRay(dot, distSq, r, hitCell)) {
			return;
		}

		while (!mapRenderer.isSolid(hitCell.x, hitCell.y,
				hitCell.z)) {
			r -= mapRenderer.getLayerHeight() * 0.05f;
			int prevZ = hitCell.z;
			if (!intersectRay(dot, distSq, r, hitCell)) {
				return;
			}
			if (hitCell.z < prevZ) {
				if (mapRenderer.isSolid(hitCell.x,
						hitCell.y, hitCell.z + 1)) {
					// Moving z up to the solid cell makes the loop condition false, so the loop
					// ends on that cell.
					hitCell.z++;
				}
			} else {
				if (mapRenderer.isSolid(hitCell.x,
						hitCell.y, hitCell.z)) {
					break;
				}
			}
		}
		// This is reached only with hitCell on a solid cell; a miss returns earlier.
		mapRenderer.removeBlock(hitCell.x, hitCell.y, hitCell.z);
	}

	/**
	 * Lists every texture in a dialog; the chosen id and this screen point go to
	 * BoxSelectListener, which fills from the point on a new thread.
	 */
	private void showTexturePicker(int screenX, int screenY) {
		SparseArray<TextureInfo> infos = assets
				.getTextureInfos();
		ImageAdapter adapter = new ImageAdapter(this);

		for (int i = 0; i < infos.size(); i++) {
			TextureInfo info = infos.valueAt(i);
			adapter.addItem(info.id, "textures/" + info.fileName);
		}

		BoxSelectDlg dialog = BoxSelectDlg.newInstance(
				new BoxSelectListener(this, screenX, screenY), adapter,
				this);
		dialog.show(getSupportFragmentManager(), "box_dialog");
	}

	/**
	 * Builds the world, camera, light, map, toolbar and creeper on the thread started by
	 * onSurfaceChanged, holding the lock throughout; clearing loading at the end lets frames and
	 * touches through.
	 */
	private void initWorld() {
		mapLock.lock();

		world = new World();
		camera = new OrbitCamera(0, (float) Math.PI, 104, 16, 160);
		world.setCameraTo(camera);
		world.setAmbientLight(180, 180, 180);
		Light lamp = new Light(world);
		lamp.setPosition(new SimpleVector(0, -12, 6));
		lamp.setIntensity(255, 255, 255);
		assets = new GameAssets(this);

		// With no restored state, a map is generated from the first size row of LevelList and
		// fixed generator settings.
		if (pendingState == null) {
			int[][] sizes = LevelList.sizes;
			loadGeneratedMap(sizes[0][0], sizes[0][1], sizes[0][2],
					20, 0, 60, 2);
		} else {
			if (mapRenderer != null) {
				mapRenderer.dispose();
			}
			mapWidth = pendingState.sizeX;
			mapHeight = pendingState.sizeY;
			mapDepth = pendingState.sizeZ;
			mapRenderer = new BlockRenderer(
					pendingState.tiles, 64f, 16f,
					world, 6, 6, 6, atlasUvs,
					"brick_atlas_256",
					"brick_atlas_transparent_256",
					mapLock, assets.getShader("Flat"));
			// The restored map becomes editState, and pendingState is cleared, so a later surface
			// change generates a new map unless onRestart has read one again.
			editState = pendingState;
			pendingState = null;
		}
		mapRenderer.bindQueue(undoQueue);

		// The toolbar layout needs screenWidth and screenHeight, which onSurfaceChanged sets
		// before starting this thread.
		buildToolbar();

		AnimationGroup character = assets.createCreeperRig(world);
		character.getRoot().scale(20);
		// PathWalker takes the renderer, so the creeper is made after the map; the marker and
		// creeper then take their start and end cells from editState.
		creeper = new PathWalker(character, mapRenderer);
		placeMarker(editState.startPos);
		creeper.setCell(editState.endPos.x, editState.endPos.y,
				editState.endPos.z);

		loading = false;
		mapLock.unlock();
	}

	/**
	 * Nine square slots sit centred along the bottom; e.g. width 1080 and dim 96 give left = (1080
	 * - 864) / 2 = 108 and top = height - 96. Slots 5 to 8 get no tag, so pressing one selects
	 * mode 1000.
	 */
	private void buildToolbar() {
		int dim = (int) getResources().getDimension(
				R.dimen.toolbox_size);
		int left = (screenWidth - dim * 9) / 2;
		int top = screenHeight - dim;
		toolbar = new DigitDisplay(9, left, top, dim, dim, 16, 16,
				"ic_focus_tx", "ic_empty_tx");

		// 1000, 10006 and 1003 are tool codes matched in handleToolbarTouch; 1 and 2 are tile
		// types that mode 1001 places.
		toolbar.setSlot(0, "ic_move_tx", 1000);
		toolbar.setSlot(1, "ic_axe_tx", 10006);
		toolbar.setSlot(2, "ic_fill_tx", 1003);
		toolbar.setSlot(3, "ic_1grass_tx", 1);
		toolbar.setSlot(4, "ic_2ground_tx", 2);

		// A recreated surface builds the toolbar again, so the old sprites go first.
		overlays.clear();
		overlays.add(toolbar);

		// The undo button is 65% of a slot wide and sits in the top-right corner, 5 pixels in.
		dim *= 0.65f;
		undoButton = new PlainSprite(dim, dim, 16, 16, "ic_undo_tx");

		undoButton.setClickListener(new Sprite.ClickListener() {
			@Override
			public void onClick(Sprite sprite) {
				// Each tap undoes one step from the queue against the current renderer.
				undoQueue.processNext(mapRenderer);
			}
		});
		undoButton.moveTo(screenWidth - dim - 5, 5);
		overlays.add(undoButton);
	}

	/**
	 * Assigns a texture to the selected slot by making the texture id the slot's tag, so pressing
	 * that slot later selects block placement with that id, unless the id equals one of the tool
	 * codes.
	 */
	private void showConfigureDialog() {
		SparseArray<TextureInfo> infos = assets
				.getTextureInfos();
		ImageAdapter adapter = new ImageAdapter(this);

		for (int i = 0; i < infos.size(); i++) {
			TextureInfo info = infos.valueAt(i);
			adapter.addItem(info.id, "textures/" + info.fileName);
		}

		BoxSelectDlg dialog = BoxSelectDlg
				.newInstance(new BoxSelectDlg.ItemClickListener() {
					@Override
					public void onSelect(BoxSelectDlg dialog, int position,
							int val) {
						int index = toolbar.getSelectedIndex();
						// the move and axe slots cannot be reassigned
						if (index != 0 && index != 1) {
							TextureInfo info = assets
									.getTextureInfos().get(val);
							toolbar.setSlot(index, info.name, val);
						}
					}
				}, adapter, this);
		dialog.show(getSupportFragmentManager(), "box_dialog");
	}

	/**
	 * Edits editState.items: the dialog starts from the current counts, and on confirm the list is
	 * rebuilt from scratch, keeping only textures with a quantity above zero.
	 */
	private void showQuantityDialog() {
		SparseArray<TextureInfo> infos = assets
				.getTextureInfos();
		ImageListAdapter adapter = new ImageListAdapter(this);

		for (int i = 0; i < infos.size(); i++) {
			TextureInfo info = infos.valueAt(i);
			adapter.addImage(info.id, "textures/" + info.fileName);
		}
		for (Point2 entry : editState.items) {
			adapter.setQuantity(entry.id, entry.count);
		}

		BoxQuantityDlg dialog = BoxQuantityDlg.newInstance(
				new BoxQuantityDlg.QuantityListener() {
					@Override
					public void onConfirm(BoxQuantityDlg dialog) {
						ImageListAdapter listAdapter = dialog
								.getAdapter();
						editState.items.clear();
						for (int i = 0; i < listAdapter
								.getCount(); i++) {
							ImageListAdapter.ImageItem item = (ImageListAdapter.ImageItem) listAdapter
									.getItem(i);
							if (item.quantity > 0) {
								Point2 entry = new Point2();
								entry.count = item.quantity;
								entry.id = item.id;
								editState.items
										.add(entry);
							}
						}
					}
				}, adapter, this);
		dialog.show(getSupportFragmentManager(), "box_quantity");
	}

	/**
	 * fileName takes the chosen path before loading, so the next save or test writes back to that
	 * file.
	 */
	private void showLoadDialog() {
		String baseDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/SaveTheCreeper";
		FileBrowserDialog browser = FileBrowserDialog.newInstance(
				this, baseDir, "map",
				new FileBrowserDialog.FileSelectListener() {
					@Override
					public void onFileSelected(String path) {
						fileName = path;
						loadMapFile(path);
					}
				});
		browser.show(getSupportFragmentManager(),
				"file_browse_dialog");
	}

	private void showNewMapDialog() {
		NewMapDlg dialog = NewMapDlg.newInstance(
				new NewMapDlg.NewMapListener() {
					@Override
					public void onMapCreate(NewMapDlg dialog) {
						// The dialog values are copied into final locals for the worker thread;
						// mapSize selects a row of LevelList.sizes holding width, height and
						// depth.
						final int mapSize = dialog.getMapSize();
						final int iterations = dialog.getIterations();
						final int waterLevel = dialog.getWaterLevel();
						final int roughness = dialog
								.getHeightDifference();
						final int maxHeightMargin = dialog
								.getMaxHeightMargin();

						// Generation runs off the UI thread and holds the lock, so frames wait
						// until the new map is in place.
						mapThread = new Thread(new Runnable() {
							@Override
							public void run() {
								int[][] sizes = LevelList.sizes;
								loadGeneratedMap(sizes[mapSize][0],
										sizes[mapSize][1],
										sizes[mapSize][2],
										iterations, waterLevel, roughness,
										maxHeightMargin);
							}
						});

						String baseDir = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/SaveTheCreeper";
						// A new map always gets the default name in the base directory.
						fileName = baseDir + "/newMap.map";
						mapThread.start();
					}
				}, this);
		dialog.show(getSupportFragmentManager(), "new_map_dlg");
	}

	/**
	 * Creates the base directory, then offers fileName as the default name: an absolute path is
	 * kept, and a relative one such as newMap.map becomes baseDir + "/newMap.map".
	 */
	private void showSaveDialog() {
		String baseDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/SaveTheCreeper";
		File dirFile = new File(baseDir);
		dirFile.mkdirs();

		String path = fileName.startsWith("/") ? fileName
				: baseDir + "/" + fileName;

		FileNameDialog saveDialog = FileNameDialog.newInstance(
				this, path, new FileNameDialog.NameListener() {
					@Override
					public void onNameEntered(String name) {
						saveMap(name);
					}
				});
		saveDialog.show(getSupportFragmentManager(),
				"save_file_dialog");
	}

	/**
	 * Saves to the same path the save dialog would offer, then passes that path to the game screen
	 * through a preference.
	 */
	private void testMap() {
		String baseDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/SaveTheCreeper";
		File dirFile = new File(baseDir);
		dirFile.mkdirs();

		String path;
		if (fileName.startsWith("/")) {
			path = fileName;
		} else {
			path = baseDir + "/" + fileName;
		}

		if (!saveMap(path)) {
			return;
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getString(R.string.SELECTED_LEVEL_PREF),
				path);
		// commit writes synchronously, so the preference is stored before the game activity
		// starts.
		editor.commit();

		Intent intent = new Intent(this,
				SaveCreeperGameActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A fair lock lets the GL, UI and worker threads take it in arrival order.
		mapLock = new ReentrantLock(true);
		glView = new GLSurfaceView(this);
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(this);
		dragAnchor = new PointF();
		viewScale = new SimpleVector();
		scaleDetector = new ScaleGestureDetector(this, this);
		hitCell = new BlockPos();
		touchPoint = new PointF();
		overlays = new ArrayList<Renderable>();
		panVector = new SimpleVector();
		toolMode = 1000;
		atlasUvs = new UvTable(16, 256, 6, 27);
		// Default relative name; showSaveDialog and testMap resolve it under the base directory.
		fileName = "newMap.map";
		undoQueue = new BoundedQueue(15);
		loading = false;
		setContentView(glView);
		Log.w("craft", "Activity created");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.editor_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Nothing is drawn until initWorld has built the map and the renderer.
		if (loading) {
			return;
		}
		// The lock is held for the whole frame, so map edits from other threads never land between
		// refresh and display.
		mapLock.lock();

		long now = SystemClock.elapsedRealtime();
		long delta = now - lastFrameTime;
		lastFrameTime = now;

		mapRenderer.refresh();
		frameBuffer.clear();
		// A hold has no touch event of its own, so it is detected here each frame. If no ACTION_UP
		// arrives within holdDelay, the gesture becomes a drag and removeAtScreen runs. An earlier
		// release places a block instead.
		if (touchMode == pickAndMove) {
			if (SystemClock.elapsedRealtime() - lastTouchTime > holdDelay) {
				touchMode = drag;
				removeAtScreen((int) touchPoint.x,
						(int) touchPoint.y);
			}
		}
		world.renderScene(frameBuffer);
		world.draw(frameBuffer);

		for (Renderable overlay : overlays) {
			if (overlay.isVisible()) {
				overlay.draw(frameBuffer);
			}
		}
		frameBuffer.display();

		mapLock.unlock();
		++frameCount;
		fpsElapsed += delta;
		// Counts frames until at least 1000 ms of frame time has built up, then logs the count;
		// e.g. 58 frames over 1003 ms logs FPS=58.
		if (fpsElapsed >= 1000) {
			Log.i("craft", String.format("FPS=%d", frameCount));
			frameCount = 0;
			fpsElapsed = 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_test:
			testMap();
			break;
		case R.id.menu_save:
			showSaveDialog();
			break;
		case R.id.menu_load:
			showLoadDialog();
			break;
		case R.id.menu_new:
			showNewMapDialog();
			break;
		case R.id.menu_configure:
			showConfigureDialog();
			break;
		case R.id.menu_box_quantity:
			showQuantityDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
		// Writes editState to the private file editorState.map; on any failure the exception is
		// ignored and nothing is reported.
		MapIO stateIO = new MapIO();
		try {
			FileOutputStream out = openFileOutput(
					"editorState.map", 0);
			stateIO.writeMap(editState, out);
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			MapIO stateIO = new MapIO();
			InputStream in = openFileInput("editorState.map");
			// The read map waits in pendingState until the next onSurfaceChanged runs initWorld;
			// if reading fails, initWorld generates a map instead.
			pendingState = stateIO.readMap(in, true);
			in.close();
			toolMode = 1000;
		} catch (Exception ex) {
			pendingState = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		mapLock.lock();
		float factor = detector.getScaleFactor();
		// The zoom amount is (1 - factor)·30: a factor of 1.1 gives -3, 0.9 gives 3, and an
		// unchanged span gives 0.
		camera.zoom((-factor + 1f) * 30);
		mapLock.unlock();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// A size change that arrives while the world is still being built is ignored, frame buffer
		// included.
		if (loading) {
			return;
		}
		loading = true;
		Config.useVBO = false;
		Config.glTransparencyMul = 0.0039f;
		Texture.defaultToMipmapping(false);
		if (frameBuffer != null) {
			frameBuffer.dispose();
		}
		// e.g. a 100-pixel drag across a 1000-pixel-wide view gives dx = 0.1.
		viewScale.x = 1f / width;
		viewScale.y = 1f / height;
		frameBuffer = new FrameBuffer(width, height);
		screenWidth = width;
		screenHeight = height;
		mapLock.lock();
		TextureManager.getInstance().flush();

		lastFrameTime = SystemClock.elapsedRealtime();
		mapLock.unlock();

		// World setup runs on its own thread; loading stays true until it ends, so onDrawFrame
		// returns at once until then.
		Thread worldThread = new Thread(new Runnable() {
			@Override
			public void run() {
				initWorld();
			}
		});
		worldThread.start();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (loading) {
			return false;
		}
		// The event comes in window coordinates; the toolbar and the picking use the GL view's.
		int[] origin = new int[2];
		glView.getLocationInWindow(origin);
		event.offsetLocation(-origin[0], -origin[1]);
		// The scale detector sees every event first, so a pinch is tracked whatever tool is
		// active.
		scaleDetector.onTouchEvent(event);
		if (handleToolbarTouch(event)) {
			return true;
		}
		if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			if (undoButton.handleTouch((int) event.getX(),
					(int) event.getY())) {
				// An undo tap also ends any camera drag in progress.
				dragging = false;
				return true;
			}
		}

		switch (toolMode) {
		case 1000:
			// During a pinch the drag is cancelled, so zooming does not also rotate the view.
			if (scaleDetector.isInProgress()) {
				dragging = false;
			}
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				dragging = true;
				dragAnchor.set(event.getX(), event.getY());
			} else if (dragging) {
				// Each move rotates and pans by the change since the last event, then moves the
				// anchor to the current point.
				float dx = (event.getX() - dragAnchor.x)
						* viewScale.x;
				float dy = (event.getY() - dragAnchor.y)
						* viewScale.y;
				dragAnchor.set(event.getX(), event.getY());
				mapLock.lock();
				camera.rotate(dx, dy);
				panCamera(dx, dy);
				mapLock.unlock();
			}
			break;
		case 1001:
			// A press records its time and point; if no release comes within holdDelay,
			// onDrawFrame turns the press into a removal.
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				lastTouchTime = SystemClock.elapsedRealtime();
				touchMode = pickAndMove;
				touchPoint.x = event.getX();
				touchPoint.y = event.getY();
				holdDelay = pickAndMoveDelay;
			}
			if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
				// A release within 800 ms is a tap and places the selected tile at the press
				// point; after a hold, onDrawFrame has already removed a block and this check
				// fails, so nothing is placed.
				if (SystemClock.elapsedRealtime()
						- lastTouchTime < holdDelay) {
					touchMode = drag;
					placeAtScreen((int) touchPoint.x,
							(int) touchPoint.y);
				}
			}
			break;
		case 10006:
			// The remaining modes each act once, on press, at the touched point.
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				touchPoint.x = event.getX();
				touchPoint.y = event.getY();
				removeAtScreen((int) touchPoint.x,
						(int) touchPoint.y);
			}
			break;
		case 1004:
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				touchPoint.x = event.getX();
				touchPoint.y = event.getY();
				plantTreeAt((int) touchPoint.x,
						(int) touchPoint.y);
			}
			break;
		case 1003:
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				touchPoint.x = event.getX();
				touchPoint.y = event.getY();
				// In mode 1003 the fill happens only after a texture is chosen in the picker.
				showTexturePicker((int) touchPoint.x,
						(int) touchPoint.y);
			}
			break;
		case 1005:
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				touchPoint.x = event.getX();
				touchPoint.y = event.getY();
				pickCell((int) touchPoint.x, (int) touchPoint.y);
			}
			break;
		case 1006:
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				touchPoint.x = event.getX();
				touchPoint.y = event.getY();
				placeCreeperAt((int) touchPoint.x,
						(int) touchPoint.y);
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
