package com.game.minecraft.path;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Light;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import graphics.Renderable;
import graphics.Sprite;
import graphics.SpriteGroup;
import animation.AnimatedObject;
import animation.AnimationGroup;
import animation.AnimationListener;
import animation.ParticleSystem;
import animation.Transformable;
import animation.UpdateList;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Main activity for the game.
 */
public class SaveCreeperGameActivity extends FragmentActivity
implements GLSurfaceView.Renderer, ScaleGestureDetector.OnScaleGestureListener {
	/* Direction from camera used for 3D world interaction */ 
	private SimpleVector rayDirection = new SimpleVector(); 
	/* Temporary camera rotation used while dragging */ 
	private SimpleVector cameraDirection; 
	private SimpleVector inverseScreenSize;
	/* The vector of the current position of the camera */ 
	private SimpleVector cameraPosition = new SimpleVector();
	
	// dragging state
	private boolean dragging;
	private PointF touchOrigin;
	
	/* The gl view we are rendering in */
	private GLSurfaceView glView;
	/* The camera orbiting around the map */
	private OrbitCamera camera;
	/* The framebuffer to render into */
	private FrameBuffer frameBuffer;
	/* The 3D world */
	private World world;
	/* The background skybox */
	private com.threed.jpct.a.c background;
	/* Object responsible for generating game objects */
	private GameAssets assetFactory;
	/* Layout to hold the view and the loading layer used to cover the gl surface */
	private RelativeLayout rootLayout;
	/* Loading image that is covering the gl surface */
	private ImageView loadingImage;
	/* Handle used for the GL thread to show the loading image */
	private Handler handler;
	/* Selection tool */
	private DigitDisplay toolbox;
	/* Touch mode used to tell if we are in camera drag mode or item use mode */
	private int touchMode;
	/* The currently selected tool in the toolbox(axe/shovel) */
	private int selectedTool;
	/* Main texture atlas */
	private UvTable textureAtlas;
	/* Hold all opengl drawable objects(except the world) */
	private ArrayList<Renderable> overlays;
	/* Used to handle pinch gestures */
	private ScaleGestureDetector scaleDetector;
	/* Vector of the position of the choord that was last acted upon - used to store temp values */
	private BlockPos hitTile;
	/* Vector where we hold the position of the touch point - used to hold temp values */	
	private PointF tapPoint;
	/* Map data of the currently loaded level */
	private MapData currentLevel;
	/* Map data used for saving current unfinished level on exit */
	private MapData savedLevel;
	/* The manager that renders the terrain */
	private BlockRenderer terrain;
	/* An object that holds the creeper object and controls its movements */
	private PathWalker walker;
	/* Main screen width, used for centering and such */
	private int screenWidth;
	/* Main screen height, used for centering and such */
	private int screenHeight;
	/* Flag for movement path calculations */
	private boolean walking;
	/* Solves maze path */
	private PathFinder pathFinder;
	/* Interface element that is displayed when the level is completed */
	private LevelMenuOverlay hud;
	/* Marker shown on the destination tile */
	private AnimatedObject moveMarker;
	/* Teleport effect marking the goal tile */
	private AnimationGroup highlight;
	/* Dust particles shown where a block was removed */
	private ParticleSystem dustEmitter;
	/* Dispatcher for all game objects that need to be updated with the time */
	private UpdateList updateList;
	/* Used to play sounds */
	private SoundPlayer soundPlayer;
	/* Handles the blocks next to removed ones */
	private FluidSpreader fluidSimulator;
	/* Second handler for the blocks next to removed ones */
	private FluidSpreaderAlt fireSimulator;
	/* Stores last recalculated position */
	private BlockPos pickedTile = new BlockPos();
	private BlockPos[] tmpTiles;
	private SimpleVector tmpVector = new SimpleVector();
	/* Current state of the game */
	private int state;
	/* The layout of the tutorial dialog of the current level */
	private int pendingLayout;
	/*
	 * The layout of the next dialog to be showed
	 * if two consecutive dialogs need to be displayed */
	private int pendingTutorial;
	/* Index of the current level in the levels array */
	private int levelIndex;
	/* Time since the level started being played */
	private long elapsedTime;
	private long lastFrameTime;
	/* Effect shown when the creeper reaches the goal */
	private ExplosionEffect goalSprite;
	/*
	 * Lock used to sync buffer access between the game 
	 * and render thread */
	private ReentrantLock renderLock;
	/* Sprite used to display the end of the game */
	private SpriteGroup endingText;
	
	private SaveCreeperApp app;
	/* Counts level loads before an ad is shown */
	private int retryCount;
	private AdController adManager;
	/* Blocks that can be removed with the axe */
	private byte[] axeTargets;
	/* Blocks that can be removed with the shovel */
	private byte[] shovelTargets;
	/* Blocks that a placed block can go through */
	private byte[] fluidBlocks;
	
	private static final int STATE_STARTED = 0;
	private static final int STATE_STARTING = 1;
	private static final int STATE_READY = 2;
	private static final int STATE_CREATED = 3;
	private static final int STATE_LEVEL_END = 4;
	private static final int STATE_PAUSED = 5;
	private static final int STATE_NEXT_LEVEL = 6;
	private static final int STATE_END = 7;
	
	private static final int TOUCH_MODE_DRAG_CAM = 1000;
	private static final int TOUCH_MODE_MOVE = 1003;
	private static final int TOUCH_MODE_TAP = 1001;
	private static final int TOUCH_MODE_TOOL = 1002;

	private static final int ANIM_ID_WALK = 0;
	private static final int TOOL_SHOVEL = 10007;
	private static final int TOOL_AXE = 10006;
	private static final float RAY_STEP_FRACTION = 0.050F;

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// The camera is read by the render thread, so changes happen under renderLock.
		renderLock.lock();
		// Spreading the fingers gives factors above 1: 1.1 passes -3 to zoom, and pinching at 0.9
		// passes +3.
		float relativeScaling = detector.getScaleFactor();
		float unscaledDelta = -relativeScaling + 1;		
		camera.zoom(unscaledDelta * 30F);
		renderLock.unlock();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		
	}

	
	/*
	 * Sets the direction of the vector that holds the rotation of the camera
	 * relative to the target point, and clamps the vector so we don't go below
	 * ground level or reach the top of the map
	 */
	private void rotateCamera(float xAdd, float yAdd)
	{
		cameraDirection.set(camera.getSphere());
		// Only the sign of the drag is used. Each call moves the probe direction by 0.02 either
		// way, and a zero delta counts as negative.
		cameraDirection.x = xAdd > 0 ? cameraDirection.x + .02F : cameraDirection.x - .02F;
		cameraDirection.y = yAdd > 0 ? cameraDirection.y + .02F : cameraDirection.y - .02F;
		camera.clamp(cameraDirection);
		// cameraDirection only probes the terrain height; the camera itself is turned by
		// camera.rotate in onTouchEvent. The minimum distance keeps it 5 units above the terrain
		// in that direction.
		float terrainHeight = terrain.getHeightAt(cameraDirection);
		camera.setMinDistance(terrainHeight + 5);
	}	
	
	/*
	 * Fires a ray from the camera through the screen point and places the
	 * selected block in front of the first solid block
	 */
	private void placeBlockAt(int x, int y)
	{		
		byte[][][] map = terrain.getBlocks();
		// Ray step per probe is RAY_STEP_FRACTION (0.05) of one layer height, about 20 probes per
		// layer.
		float rayStep = terrain.getLayerHeight() * RAY_STEP_FRACTION;
		Integer tag = (Integer)toolbox.getSlotTag(toolbox.getSelectedIndex());
		if (tag == null)
			return;
		// This is reached only in TOUCH_MODE_TAP, which handleToolbarTouch sets for tags other
		// than the mode and tool codes. So the tag is a block id that fits in a byte.
		byte blockId = (byte) tag.intValue();
		int value = toolbox.getSlotValue(toolbox.getSelectedIndex());
		if (value <= 0) return;
		
		Interact2D.reproject2D3DWS(world.getCamera(), frameBuffer, x, y, rayDirection);
		rayDirection.normalize(rayDirection);
		world.getCamera().getPosition(cameraPosition);
		// n·C and |C|² depend only on the ray, so they are computed once and reused while
		// raycastTile is probed at shrinking radii.
		float nDotC = rayDirection.x * cameraPosition.x + rayDirection.y * cameraPosition.y +  rayDirection.z * cameraPosition.z;
		float Csquared = cameraPosition.x * cameraPosition.x + cameraPosition.y * cameraPosition.y + cameraPosition.z * cameraPosition.z;		
		float r = 64;	
		BlockPos cursor = walker.getCursor();
		tmpTiles[0].set(cursor); 
		tmpTiles[1].set(cursor.x,cursor.y,cursor.z + 1);
		
		if (!raycastTile(nDotC, Csquared, r, hitTile))
			return;
		
		BlockPos cand = new BlockPos();
		cand.set(hitTile);
		
		// The outermost cell hit must be empty; otherwise the tap landed on a block at the top and
		// nothing is placed.
		if (map[hitTile.x][hitTile.y][hitTile.z] != 0) 
			return;		
		
		// Walk inward, keeping cand as the last cell that is empty or in fluidBlocks. The first
		// other block stops the walk and the new block goes into cand, just in front of it. If the
		// ray leaves the sphere first, nothing is placed.
		while(true)
		{
			r = r - rayStep;
			if (!raycastTile(nDotC, Csquared, r, hitTile))
				return;				
			
			if (map[hitTile.x][hitTile.y][hitTile.z] == 0 || 
				containsByte(fluidBlocks, map[hitTile.x][hitTile.y][hitTile.z]))				
			{
				cand.set(hitTile);
				continue;
			}
		
			// we found a good position
			break;
		}		
		
		// never into the creeper's cell or the one above it
		if (cand.equals(tmpTiles[0]) || cand.equals(tmpTiles[1]))
			return;
		// place the block
		if (terrain.placeBlock(cand.x, cand.y, cand.z, blockId, false))
		{
			soundPlayer.play(4, 0);
			// The count drops only when placeBlock accepted the block.
			value--;
			
			// update toolbox item count
			int slot = toolbox.getSelectedIndex();
			if (value > 0)
			{
				toolbox.setSlotValue(slot, value);
			} else
			{
				// A null tag makes the slot read as empty: handleToolbarTouch falls back to camera
				// drag, saveToolbox skips it and addToolboxItem reuses it.
				toolbox.setSlot(slot, "ic_empty_tx", null);
				toolbox.setSlotHighlight(toolbox.getSelectedIndex(), false);
			}
		}
	}
	
	/*
	 * Fills a data structure with the ids of the blocks used for tha current level
	 * so we can save them if quit before completion
	 */
	private void saveToolbox(MapData target)
	{
		// erase map data
		target.items.clear();

		// set items
		for(int slot = 2; slot < toolbox.getSlotCount(); slot++)
		{
			// The level's items carry the item ids and counts. They are rebuilt from slots 2
			// up, skipping null tags and -1 tags (tools used up).
			Object tag = toolbox.getSlotTag(slot);
			if (tag == null)
				continue;
			Point2 savedSlot = new Point2();
			savedSlot.id = (Integer) tag;
			
			// skip empty items, saving them will increase item count
			if (savedSlot.id == -1)
				continue;
			
			// save item in level file
			savedSlot.count = toolbox.getSlotValue(slot);
			target.items.add(savedSlot);
		}
	}
	
	/*
	 * Places a visible hint signaling the starting point
	 */
	private void showHighlight(BlockPos cursor)
	{
		// loadLevel and initGame call this while already holding renderLock, which the reentrant
		// lock allows.
		renderLock.lock();
		if (highlight != null)
			highlight.clear();
		highlight = assetFactory.createTeleportEffect(cursor.x, cursor.y, cursor.z, 16F, terrain.getCellWidth(), terrain.getCellDepth(), terrain.getLayerHeight(), world);
		float yPos = terrain.getCellDepth() * cursor.y + terrain.getCellDepth() * 0.5F;
		float xPos = terrain.getCellWidth() * cursor.x  + terrain.getCellWidth() * 0.5F;
		// z + 2 puts the effect on top of the block above cursor.
		float radius = 16F + (cursor.z + 2) * terrain.getLayerHeight();	
		
	    // Spherical to Cartesian, with polar angle yPos from +y and azimuth xPos from +z toward
	    // +x. This is the inverse of raycastTile.
	    float horizontalLength = radius * (float)Math.sin(yPos);
	    float y = radius * (float)Math.cos(yPos);
	    
	    float x = horizontalLength * (float)Math.sin(xPos);
	    float z = horizontalLength * (float)Math.cos(xPos);
	    
		Object3D root = highlight.getRoot();
		root.translate(x, y, z);
		root.clearRotation();
		// yaw and roll
		root.rotateX((float)Math.PI / 2F - yPos);
		root.rotateY(xPos);
        // startPos is stored one layer above the given block, and onDrawFrame ends the level when
        // the walker cursor equals it. initGame undoes this +1 before passing a restored startPos
        // back in.
        currentLevel.startPos.set(cursor.x, cursor.y, cursor.z + 1);
        renderLock.unlock();		
	}
	
	/*
	 * Loads a level from a file or from a resource and resets the game objects
	 */
	private void loadLevel(String fileName, int resource) {
		renderLock.lock();
		// free previous level resources
		if (terrain != null)
			terrain.dispose();
		
		// display tutorial for current level
		switch(levelIndex)
		{
		// Level 0 shows two tutorials: pendingLayout when play starts, pendingTutorial on the
		// first toolbox tap.
		case 0: pendingLayout = R.layout.tutorial1;
				pendingTutorial = R.layout.tutorial2;
				break;
		case 1: pendingLayout = R.layout.tutorial2_axe_shovel;
		        pendingTutorial = -1;
				break;
		case 2: pendingLayout = R.layout.tutorial3_collectible;
				pendingTutorial = -1;
				break;
		case 21: pendingLayout = R.layout.tutorial4_fire_water;
				pendingTutorial = -1;
				break;
		default:pendingLayout = -1;
				break;
		}
		
		// load level based on resource/file parameters
		MapIO mapIO = new MapIO();
		MapData data;
		if (fileName == null)
			data = mapIO.loadFromResource(resource, this);
		else
			data = mapIO.loadFromFile(fileName, true);
		
		// create new level data
		currentLevel = data;
		// The radii 64 and 16 are the outer probe radius and the base radius that raycastTile, the
		// picking methods and the marker placement also hardcode. Change them together.
		terrain = new BlockRenderer(data.tiles, 64f, 16f, world, 6, 6, 6, textureAtlas, "brick_atlas_256", "brick_atlas_transparent_256", renderLock, assetFactory.getShader("Flat"));
		showHighlight(data.startPos);
		
		// reset walking
		walking = false;
		// The walker is null on the first load from initGame, which creates it afterwards.
		if (walker != null)
		{
			walker.stop();
			walker.setMap(terrain);
			walker.setCell(data.endPos.x, data.endPos.y, data.endPos.z);
		}
		if (pathFinder == null)
			pathFinder = new PathFinder(data.tiles);
		else
			pathFinder.setGrid(data.tiles);
		
		// reset particles
		if (dustEmitter != null)
			dustEmitter.randomize();
		// Frontiers are cleared before the new terrain is attached, so nothing queued from the old
		// level spreads into it.
		fluidSimulator.clearFrontier();
		fireSimulator.clearFrontier();
		fluidSimulator.attachWorld(terrain);
		fireSimulator.attachWorld(terrain);
		
		// write items
		refreshToolbox(data);
		
		// reset time
		elapsedTime = 0;
		// Matches slot 0, which refreshToolbox selects.
		touchMode = TOUCH_MODE_DRAG_CAM;
		renderLock.unlock();
	}
	
	private void setLoadingVisible(final boolean visible) {
		// Views may only be touched on the handler's thread, the UI thread where onCreate created
		// it. Calls from the GL and loader threads are posted instead.
		if (handler.getLooper().getThread().getId() == Thread.currentThread().getId())
		{
			if (visible)
			{
				loadingImage.setVisibility(View.VISIBLE);
				loadingImage.bringToFront();
			} else {
				loadingImage.setVisibility(View.INVISIBLE);
			}
		} else {		
			handler.post(new Runnable(){
				@Override
				public void run() {
					if (visible)
					{
						loadingImage.setVisibility(View.VISIBLE);
						loadingImage.bringToFront();
						} else
					{
						loadingImage.setVisibility(View.INVISIBLE);
					}
				}});			
		}	
	}
	
	
	/*
	 * Intersects a ray coming from the eye point with a circle 
	 * centered in the middle of the terrain (normally r = 64). 
	 * The eye point is a point on the camera radial sphere. 
	 * We first intersect the underlying circle and than cast the
	 * intersection point to the ray, to reproject it in 3D.
	 * Than we figure out which block it is in starting from the 
	 * camera radial sphere coordinates.
	 */
	private boolean raycastTile(float nDotC, float Csquared, float r, BlockPos dest) {
		// calculate intersection with the circle of radius r
		float delta = nDotC * nDotC - (Csquared - r * r);		
		// With unit direction n and camera position C, the points C + t·n lie on the sphere of
		// radius r when t = -(n·C) ± sqrt((n·C)² - (|C|² - r²)). A negative discriminant means the
		// ray misses that sphere.
		if (delta < 0) return false;
		// Takes the smaller root, which is where the ray first crosses the sphere.
		float d = -nDotC - (float)Math.sqrt(delta);
		
		
		// reproject intersection point on cameraDirection 
		tmpVector.set(rayDirection);
		tmpVector.x *= d;
		tmpVector.y *= d;
		tmpVector.z *= d;
		tmpVector.add(cameraPosition);
		
		// convert vector point to sphere coordinates
		float yCoord = (float)Math.acos(tmpVector.y / r);
		float horizDistance = (float)Math.sqrt(tmpVector.x * tmpVector.x + tmpVector.z * tmpVector.z);						
		// Azimuth from +z, mirrored into (π, 2π) when x is negative so every direction gets one
		// angle in [0, 2π). On the y axis horizDistance is 0, acos gets an infinite argument and
		// returns NaN, and the int cast below turns that into column 0.
		float xCoord = tmpVector.x < 0 ? (float)(Math.PI * 2) - (float)Math.acos(tmpVector.z / horizDistance) : (float)Math.acos(tmpVector.z / horizDistance);
		
		// convert to terrain coordinates
		int x = (int) (xCoord / terrain.getCellWidth());
		int y = Math.round((yCoord - terrain.getCellDepth() * 0.5F) / terrain.getCellDepth());
		// Shell z spans from radius 16 + z · layerHeight to 16 + (z + 1) · layerHeight. Truncation
		// toward zero keeps radii up to one layer below 16 in layer 0; only smaller radii give z <
		// 0.
		int z = (int) ((r - 16F) / terrain.getLayerHeight());
		
		// filter out of bounds positions
		if (z < 0)
		{
			return false;
		} else
		{
			if (x >= currentLevel.sizeX ||
				y >= currentLevel.sizeY)
			{
				return false;
			} else{
				// Radii beyond the top layer are clamped to the top layer rather than rejected, so
				// the first probe at radius 64 still lands in the map.
				if (z >= currentLevel.sizeZ)
					z = currentLevel.sizeZ - 1;
			}
		}
		dest.x = x; dest.y = y; dest.z = z;
		return true;
	}

	/*
	 *  Finds the solid block under a screen point
	 */
	private boolean pickTile(int x, int y, BlockPos result)
	{
		byte[][][] map = terrain.getBlocks();
		
		Interact2D.reproject2D3DWS(world.getCamera(), frameBuffer, x, y, rayDirection);
		rayDirection.normalize(rayDirection);
		world.getCamera().getPosition(cameraPosition);
		float nDotC = rayDirection.x * cameraPosition.x + rayDirection.y * cameraPosition.y +  rayDirection.z * cameraPosition.z;
		float Csquared = cameraPosition.x * cameraPosition.x + cameraPosition.y * cameraPosition.y + cameraPosition.z * cameraPosition.z;
		float r = 64;	
		
		if (!raycastTile(nDotC, Csquared, r, hitTile))
			return false;
		
		// walk the ray inwards until a solid block is hit
		float rayStep = terrain.getLayerHeight() * RAY_STEP_FRACTION;
		int lastZ;
		// r only shrinks, so the loop ends with a hit or when raycastTile rejects the radius,
		// either because the ray misses or because r has fallen a whole layer below 16.
		while(true)
		{			
			if (map[hitTile.x][hitTile.y][hitTile.z] != 0)
			{
				result.set(hitTile.x, hitTile.y, hitTile.z); 
				return true;
			}
			
			r = r - rayStep;
			lastZ = hitTile.z;
			if (!raycastTile(nDotC, Csquared, r, hitTile))
				return false;
			
			// When the radius crosses into a lower layer, the cell of the layer just left is
			// checked first at the new angle, so a solid block at that boundary is not skipped.
			if (hitTile.z < lastZ) {
				if (map[hitTile.x][hitTile.y][hitTile.z + 1] != 0){
					result.set(hitTile.x, hitTile.y, hitTile.z + 1);
					return true;
				}
			} else if (map[hitTile.x][hitTile.y][hitTile.z] != 0)
			{
				result.set(hitTile.x, hitTile.y, hitTile.z);
				return true;
			}
		}			
	}
	
	private boolean handleToolbarTouch(MotionEvent evt) {
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int slot = toolbox.selectSlotAt((int)evt.getX(), (int)evt.getY());
			if (slot > -1)
			{
				// check if we should display a tutorial
				if (pendingTutorial != -1)
				{
					TutorialDlg.newInstance(new TutorialDlg.TutorialListener(){
						@Override
						public void onOkClicked(TutorialDlg target) {
							pendingTutorial = -1;
						}}, this, pendingTutorial)
							.show(getSupportFragmentManager(), "tutorial_dlg");
				}
				
				soundPlayer.play(3, 0);				
				// A mark of 0 or more records that the gesture began on the toolbox. Its MOVE and
				// UP events are then consumed here and never reach camera or tool handling.
				toolbox.setMarkValue(1);				
				
				// detect activated item
				int itemCode;
				if (toolbox.getSlotTag(slot) == null){
					touchMode = TOUCH_MODE_DRAG_CAM;
					return true;
				}
				itemCode = (Integer)toolbox.getSlotTag(slot);
				
				// These codes must match the slot tags. 1000 and 1003 are the fixed slots from
				// initToolbox, 10006 and 10007 are TOOL_AXE and TOOL_SHOVEL, and any other tag is
				// a block id to place.
				switch(itemCode)
				{
				case TOUCH_MODE_DRAG_CAM: touchMode = TOUCH_MODE_DRAG_CAM; break;
				case TOUCH_MODE_MOVE: touchMode = TOUCH_MODE_MOVE; break;
				case TOOL_AXE:
				case TOOL_SHOVEL: selectedTool = itemCode;
					touchMode = TOUCH_MODE_TOOL; break;
				default:   touchMode = TOUCH_MODE_TAP;
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (toolbox.getMarkValue() >= 0)
				return true;
			break;
		case MotionEvent.ACTION_UP:
			if (toolbox.getMarkValue() >= 0)
			{
				toolbox.setMarkValue(-1);
				return true;
			}
			break;
		}				
		return false;
	}

	private boolean containsByte(byte[] arr, byte value) {
		for(int i = 0; i < arr.length; i++)
		{
			if (arr[i] == value)
				return true;
		}
		return false;
	}	

	private void showTutorial(int layout) {
		TutorialDlg.newInstance(new TutorialDlg.TutorialListener() {
			@Override
			public void onOkClicked(TutorialDlg target) {
			}
		} , this, layout).show(getSupportFragmentManager(), "tutorial_dlg");
	}


	private void addToolboxItem(int id, int count) {
		int emptySlot = 2;
		// The first pass stacks onto a slot that already holds the same id. Slots 0 and 1 are the
		// fixed mode slots and are never touched.
		for(int i = 2; i < toolbox.getSlotCount(); i++)
		{
			Object tag = toolbox.getSlotTag(i);
			if (tag == null)
				continue;
			if (((Integer)tag) == id){
				toolbox.setSlotValue(i, toolbox.getSlotValue(i) + count);
				return;
			}
		}
		
		// Otherwise the item goes into the first slot with a null or -1 tag. When every slot is
		// taken, the item is dropped.
		for(int i = emptySlot; i < toolbox.getSlotCount(); i++)
		{
			Object tag = toolbox.getSlotTag(i);
			if (tag != null && ((Integer)tag) != -1)
				continue;
				
			String texture = assetFactory.getTextureInfos().get(id).name;
			toolbox.setSlot(i, texture, id);
			toolbox.setSlotHighlight(i, true);
			toolbox.setSlotValue(i, count);
			break;
		}
	}

	/*
	 * Fills the toolbox with the items of the given level
	 */
	private void refreshToolbox(MapData data) {
		// toolbox is null on the first load, because loadLevel runs in initGame before
		// initToolbox, which then calls this again.
		if (toolbox == null)
			return;
		
		SparseArray<TextureInfo> textureInfos = assetFactory.getTextureInfos();		
		int activeSlot = 2;
		
		// display current items and item counts
		for(int i = 0; i < data.items.size(); i++)
		{
			Point2 cand = data.items.get(i);
			TextureInfo info = textureInfos.get(cand.id);
			toolbox.setSlot(activeSlot, info.name, cand.id);
			toolbox.setSlotHighlight(activeSlot, true);
			toolbox.setSlotValue(activeSlot, cand.count);
			activeSlot++;
		}		
		
		// hide other slots
		while(activeSlot < toolbox.getSlotCount()){
			toolbox.setSlotHighlight(activeSlot, false);
			toolbox.setSlot(activeSlot++, "ic_empty_tx", null);
		}		

		// select the first slot
		toolbox.selectSlot(0);
	}

	/*
	 * Sets up a blast particle system that is used to show some user feedback
	 * around the point that was removed(mined)
	 */
	private void positionDust(BlockPos cursor)
	{   
		float yPos = terrain.getCellDepth() * cursor.y + terrain.getCellDepth() * 0.5F;
		float xPos = terrain.getCellWidth() * cursor.x  + terrain.getCellWidth() * 0.5F;
		// Radius of the top surface of layer z: 16 + (z + 1) · layerHeight.
		float radius = 16F + (cursor.z + 1) * terrain.getLayerHeight();	
		
		float tileHeight = terrain.getCellDepth() * radius;
		float tileWidth = terrain.getCellWidth() * radius * (float)Math.sin(yPos);
		float maxRes = terrain.getCellDepth() * 16f;
		float scale = terrain.getLayerHeight() / maxRes;
		// The scale follows the larger arc of the cell: cellDepth · radius along the polar
		// direction, cellWidth · radius · sin(polar) around. Where the polar arc dominates this
		// gives layerHeight · radius / 16, e.g. layerHeight at radius 16 and twice that at 32.
		float effectScale = Math.max(tileHeight, tileWidth) * scale;
		
	    float horizontalLength = radius * (float)Math.sin(yPos);
	    float y = radius * (float)Math.cos(yPos);
	    
	    float x = horizontalLength * (float)Math.sin(xPos);
	    float z = horizontalLength * (float)Math.cos(xPos);
	    
		dustEmitter.restart();		
		dustEmitter.setPosition(x, y, z);
		dustEmitter.getSprite().setScale(effectScale);
	}
	
	/*
	 * Tells the creeper to walk to the picked tile
	 */
	private void walkCreeperTo(int x, int y)
	{
		BlockPos destination = findTileAt(x, y);		
		if (destination == null){
			walking = false;
			return;
		}
		BlockPos origin = walker.getCursor();
		
		// calculate path between origin and destination
		if (origin != null && destination != null)
		{
			 // The path target is the cell on top of the picked solid block.
			 PathNode[] route = pathFinder.findPath(origin.x, origin.y, origin.z, destination.x, destination.y, destination.z + 1);
			 if (route != null)
			 {
				 // mark destination
				renderLock.lock();
				placeMoveMarker(destination);
	
				// tell creeper to start walking
				walker.setRoute(route);
				renderLock.unlock();
				
				// play sound
				soundPlayer.play(3, 0);
			 } else {
				// signal incorrect destination
				soundPlayer.play(5, 0);
			 }
			// Cleared on every path so startWalk accepts the next tap.
			walking = false;
		}		
	}
	
	/*
	 * Puts the move marker in the requested position
	 */
	private void placeMoveMarker(BlockPos pos)
	{
		float yPos = terrain.getCellDepth() * pos.y + terrain.getCellDepth() * 0.5F;
		float xPos = terrain.getCellWidth() * pos.x  + terrain.getCellWidth() * 0.5F;
		float radius = 16F + (pos.z + 1) * terrain.getLayerHeight();	
		
		float tileHeight = terrain.getCellDepth() * radius;
		float tileWidth = terrain.getCellWidth() * radius * (float)Math.sin(yPos);
		float maxRes = terrain.getCellDepth() * 16f;
		float scale = terrain.getLayerHeight() / maxRes;
		float effectScale = Math.max(tileHeight, tileWidth) * scale;
		
	    float horizontalLength = radius * (float)Math.sin(yPos);
	    float y = radius * (float)Math.cos(yPos);
	    
	    float x = horizontalLength * (float)Math.sin(xPos);
	    float z = horizontalLength * (float)Math.cos(xPos);
	    
		Object3D model = moveMarker.getObject();
		// The marker object is reused for every walk, so its old translation and rotation are
		// cleared first.
		model.clearTranslation();
		model.translate(x, y, z);
		model.clearRotation();
		model.setScale(effectScale);
		model.rotateX((float)Math.PI / 2F - yPos);
		model.rotateY(xPos);
		moveMarker.setVisible(true);
		moveMarker.play(ANIM_ID_WALK, false);
	}
	
	private BlockPos findTileAt(int x, int y)
	{
		byte[][][] map = terrain.getBlocks();
		Interact2D.reproject2D3DWS(world.getCamera(), frameBuffer, x, y, rayDirection);
		rayDirection.normalize(rayDirection);
		world.getCamera().getPosition(cameraPosition);
		float nDotC = rayDirection.x * cameraPosition.x + rayDirection.y * cameraPosition.y +  rayDirection.z * cameraPosition.z;
		float Csquared = cameraPosition.x * cameraPosition.x + cameraPosition.y * cameraPosition.y + cameraPosition.z * cameraPosition.z;
		float r = 64;		

		if (!raycastTile(nDotC, Csquared, r, hitTile))
			return null;
		
		int lastZ;
		while(true)
		{
			if (map[hitTile.x][hitTile.y][hitTile.z] != 0){
				return new BlockPos(hitTile.x, hitTile.y, hitTile.z);
			}
			
			r = r - terrain.getLayerHeight() * RAY_STEP_FRACTION;
			lastZ = hitTile.z;
			if (!raycastTile(nDotC, Csquared, r, hitTile))
				return null;            
			
			if (hitTile.z < lastZ) {                
				if (map[hitTile.x][hitTile.y][hitTile.z + 1] != 0){
					return new BlockPos(hitTile.x, hitTile.y, hitTile.z + 1);
				}				
			} else if (map[hitTile.x][hitTile.y][hitTile.z] != 0)
			{
				return new BlockPos(hitTile.x, hitTile.y, hitTile.z);
			}
		}			
	}

	private void positionGoal(BlockPos cursor) {
		float yPos = terrain.getCellDepth() * cursor.y + terrain.getCellDepth() * 0.5F;
		float xPos = terrain.getCellWidth() * cursor.x  + terrain.getCellWidth() * 0.5F;
		float radius = 16F + (cursor.z + 1) * terrain.getLayerHeight();	
		
		float tileHeight = terrain.getCellDepth() * radius;
		float tileWidth = terrain.getCellWidth() * radius * (float)Math.sin(yPos);
		float maxRes = terrain.getCellDepth() * 16f;
		float scale = terrain.getLayerHeight() / maxRes;
		float effectScale = Math.max(tileHeight, tileWidth) * scale;
		
	    float horizontalLength = radius * (float)Math.sin(yPos);
	    float y = radius * (float)Math.cos(yPos);
	    
	    float x = horizontalLength * (float)Math.sin(xPos);
	    float z = horizontalLength * (float)Math.cos(xPos);
	    
	    goalSprite.resetTime();
	    goalSprite.setVisible(true);
	    goalSprite.setEnabled(true);
	    goalSprite.setPosition(x, y, z);
	    goalSprite.setScale(effectScale, effectScale, effectScale);
	}

	/**
	 * synchronized makes the check-and-set of walking atomic across calls. The path search runs on
	 * its own thread so the touch handler does not wait for it.
	 */
	private synchronized void startWalk(int x, int y) {
		if (walking)
			return;
	    walking = true;
	    final int tileX = x; final int tileY = y;
	    Thread walkThread = new Thread(new Runnable(){
			@Override
			public void run() {
				walkCreeperTo(tileX, tileY);
			}
	    });
	    walkThread.start();   
	}

	/*
	 * Called by the hud built after the level is completed. Use this to retry,
	 * go to the next level or quit.
	 */
	private void handleEndTap(int x, int y) {
		if (hud == null)
			return;
		
		int clickedElement = hud.buttonAt(x, y);
		switch (clickedElement) {
		case 4: {
			// retry the current level
			retryCount++;
            setLoadingVisible(true);
            unloadLevel();
            if (retryCount < 1)
                startLevelThread();
            else
            {
                retryCount = 0;
                // STATE_NEXT_LEVEL halts onDrawFrame and makes onPause store levelIndex instead of
                // writing a save file.
                state = STATE_NEXT_LEVEL;
                setLoadingVisible(true);
                checkAdsThenNext();
            }
            break;
		}
		case 6: {
            // go to the next level
            levelIndex++;
            retryCount++;
            unloadLevel();
            // After the last level the ending is shown and no level is loaded.
            if (levelIndex >= Constants.levels.length){
                // all levels completed, display ending
                showEnding();
                break;
            }
            if (retryCount < 1)
                startLevelThread();
            else
            {
                retryCount = 0;
                state = STATE_NEXT_LEVEL;
                setLoadingVisible(true);
                checkAdsThenNext();
            }
            break;
		}
		case 5: {
            // finish the game and exit
			app.setAdBlocked(true);
            finish();
            break;
		}
		}     		
	}

	/*
	 * Handles tile editing(removal), destroys a tile and decreases the count of
	 * the selected tool respectively.
	 */
	private void useToolOnBlock(int x, int y) {
		if (!pickTile(x, y, pickedTile))
			return;
		
		int value = toolbox.getSlotValue(toolbox.getSelectedIndex());
		if (value <= 0) return;
		
		// The lock covers reading and changing the block array, since the render thread refreshes
		// the terrain under it.
		renderLock.lock();
		byte[][][] map = terrain.getBlocks();
		byte blockType = map[pickedTile.x][pickedTile.y][pickedTile.z];	
		
		boolean validItem = false;
		if (selectedTool == TOOL_AXE)
			validItem = containsByte(axeTargets, blockType);
		else
			validItem = containsByte(shovelTargets, blockType);
		
		BlockPos cursor = walker.getCursor();
		
		// The block directly under the walker cursor (cursor.z - 1) is never removed.
		if (pickedTile.x != cursor.x ||
			pickedTile.y != cursor.y || 
			pickedTile.z != cursor.z - 1)
		{
			if (!validItem) {
				// block can't be removed with this tool
				soundPlayer.play(2, 0);
			} else {    			
				// Removing block 12 raises collectedCount, which showResults reports as treasures
				// found out of collectibleCount.
				if (blockType == 12)
					currentLevel.collectedCount++;
				
				// clean position from map
				terrain.removeBlock(pickedTile.x, pickedTile.y, pickedTile.z);
				
				// let the simulators react to the removed block
	    		fluidSimulator.collectAdjacent(pickedTile.x, pickedTile.y, pickedTile.z);	
	    		// The simulators are told after removal so they see the new hole.
	    		fireSimulator.collectAdjacent(pickedTile.x, pickedTile.y, pickedTile.z);	
				
				// update slot value
				value--;						
				toolbox.setSlotValue(toolbox.getSelectedIndex(), value);
				if (value <= 0)
				{
					// A used-up tool slot gets tag -1, not null. It still counts as empty for
					// saveToolbox and addToolboxItem. Selecting it enters TOUCH_MODE_TAP, where
					// placeBlockAt stops on the zero count.
					toolbox.setSlot(toolbox.getSelectedIndex(), "ic_empty_tx", -1);
					toolbox.setSlotHighlight(toolbox.getSelectedIndex(), false);
				}
				
				// removing this block gives an extra item
				if (blockType == 13){
					addToolboxItem(8, 1);
				}
				
				// create dust effect
				positionDust(pickedTile);
				
				// play sound effects
	    		if (blockType == (byte) 0x83){
	    			// Taken when blockType is (byte) 0x83, i.e. -125, which appears in both target
	    			// lists.
	    			soundPlayer.play(1, 0);
	    		} else if (blockType != 12){
	    			soundPlayer.play(0, 0);
	    		} else 
	    		{
	    			soundPlayer.play(7, 0);
	    		}
			}
		}        						
		renderLock.unlock();    		
	}

	/**
	 * Sets up the advertising module.
	 */
	private void initAds() {
		adManager = new AdController(this, 
				null, 
				"YOUR_ADMOB_APP_ID", 
				"YOUR_AD_UNIT_ID", 
				app, "YOUR_TEST_DEVICE_ID");
	}

	/**
	 * Initialize the large loading image, that is displayed until
	 * the world is loaded.
	 */
	private void initLoadingImage() {
		loadingImage = new ImageView(this);
		rootLayout.addView(loadingImage, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		loadingImage.setImageResource(R.drawable.loading_scrn);
		loadingImage.setScaleType(ImageView.ScaleType.CENTER_CROP);		
	}

	/**
	 * Loads the 3D scene
	 */
	private void initGame() {
		renderLock.lock();
		
		world = new World();
		// A new surface rebuilds the scene, so the old toolbox, hud and effects are dropped.
		overlays.clear();
		updateList.clear();
		// create the camera orbiting around the map
		camera = new OrbitCamera(0, (float)Math.PI, 104f, 16f, 160f);
		world.setCameraTo(camera);
		
		// Set ambient light
		world.setAmbientLight(180, 180, 180);
		
		// add a light
		Light sun = new Light(world);
		sun.setPosition(new SimpleVector(0,-12,6));
		sun.setIntensity(255f, 255f, 255f);	
		assetFactory = new GameAssets(this);
		background = assetFactory.loadSkybox(270F);
		
		// Runs on the loader thread with renderLock held. loadLevel and showHighlight lock again,
		// which the reentrant lock allows.
		if (savedLevel == null)
	    {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				String levelName = settings.getString(getString(R.string.SELECTED_LEVEL_PREF), "");
			try 
			{
				// The preference is a level index when numeric. A non-numeric value or an
				// out-of-range index lands in the catch and is used as a file name instead.
				levelIndex = Integer.parseInt(levelName);
				loadLevel(null, Constants.levels[levelIndex]);
			} catch (Exception any)
			{
				loadLevel(levelName, 0);
			}
	    } else
	    {
	    	// load from saved state
	    	if (terrain != null)
	    		terrain.dispose();
	    	terrain = new BlockRenderer(savedLevel.tiles, 64f, 16f, world, 6, 6, 6, textureAtlas, "brick_atlas_256", "brick_atlas_transparent_256", renderLock, assetFactory.getShader("Flat"));
			currentLevel = savedLevel;
			BlockPos startPos = currentLevel.startPos;
			// The saved startPos already carries the +1 that showHighlight adds. Subtracting it
			// keeps the restored goal from moving one layer up.
			startPos.z -= 1;
			showHighlight(startPos);
			pathFinder = new PathFinder(savedLevel.tiles);
			savedLevel = null;
	    }
		
		initToolbox();
		refreshToolbox(currentLevel);
		// The walker is created only here. loadLevel's walker null check covers the first load
		// above.
		AnimationGroup rig = assetFactory.createCreeperRig(world);
		walker = new PathWalker(rig, terrain);
		// endPos is where the walker starts. onPause writes the walker cursor into it, so a
		// restored game resumes there.
		walker.setCell(currentLevel.endPos.x, currentLevel.endPos.y, currentLevel.endPos.z);
		fluidSimulator.attachWorld(terrain);
		fireSimulator.attachWorld(terrain);
		
		// create visual effects
		moveMarker = assetFactory.createMoveMarker();
		moveMarker.addToWorld(world);
		updateList.add(moveMarker);
		moveMarker.setListener(new AnimationListener() {
			@Override
			public void onFinished(Transformable target) {
				target.setVisible(false);
			}
		});
		
		dustEmitter = assetFactory.createDustEmitter();
		dustEmitter.setSpeedRange(1.7e-4F, 7e-4F);
		dustEmitter.randomize();
		dustEmitter.addToWorld(world);
		updateList.add(dustEmitter);
		
		goalSprite = assetFactory.createParticleSystem();
		goalSprite.setEnabled(false);
		goalSprite.addToWorld(world);
		goalSprite.setListener(new AnimationListener() {
			@Override
			public void onFinished(Transformable target) {
				goalSprite.setVisible(false);
				goalSprite.setEnabled(false);
				// After the goal effect, the creeper model is shrunk to near zero rather than
				// removed.
				walker.getModel().setScale(0.01F);
			}			
		});
		updateList.add(goalSprite);
		
		
		loadSounds();
		state = STATE_STARTING;
		renderLock.unlock();
	}


	/**
	 * Creates the bottom toolbox and selection tools
	 */
	private void initToolbox() {				
		// initialize toolbox
		int toolSize = (int) getResources().getDimension(R.dimen.toolbox_size);
		// Six slots centred at the bottom: on a 1080 px screen with 120 px slots they start at x =
		// 180.
		int toolX = (screenWidth - toolSize * 6) / 2;
		toolbox = new DigitDisplay(6, toolX, screenHeight - toolSize, toolSize, toolSize, 16, 16, "ic_focus_tx", "ic_empty_tx");
		toolbox.setSlot(0, "ic_move_tx", TOUCH_MODE_DRAG_CAM); // dragging
		toolbox.setSlot(1, "ic_creeper_tx", TOUCH_MODE_MOVE);	// movement		
		overlays.add(toolbox);
	}

	/*
	 * Displays the time taken to complete the level and the number of treasures found
	 * and saves the score of the level.
	 */
	private void showResults() {		
		String collectibles = String.format(getString(R.string.treasures_string), currentLevel.collectedCount, currentLevel.collectibleCount);
		// elapsedTime is in ms: 125000 gives 2 minutes and 5 seconds, saved as 02:05.
		String time = String.format(getString(R.string.level_time_string), elapsedTime / 60000, (elapsedTime % 60000) / 1000);
		
		renderLock.lock();
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/minecraftia.ttf");
		hud = new LevelMenuOverlay(screenWidth, screenHeight, collectibles, time, font, this);
		for (Sprite target : hud.getButtons())
		{
			overlays.add(target);
		}
		hud.addToScene(updateList);
		renderLock.unlock();
		
		ProgressStore prefs = new ProgressStore(this, getString(R.string.LEVEL_SCORE_PREF_NAME));
		String timeFormatted = String.format("%02d:%02d", elapsedTime / 60000, (elapsedTime % 60000) / 1000);
		String scoreFormatted = String.format("%d/%d", currentLevel.collectedCount, currentLevel.collectibleCount);		
		prefs.saveTimes(levelIndex, timeFormatted, scoreFormatted);
		
		// The unlock count reaches the next level: finishing level index 3 makes at least 5 levels
		// (indices 0 to 4) available.
		if (prefs.getUnlockedLevels() < levelIndex + 2)
			prefs.setUnlockedLevels(levelIndex + 2);
	}

	/**
	 * Recreates the GL frame buffer and starts loading the game.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// A second call while loading is ignored, so initGame is not started twice. Once state has
		// moved past READY, a new surface rebuilds the whole world.
		if (state == STATE_READY)
			return;
		
		state = STATE_READY;
		Config.useVBO = false;
		Texture.defaultToMipmapping(false);
		Config.glTransparencyMul = 0.0039F;
		
		if (frameBuffer != null) {
            frameBuffer.dispose();
		}
		
		// Turns drag distances into fractions of the screen: 100 px on a 1000 px wide screen gives
		// 0.1.
		inverseScreenSize.x = 1f / width;
		inverseScreenSize.y = 1f / height;
		
		frameBuffer = new FrameBuffer(width, height); 
		screenWidth = width;
		screenHeight = height;
	
		renderLock.lock();
		TextureManager.getInstance().flush();
		// Reset so the first frame's delta does not include the loading time.
		lastFrameTime = SystemClock.elapsedRealtime();		
		renderLock.unlock();
		
		// load the game
		Thread initWorld = new Thread(new Runnable(){
			@Override
			public void run() {
				initGame();			
			}
		});
		initWorld.start();		
	}

	/**
	 * Handles one frame of rendering.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		
		if (state == STATE_READY || 
			state == STATE_PAUSED || 
			state == STATE_NEXT_LEVEL){
			// Time spent here is not played, so the first played frame does not count it.
			lastFrameTime = SystemClock.elapsedRealtime();
			return;
		}
		
		if (state == STATE_STARTING)
		{
			// The first frame after loading only clears the screen and switches to STARTED.
			showLevelStart();
			return;
		}
		
		renderLock.lock();
		long crtTime = SystemClock.elapsedRealtime(); 
		long timeDelta = crtTime - lastFrameTime;
		lastFrameTime = crtTime;
		updateList.tickAll((int)timeDelta);
		
		// Terrain, walker, simulators and the clock advance only while playing. After the level
		// ends, only the animations in updateList keep ticking.
		if (state == STATE_STARTED){
			terrain.refresh();
			walker.update(timeDelta);	
			fluidSimulator.tick(timeDelta);
			fireSimulator.tick(timeDelta);			
			elapsedTime += timeDelta;

			BlockPos cell = walker.getCursor();

			// Reaching startPos ends the level, and the LEVEL_END state makes this run once.
			// Results appear 3.3 s later on the UI thread, and this frame is not drawn.
			if (cell.equals(currentLevel.startPos) && state != STATE_LEVEL_END){
				state = STATE_LEVEL_END;
				soundPlayer.play(6, 0);
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						showResults();
					}					
				}, 3300);
				
				positionGoal(cell);				
				renderLock.unlock();
				return;
			}
		}
		
		// draw background to screen
		frameBuffer.clear();
		background.a(world, frameBuffer);
		
		world.renderScene(frameBuffer);
		world.draw(frameBuffer);			
		
		// draw interface and gl objects
		for (Renderable cand : overlays){
			if (cand.isVisible()){
				cand.draw(frameBuffer);
			}
		}
		
		frameBuffer.display();
		renderLock.unlock();
	}

	/*
	 * Clears the screen, starts the level and hides the loading image
	 */
	private void showLevelStart() {
		renderLock.lock();
		frameBuffer.clear();
		frameBuffer.display();
		renderLock.unlock();
		
		// Play starts at once beneath the loading image. The delayed task hides the image and
		// shows the tutorial on the UI thread one second later.
		state = STATE_STARTED;
		Runnable levelReadyRunnable = new Runnable(){
			@Override
			public void run() {
                app.setAdBlocked(false);
		        adManager.load();
				setLoadingVisible(false);
				
				if (pendingLayout != -1)
					showTutorial(pendingLayout);
			}
		};		
		handler.postDelayed(levelReadyRunnable, 1000);
	}

	/*
	 * Called once when the GLSurface gets created.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	/*
	 * Shows the ending texts after the last level was completed.
	 */
	private void showEnding() {
		renderLock.lock();
		state = STATE_END;		
		// Text sizes scale with width from a 480 px base. At 720 px the titles get 45 and the rest
		// (int)(0.7 · 45) = 31.
		float ratio = screenWidth / 480F;
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/minecraftia.ttf");
		float bigSize = ratio * 30F;
		int smallFont = (int)(0.7F * bigSize);
		endingText = new SpriteGroup(screenWidth, screenHeight, renderLock, updateList, font, world);
	    endingText.setFrameDelay(6000);
	    endingText.addFrame();
		int bigFont = (int) bigSize;
		endingText.addText("CONGRATULATIONS !!!", 0, bigFont);
		endingText.addText("You have completed", 0, bigFont);
		endingText.addText("the last level of", 0, bigFont);
        endingText.addText("CRAFT THE PATH", 0, bigFont);
	    endingText.addFrame();
	    endingText.addText("Thank You", 1, smallFont);
	    endingText.addText("for playing this game", 1, smallFont);  
	    endingText.addFrame();
	    endingText.addText("Look out for", 2, smallFont);
	    endingText.addText("updates with new levels", 2, smallFont);
	    endingText.layoutAll();
	    overlays.add(endingText);
	    renderLock.unlock();
	    endingText.show();
	}

	/*
	 * Loads the sound effects
	 */
	private void loadSounds() {
		// The play() ids used elsewhere refer to these slots: 2 wrong tool, 3 selection and
		// accepted walk, 4 block placed, 5 no path, 6 goal reached, 7 block 12 removed. Keep them
		// in sync.
		soundPlayer = new SoundPlayer(2, this);
		soundPlayer.load(0, R.raw.dig_block_sfx2);
		soundPlayer.load(1, R.raw.glass_sfx);
		soundPlayer.load(2, R.raw.indestructible_sfx);
		soundPlayer.load(3, R.raw.item_switch_sfx);
		soundPlayer.load(4, R.raw.put_block_sfx);
		soundPlayer.load(5, R.raw.wrong_way_sfx);
		soundPlayer.load(6, R.raw.teleport_sfx);
		soundPlayer.load(7, R.raw.found_gold_sfx);
	}

	/*
	 * Starts a new thread to load the level data(the loading screen is displayed in the meantime)
	 */
	private void startLevelThread() {
        setLoadingVisible(true);
        Thread levelThread = new Thread(new Runnable(){
			@Override
		public void run() {
                loadLevel(null, Constants.levels[levelIndex]);
                // Set only after loadLevel returns, so the next frame runs showLevelStart for the
                // new level.
                state = STATE_STARTING;
            }
        });
        levelThread.start();
    }

	/*
     * Removes the level end hud from the scene so it doesn't get rendered
     * when showing the next screen.
     */
	private void unloadLevel() {
        // Requires the hud set by showResults; handleEndTap checks this before calling.
        renderLock.lock();
        hud.removeFromScene(updateList);
        for (Sprite target : hud.getButtons())
        {
            overlays.remove(target);
        }
        hud.releaseTextures();
        hud = null;
        renderLock.unlock();
    }

	/*
     * Called when the state of the game needs to be restored, after leaving the application for
     * example.
     */
	private void loadSavedGame() {
        try 
        {
            MapIO io = new MapIO();
            try (InputStream saveStream = openFileInput("gameState.map")) {
                savedLevel = io.readMap(saveStream, false);
            }
            touchMode = TOUCH_MODE_DRAG_CAM;
        } catch (Exception exc){
            // Any failure, including a missing save file, leaves savedLevel null, so initGame
            // loads from the level preference.
            savedLevel = null;
        }		
	}

	/*
     * Decides if the next level should be loaded immediately or an ad should be diplayed
     */
	private void checkAdsThenNext() {
        app.setAdBlocked(true);
        // Without a loaded ad, the next level starts right away.
        if (adManager.isLoaded()){
            adManager.show();
        } else {
            startLevelThread();
        }
    }

	/*
     * Called when the back button was pressed while the game was active. We 
     * can quit, restart or resume the level
     */
	@Override
	public void onBackPressed() {
        if (state != STATE_STARTED)
            return;
        
        // PAUSED stops onDrawFrame, and only action 0 sets play running again.
        state = STATE_PAUSED;        
        PauseDlg.newInstance(this, new PauseDlg.OnPauseActionListener(){
			@Override
                public void onAction(int action) {
                    switch(action)
                    {
                        case 0:
                            // we're resuming
                            state = STATE_STARTED;
                            break;
                        case 1:
                                app.setAdBlocked(true);
				finish();
				break;
			case 2:
                            retryCount++;
                            setLoadingVisible(true);
                            if (retryCount < 1)
                                startLevelThread();
                            else
                            {
                                retryCount = 0;
                                state = STATE_NEXT_LEVEL;
                                setLoadingVisible(true);
                                checkAdsThenNext();
                            }
                            break;
                    }
                }
            }).show(getSupportFragmentManager(), "pause_dlg");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated activity restores the save file; a fresh start uses the level
		// preference.
		if (savedInstanceState!=null)
			loadSavedGame();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		app = (SaveCreeperApp)getApplication();
		renderLock = app.lock;
		// The lock comes from the application object, so it is shared with anything else using
		// app.lock.
		renderLock.lock();
		handler = new Handler();		
		glView = new GLSurfaceView(this);
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(this);
		touchOrigin = new PointF();
		inverseScreenSize = new SimpleVector();
		scaleDetector = new ScaleGestureDetector(this, this);
		hitTile = new BlockPos();
		tapPoint = new PointF();
		overlays = new ArrayList<Renderable>();
		cameraDirection = new SimpleVector();
		touchMode = TOUCH_MODE_DRAG_CAM;
		textureAtlas = new UvTable(16, 256, 6, 27);
		updateList = new UpdateList();
		// Negative entries are block ids above 127 held as signed bytes, e.g. -125 is (byte) 0x83.
		axeTargets = new byte[] { 4, 6, 7, 8, 12, 13, 14, 15, 18, 19, -126, -125 };
		shovelTargets = new byte[] { 1, 2, 11, 22, -126, -125 };
		fluidBlocks = new byte[] { -127, 26 };
	
		tmpTiles = new BlockPos[2];
		tmpTiles[0] = new BlockPos();
		tmpTiles[1] = new BlockPos();
		fluidSimulator = new FluidSpreader();
		fireSimulator = new FluidSpreaderAlt();
		pendingLayout = -1;
		pendingTutorial = -1;
		levelIndex = 0;		
		rootLayout = new RelativeLayout(this);
		rootLayout.addView(glView);
		initLoadingImage();
			
		initAds();
		setContentView(rootLayout);		
		
		setLoadingVisible(true);   
		// Any state other than READY lets the first onSurfaceChanged past its guard.
		state = STATE_CREATED;
		renderLock.unlock();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();				        
        // save last state
		if (state == STATE_NEXT_LEVEL)
		{
			// While changing level, only levelIndex is saved, to the preference that initGame
			// reads.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putString(getString(R.string.SELECTED_LEVEL_PREF), Integer.toString(levelIndex));
			editor.commit();
		} else if (state != STATE_READY && currentLevel != null)
		{
			MapIO io = new MapIO();
			try 
			{
				// The current level is overwritten in place: its items become the remaining
				// items and endPos the walker cursor. Write errors are ignored.
				FileOutputStream saveStream = openFileOutput("gameState.map", Context.MODE_PRIVATE);

				// save items
				saveToolbox(currentLevel);
				
				// save creeper position
				currentLevel.endPos.set(walker.getCursor());
				io.writeMap(currentLevel, saveStream);
				saveStream.close();
			} catch (Exception exc){
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A pending level change discards restored state, so initGame loads levelIndex from the
		// preference.
		if (state == STATE_NEXT_LEVEL)
			savedLevel = null;
		else
			loadSavedGame();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		setLoadingVisible(true);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Sounds are reloaded only by initGame, which runs after the next surface change.
		if (soundPlayer != null)
		{
			soundPlayer.release();
			soundPlayer = null;
		}
	}

	/**
	 * Implements dragging and block use gestures
	 * 
	 * Decides what kind of action should be taken based on the selected item.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (state == STATE_END && evt.getAction() == MotionEvent.ACTION_DOWN)
		{
			finish();
		}
		
		// end of level touch
		if (state == STATE_LEVEL_END && evt.getAction() == MotionEvent.ACTION_DOWN)
		{
            handleEndTap((int)evt.getX(), (int)evt.getY());
        }
                
		// check if we can really receive touch events
		if (state != STATE_STARTED)
			return false;
		
		// check for scale gesture first
		scaleDetector.onTouchEvent(evt);
		
		// handle toolbox touch
		if (handleToolbarTouch(evt))
			return true;
		
		switch (touchMode) {
		case TOUCH_MODE_DRAG_CAM:
			// Once a pinch is in progress, dragging stays off until the next finger down.
			if (scaleDetector.isInProgress())
				dragging = false;			
			
			if (evt.getAction() == MotionEvent.ACTION_DOWN){
				dragging = true;
				touchOrigin.set(evt.getX(), evt.getY());
				break;
			}
			
			if (dragging){
				float xDiff = (evt.getX() - touchOrigin.x) * inverseScreenSize.x;
				float yDiff = (evt.getY() - touchOrigin.y) * inverseScreenSize.y;
				
				touchOrigin.set(evt.getX(), evt.getY());
				renderLock.lock();
				camera.rotate(xDiff, yDiff);	
				rotateCamera(xDiff, yDiff);
				renderLock.unlock();
			}
			break;
		case TOUCH_MODE_TAP:
			if (evt.getAction() == MotionEvent.ACTION_DOWN)
			{
				tapPoint.x = evt.getX();
				tapPoint.y = evt.getY();
			}        				
			
			// The block is placed on release, at the spot where the finger went down.
			if (evt.getAction() == MotionEvent.ACTION_UP){
				placeBlockAt((int) tapPoint.x, (int)tapPoint.y);
			}
			
			break;
		case TOUCH_MODE_MOVE:
			if (evt.getAction() == MotionEvent.ACTION_DOWN){
            	startWalk((int) evt.getX(), (int)evt.getY());
            }
			break;
		case TOUCH_MODE_TOOL:
			if (evt.getAction() == MotionEvent.ACTION_DOWN)
			{
				tapPoint.x = evt.getX();
				tapPoint.y = evt.getY();
				useToolOnBlock((int)tapPoint.x, (int)tapPoint.y);
			}
			break;
		}				
		return super.onTouchEvent(evt);
	}
}
