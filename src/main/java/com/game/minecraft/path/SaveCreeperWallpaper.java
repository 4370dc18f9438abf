/*
 * Runs a live wallpaper that draws a block map with jPCT on a GL render thread and turns drags
 * into camera orbits. onSurfaceChanged creates the frame buffer and calls reinitialize, which
 * rebuilds textures, shader, map, light and skybox under the shared renderLock. The same rebuild
 * runs on a new thread after a draw-time NullPointerException, after a "SET" preference change, or
 * when the wallpaper becomes visible with dirty set. While a rebuild is pending, the
 * reinitializing flag makes frames and touches return early. Touch state 1 follows the finger, and
 * state 2 animates the angles back to zero after release.
 */
package com.game.minecraft.path;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.threed.jpct.Camera;
import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.Light;
import com.threed.jpct.Loader;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SaveCreeperWallpaper extends GLWallpaperService {
    public SaveCreeperWallpaper() {
    }

    /**
     * Each call returns a new engine with its own world, frame buffer and touch state. All engines
     * share the application's renderLock.
     */
    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * Serves as both the GL engine and its own renderer through setRenderer(this), and also
     * listens to the signaling preferences. Touch and preference callbacks arrive outside the
     * render thread, which is why the shared fields are read and written under renderLock.
     */
    public class WallpaperEngine extends GLWallpaperService.GLEngine implements GLWallpaperService.Renderer, SharedPreferences.OnSharedPreferenceChangeListener {
        private World world;
        private FrameBuffer frameBuffer;


        private int screenHeight;
        private int screenWidth;

        // Touch values
        private int touchState; //0 - none, 1 - touch, 2 - fling initiated
        private PointF touchPoint;
        private PointF touchDownPoint;
        private PointF angles; //camera angle
        /**
         * Radians per pixel: 2.1991148 divided by the screen width and by the screen height, set
         * in onSurfaceChanged.
         */
        private PointF scaleFactor;
        /**
         * Set on release to the release angles scaled to unit length, so it holds a direction
         * only. spinCamera multiplies it by 0.0006 per millisecond.
         */
        private PointF flingVelocity;
        /**
         * Camera distance from the origin, set once per scene in setupScene from the screen aspect
         * ratio.
         */
        private float zoomDistance;
        /**
         * Angles from the previous spin frame. spinCamera compares magnitudes against them to
         * detect when an angle crosses zero.
         */
        private PointF lastAngles;
        private boolean xStopped;
        private boolean yStopped;

        /**
         * Returns null when the asset is missing or cannot be decoded. The stream is closed
         * whenever it was opened.
         */
        private Bitmap loadBitmap(String fileName) {
            Bitmap bitmap = null;
            InputStream istr = null;

            try {
                istr = getAssets().open(fileName);
                bitmap = BitmapFactory.decodeStream(istr);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (istr != null) {
                    try {
                        istr.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return bitmap;
        }


        /**
         * Reads both raw resources fully as text before building the shader. The streams are
         * closed afterwards, and a failure to close is ignored.
         */
        private GLSLShader loadShader(int vertexRes, int fragmentRes) { //load shader from resource
            InputStream vs = getApplicationContext().getResources().openRawResource(vertexRes);
            String vsSource = Loader.loadTextFile(vs);

            InputStream fs = getApplicationContext().getResources().openRawResource(fragmentRes);
            String fsSource = Loader.loadTextFile(fs);

            GLSLShader shad = new GLSLShader(vsSource, fsSource);
            try {
                vs.close();
                fs.close();
            } catch (Exception ex) {
            }

            return shad;
        }

        /**
         * Moves each angle toward zero by its share of the unit flingVelocity, times 0.0006 rad
         * per ms. Example: a release at angles (0.3, 0.4) gives velocity (0.6, 0.8). A 16 ms frame
         * then subtracts 0.00576 from x and 0.00768 from y, so both axes reach zero after about 52
         * frames.
         */
        private void spinCamera(long delta) {
            //Fling: keep rotating in the release direction
            float xRot = flingVelocity.x * 0.0006f;
            float deltaX = xRot * delta; //angle

            float yRot = flingVelocity.y * 0.0006f;
            float deltaY = yRot * delta; //angle

            if (!xStopped) {
                angles.x -= deltaX;
                // The magnitude grows only once the angle has crossed zero, so that frame marks
                // the axis as done; an axis released at zero does not move and is done at once.
                if (Math.abs(lastAngles.x) <= Math.abs(angles.x)) {
                    xStopped = true;
                }
            }

            if (!yStopped) {
                angles.y -= deltaY;
                if (Math.abs(lastAngles.y) <= Math.abs(angles.y)) {
                    yStopped = true;
                }

            }

            if (xStopped && yStopped) {
                // Snapping to zero drops the overshoot of the final step before the spin ends.
                angles.x = 0;
                angles.y = 0;

                touchState = 0; //stop updating camera posoiton
            }

            lastAngles.x = angles.x;
            lastAngles.y = angles.y;


            // angles.y is the elevation above the horizontal plane and angles.x the turn around
            // the vertical axis, both at distance zoomDistance from the origin.
            float radius = zoomDistance * (float) Math.cos(angles.y);
            float y = zoomDistance * (float) Math.sin(angles.y);
            float x = (float) Math.sin(angles.x) * radius;
            float z = radius * (float) Math.cos(angles.x);

            Camera cam = world.getCamera();
            cam.setPosition(x, y, z);
            cam.lookAt(SimpleVector.ORIGIN);
        }


        private BlockRenderer blockRenderer;

        /**
         * Taken from the application object, so every engine and any other holder of that object
         * share one lock guarding world, camera and touch fields.
         */
        private ReentrantLock renderLock;
        private GLSLShader shader;

        private com.threed.jpct.a.c skybox;

        /**
         * Loads the saved map from the app's private file "wallpaper.map", falling back to the
         * bundled title map on any exception, including a missing file or a parse error. It then
         * builds the renderer, places the camera, and adds one light and the skybox. The texture
         * names used here must match the keys that loadTextures registers.
         */
        private void setupScene() {
            MapData mapData = null;
            MapIO mapIO = new MapIO();
            try {
                try (InputStream istr = openFileInput("wallpaper.map")) {
                    mapData = mapIO.readMap(istr, true);
                }
            } catch (Exception exc) {
                mapData = mapIO.loadFromResource(R.raw.titlemap, getApplicationContext());
            }

            //init renderer
            UvTable uvTable = new UvTable(16, 256, 6, 27);

            blockRenderer = new BlockRenderer(mapData.tiles,
                    64,
                    16,
                    world,
                    6, 6, 6,
                    uvTable,
                    "brick_atlas_256_wp",
                    "brick_atlas_transparent_256_wp",
                    renderLock,
                    shader);

            Camera cam = world.getCamera();
            // A taller screen brings the camera closer. 1080 wide by 1920 high gives 160 - 1.778 ×
            // 32 ≈ 103.1, while 1920 by 1080 gives 160 - 18 = 142.
            zoomDistance = 160 - ((float) screenHeight / (float) screenWidth) * 32;

            cam.setPosition(0, 0, zoomDistance);

            cam.lookAt(new SimpleVector(0, 0, 0));

            Light sun = new Light(world);
            sun.setPosition(new SimpleVector(0, -12, 6));
            sun.setIntensity(255, 255, 255);

            //create a background renderer
            skybox = new com.threed.jpct.a.c(
                    "sb_west",
                    "sb_north",
                    "sb_east",
                    "sb_south",
                    "sb_top",
                    "sb_bottom",
                    320);// size

        }


        /**
         * Order matters: the world is emptied first, then textures and shader are loaded, because
         * setupScene hands both to the new renderer and skybox.
         */
        private void rebuildScene() {
            world.removeAll();
            loadTextures();
            loadShaders();
            setupScene();
        }


        /**
         * reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 or more means ES
         * 2.0 or newer.
         */
        private boolean supportsGles2() {
            ActivityManager am = (ActivityManager) SaveCreeperWallpaper.this.getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = am.getDeviceConfigurationInfo();
            return info.reqGlEsVersion >= 0x20000;
        }


        /**
         * vertex and fragment are parallel arrays. Each pass overwrites shader, so only the last
         * pair is kept.
         */
        private void loadShaders() {
            int[] vertex = {
                    R.raw.tv_vp
            };
            int[] fragment = {
                    R.raw.tv_fp
            };

            for (int i = 0; i < vertex.length; i++) {
                shader = loadShader(vertex[i], fragment[i]);
            }
        }


        private void resetState() {

        }

        public WallpaperEngine() {
            super();
        }

        /**
         * Angles are the drag offset from the touch-down point times scaleFactor, so they are
         * absolute rather than accumulated. A drag across the full width turns by 2.1991148 rad.
         * The x sign makes a rightward drag positive, and an upward drag gives a positive y.
         */
        private void updateCameraFromTouch() {
            angles.x = -(touchDownPoint.x - touchPoint.x) * scaleFactor.x;
            angles.y = (touchDownPoint.y - touchPoint.y) * scaleFactor.y;

            float radius = zoomDistance * (float) Math.cos(angles.y);
            float y = zoomDistance * (float) Math.sin(angles.y);
            float x = (float) Math.sin(angles.x) * radius;
            float z = radius * (float) Math.cos(angles.x);

            Camera cam = world.getCamera();
            cam.setPosition(x, y, z);
            cam.lookAt(SimpleVector.ORIGIN);
        }

        private long lastFrameTime; //time from last frame for rotation time
        /**
         * Accumulated Y rotation of the map in radians, kept within one turn by onDrawFrame.
         */
        private float rotation = 0;
        /**
         * True while a rebuild is pending or running. Frames, touches and preference changes
         * return early while it is set.
         */
        private boolean reinitializing = false;

        /**
         * Runs on a worker thread or, from onSurfaceChanged, on the render thread already holding
         * renderLock; ReentrantLock allows that second lock. renderLock is taken before the
         * TextureManager monitor on both threads. Old textures are flushed before rebuildScene
         * registers them again.
         */
        private void reinitialize() {
            renderLock.lock();
            synchronized (TextureManager.getInstance()) {
                TextureManager.getInstance().flush();

                Log.e("CraftPath", "Wallpaper Reinit locked");
                reinitializing = true;
                resetState();
                rebuildScene();
                Log.e("CraftPath", "Wallpaper Reinit scene created");
                reinitializing = false;
                // Restarting the clock keeps the first frame after a rebuild from counting the
                // rebuild time.
                lastFrameTime = SystemClock.uptimeMillis();
                renderLock.unlock();
                Log.e("CraftPath", "Wallpaper Reinit - unlocked");
                // Clearing dirty here means a later visibility change does not start a second
                // rebuild.
                dirty = false;
            }
        }

        /**
         * Registers each texture under its file name without the extension, so "sb_east.png"
         * becomes "sb_east", the name setupScene uses. Every listed name ends in png, so each one
         * takes the first constructor branch. Each bitmap is recycled right after it is
         * registered.
         */
        public void loadTextures() {
            String[] textures = {
                            "brick_atlas_256_wp.png",
                            "brick_atlas_transparent_256_wp.png",

                            "sb_east.png",
                            "sb_bottom.png",
                            "sb_north.png",
                            "sb_south.png",
                            "sb_top.png",
                            "sb_west.png"
            };


            for (String resourceName : textures) {
                Bitmap bitmap = loadBitmap("textures/" + resourceName);

                Texture newTexture;
                if(resourceName.endsWith("png")) {
                    newTexture = new Texture(bitmap, true);
                }
                else {
                    newTexture = new Texture(bitmap, false);
                }


                newTexture.keepPixelData(false);
                newTexture.setFiltering(false);

                TextureManager.getInstance().addTexture(resourceName.substring(0, resourceName.indexOf('.')), newTexture);
                bitmap.recycle();
            }
        }



        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);


            // These are created before the ES 2.0 check. If the check fails or setRenderer throws,
            // the method returns before the world exists and before the preference listener is
            // registered.
            scaleFactor = new PointF();
            touchDownPoint = new PointF();
            touchPoint = new PointF();
            flingVelocity = new PointF();
            angles = new PointF();
            lastAngles = new PointF();

            renderLock = ((SaveCreeperApp) getApplication()).lock;

            if (!supportsGles2()) {
                Toast toast = Toast.makeText(getApplicationContext(), "Unfortunately your device doesn't support OpenGL ES 2.0", Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            setEGLConfigChooser(5, 6, 5, 0, 16, 0);
            world = new World();
            resetState();
            try {
                setRenderer(this);
            } catch (RuntimeException exe)
            {
                Toast toast = Toast.makeText(getApplicationContext(), "Unfortunately your device doesn't support OpenGL ES 2.0", Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            // Only the preference file named by SIGNALING_PREFS_NAME is watched. A change there
            // can start a rebuild through onSharedPreferenceChanged.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(getString(R.string.SIGNALING_PREFS_NAME), Context.MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);

        }

        @Override
        public void onDrawFrame(GL10 gl10) {
            // Frames less than 10 ms apart are skipped. delta is capped at 400 ms, so after a long
            // pause one frame turns the map by at most 0.16 rad.
            long delta = SystemClock.uptimeMillis() - lastFrameTime;
            if (delta < 10 || reinitializing) { //frame limiter
                return;
            }
            if (delta > 400) {
                delta = 400;
            }

            lastFrameTime = SystemClock.uptimeMillis();


            if (!reinitializing) {
                renderLock.lock();
                try {

                    switch (touchState) {
                        case 1:
                            updateCameraFromTouch();
                            break;
                        case 2:
                            spinCamera(delta);
                            break;
                    }
                    // At 0.0004 rad per ms, the map makes one full turn in about 15.7 s.
                    rotation += delta * 0.0004f;
                    if (rotation > 2 * Math.PI) {
                        rotation -= 2 * Math.PI;
                    }

                    blockRenderer.refresh();

                    // The root rotation is cleared and set again from the accumulated angle each
                    // frame, rather than added to, so it always equals rotation.
                    blockRenderer.getRoot().clearRotation();
                    blockRenderer.getRoot().rotateY(rotation);

                    //BACKGROUND
                    frameBuffer.clear(); //clear previous frame
                    skybox.a(world, frameBuffer);

                    world.renderScene(frameBuffer);
                    world.draw(frameBuffer);

                } catch (OutOfMemoryError ex)
                {

                } catch (NullPointerException ex) { //Prevent wallpaper crashing

                    Log.e("CraftPath", "OnDraw - Wallpaper might be invalid - reinitialize !");
                    // reinitializing is set before the thread starts so that later frames return
                    // early. The lock is released here because the rebuild thread must take it.
                    reinitializing = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.w("CraftPath", "onDraw exception reinit thread started");
                            reinitialize();
                        }
                    }).start();
                    renderLock.unlock();
                    return;
                }
                // Also reached after an OutOfMemoryError, which is swallowed, so the frame is
                // still displayed and the lock released in that case.
                frameBuffer.display(); //display frame

                renderLock.unlock();
            }
        }

        /**
         * With key SET, the scene is rebuilt on a new thread while the wallpaper is visible. While
         * it is invisible, only dirty is set, and onVisibilityChanged runs the rebuild later. A
         * change that arrives during a pending rebuild is dropped.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key == "SET") {
                if (reinitializing) {
                    return;
                }
                if (!isVisible()) {
                    Log.e("CraftPath", "Wallpaper - Invisible - seting dirty");
                    dirty = true;
                    return;
                }

                Log.e("CraftPath", "Wallpaper shared prefs chenged - start reinit");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.w("CraftPath", "Wallpaper shared prefs chenged - reinit thread start");
                        reinitialize();
                    }
                }).start();
            }
        }

        /**
         * Runs on the render thread. It waits for any rebuild thread to finish, then holds
         * renderLock while it replaces the frame buffer, sets the global jPCT config, records the
         * screen size and drag scale, and rebuilds the scene.
         */
        @Override
        public void onSurfaceChanged(GL10 gl10, int width, int height) {


            while (reinitializing) //Wait for previous reinit to finish
            {
                SystemClock.sleep(50);
            }
            // Taken only after a rebuild thread has finished, since that thread needs it;
            // reinitialize() locks renderLock again on this thread, which the reentrant lock
            // permits.
            renderLock.lock();
            // Set before the old buffer is freed so that touches and frames skip the stale buffer.
            // reinitialize clears it again.
            reinitializing = true;

            if (frameBuffer != null) { //Dispose old one
                frameBuffer.freeMemory();
                frameBuffer.dispose();
            }

            Config.useVBO = false;
            Texture.defaultToMipmapping(false);
            Config.glTransparencyMul = 0.0039f; //alpha mult, float value
            frameBuffer = new FrameBuffer(width, height);

            screenWidth = width;
            screenHeight = height;
            // Dividing by each screen side makes a full-length drag along either axis worth
            // 2.1991148 rad, whatever the resolution.
            scaleFactor.x = 2.1991148f / screenWidth;
            scaleFactor.y = 2.1991148f / screenHeight;

            reinitialize();
            lastFrameTime = SystemClock.uptimeMillis();

            renderLock.unlock();
        }

        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

        }

        /**
         * Each handled action takes renderLock so the render thread never reads the touch fields
         * mid-update. Other actions return before locking, so the single unlock at the end always
         * matches exactly one lock.
         */
        @Override
        public void onTouchEvent(MotionEvent touchEvent) {
            if (reinitializing) {
                return;
            }

            switch (touchEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    renderLock.lock(); //block render thread
                    touchDownPoint.x = touchEvent.getX();
                    touchPoint.x = touchEvent.getX();
                    touchDownPoint.y = touchEvent.getY();
                    touchPoint.y = touchEvent.getY();

                    touchState = 1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    renderLock.lock(); //block render thread
                    touchPoint.y = touchEvent.getY();
                    touchPoint.x = touchEvent.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    renderLock.lock(); //block render thread

                    xStopped = false;
                    yStopped = false;

                    // On release, the current angles scaled to unit length become the spin
                    // direction, and lastAngles starts from the release angles so the first spin
                    // frame has a reference. Zero angles leave nothing to animate, so touchState
                    // goes to 0.
                    flingVelocity.x = angles.x;
                    flingVelocity.y = angles.y;
                    //distance

                    float sq = flingVelocity.x * flingVelocity.x + flingVelocity.y * flingVelocity.y;
                    float length = (float) Math.sqrt(sq);
                    if (length != 0) {
                        flingVelocity.x /= length;
                        flingVelocity.y /= length;

                        lastAngles.x = angles.x;
                        lastAngles.y = angles.y;

                        touchState = 2;
                    } else {
                        touchState = 0;
                    }
                    break;
                default:
                    return;
            }
            renderLock.unlock();
        }


        /**
         * Set when a SET change arrives while the wallpaper is invisible; consumed by
         * onVisibilityChanged.
         */
        private boolean dirty;

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                Log.e("CraftPath", String.format("Wallpaper visibility changed %b", visible));
                // Set first so that frames skip until it is known whether a rebuild is needed. A
                // rebuild thread clears it when dirty was set; otherwise it is cleared at once.
                reinitializing = true;
                setRenderMode(1); //continuous
                if (dirty) {
                    dirty = false;
                    Log.e("CraftPath", "Wallpaper running reinit thread");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.w("CraftPath", "visibilty changed - reinit thread start");
                            reinitialize();
                        }
                    }).start();
                } else {
                    reinitializing = false;
                }
            } else {
                setRenderMode(0); //render on request
            }
        }
    }
}
