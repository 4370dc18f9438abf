/*
 * Loads the game's graphic assets for the jPCT engine on Android and builds meshes from them: a
 * block-texture table, GLSL shaders from raw resources, bitmap textures from the assets folder,
 * and tree and creeper meshes built with BlockMesh. The constructor runs these steps in a fixed
 * order and checks the cancelled flag between them. The block table must exist before loadTextures
 * walks it, and textures must be registered in the TextureManager before the model builders look
 * them up by name. The public create methods then build objects for the caller: the creeper rig
 * clones the template parts, adds them to a World under a dummy root and attaches limb timelines,
 * while the teleport, marker, dust and explosion helpers make new objects on every call.
 */
package com.game.minecraft.path;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import animation.AnimatedObject;
import animation.AnimationGroup;
import animation.Keyframe;
import animation.ParticleSystem;
import animation.Timeline;

import java.io.InputStream;
import java.util.HashMap;

public class GameAssets {

    /**
     * Keyed by the names in loadShaders ("Flat", "particle"); filled once during construction and
     * read through getShader.
     */
    private HashMap<String, GLSLShader> shaders;
    /**
     * Template creeper parts built once by buildCreeperModels; createCreeperRig clones them rather
     * than using them directly.
     */
    private Object3D head;
    private Object3D body;
    private Object3D limbFrontA;
    private Object3D limbFrontB;
    private Object3D limbBackA;
    private Object3D limbBackB;
    private Object3D eyeRight;
    private Object3D eyeLeft;
    /**
     * One sixteenth of a block, the same scale as the local unit in buildCreeperModels; the rig's
     * limb pivots at -6*blockUnit match the 6-unit limb height.
     */
    final float blockUnit = Constants.blockSize/16f;
    private Context context;
    /**
     * Checked between constructor steps and before each texture file in loadTextures; once true,
     * the remaining work returns without loading anything more.
     */
    private boolean cancelled = false;


    /**
     * If a step is skipped through cancelled, the fields later steps would set stay null; for
     * example head and the other creeper parts stay null and createCreeperRig then fails on
     * cloneObject.
     */
    public GameAssets(Context context) {

        this.context = context;

        shaders = new HashMap<>();

        registerBlockTextures();

        if(cancelled)
            return;

        loadShaders();

        if(cancelled)
            return;

        loadTextures();

        if(cancelled)
            return;
        buildTreeModels();

        if(cancelled)
            return;
        buildCreeperModels();
    }

    /**
     * Both shader sources are read fully as text before the GLSLShader is built from them;
     * exceptions from close are swallowed, so a failed close still returns the built shader.
     */
    private GLSLShader loadShader(int vertexRId, int fragmentRId) {
        InputStream vertexStream = context.getResources().openRawResource(vertexRId);
        String vertexShader = Loader.loadTextFile(vertexStream);

        InputStream fragmentStream = context.getResources().openRawResource(fragmentRId);
        String fragmentShader = Loader.loadTextFile(fragmentStream);

        GLSLShader shader = new GLSLShader(vertexShader, fragmentShader);

        try{
            vertexStream.close();
            fragmentStream.close();
        }catch(Exception ign){}

        return shader;
    }

    /**
     * Returns null when opening or decoding fails, after printing the stack trace; decodeStream
     * also gives null for undecodable data, and the stream is closed in every case.
     */
    private Bitmap loadBitmap(String fileName) {
        Bitmap bmp = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            bmp = BitmapFactory.decodeStream(is);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (is != null) is.close();
            }
            catch (Exception ignore) {
            }
        }
        return bmp;
    }

    /**
     * Every part reuses the same vertex and index arrays: addBox fills them, an Object3D is made
     * from them with that part's own UV array, then mesh.reset() clears the mesh for the next
     * part. All parts use the "creep_allin1" texture that loadTextures registers.
     */
    private void buildCreeperModels() {

        BlockMesh mesh = new BlockMesh();

        float unit = Constants.blockSize/16f;

        // Sized for one box: 6 faces of 4 vertices with 3 coordinates (72 floats), and 6 faces of
        // 2 triangles with 3 indices each (36 ints).
        float[] vertices = new float[6*4*3];
        int[] indices = new int[6*2*3];
        float[] uvs = new float[6*4*3];

        //HEAD
        float headSize = 8*unit;
        // With unit = blockSize/16, the 8-unit head is half a block on each side.
        mesh.addBox(headSize, headSize, headSize, -0.5f, -3.25f, -0.75f, vertices, indices, uvs);

        // Eight floats per face, which are four u,v pairs, for six faces; the head's coordinates
        // are in quarters of the texture.
        float[] headUv = new float[]{
                0f, 3f/4, 1f/4, 3f/4, 0f, 2f/4, 1f/4, 2f/4,
                1f/4, 1f/4, 2f/4, 1f/4, 1f/4, 0f/4, 2f/4, 0f/4,
                0f/4, 1f/4, 1f/4, 1f/4, 0f/4, 0f/4, 1f/4, 0f/4,
                1f/4, 2f/4, 2f/4, 2f/4, 1f/4, 1f/4, 2f/4, 1f/4,
                0f/4, 2f/4, 1f/4, 2f/4, 0f/4, 1f/4, 1f/4, 1f/4,
                0f/4, 4f/4, 1f/4, 4f/4, 0f/4, 3f/4, 1f/4, 3f/4,
        };

        head = new Object3D(vertices, headUv, indices, TextureManager.getInstance().getTextureID("creep_allin1"));

        mesh.reset();

        //BODY

        float bodyWidth = 8, bodyHeight = 12, bodyDepth = 4;

        // The body is 8 by 12 by 4 units, and its UVs below are in 64ths of the texture.
        float bodySize = unit*bodyHeight;

        mesh.addBox(unit*bodyWidth, bodySize, unit*bodyDepth, -1/2f, -1.5f, -1/2f, vertices, indices, headUv);

        float[] bodyUv = new float[]{
                16f/64, 56f/64, 28f/64, 56f/64, 16f/64, 32f/64, 28f/64, 32f/64,
                28f/64, 56f/64, 36f/64, 56f/64, 28f/64, 32f/64, 36f/64, 32f/64,
                36f/64, 56f/64, 48f/64, 56f/64, 36f/64, 32f/64, 48f/64, 32f/64,
                48f/64, 56f/64, 56f/64, 56f/64, 48f/64, 32f/64, 56f/64, 32f/64,
                16f/64, 64f/64, 28f/64, 64f/64, 16f/64, 56f/64, 28f/64, 56f/64,
                16f/64, 64f/64, 28f/64, 64f/64, 16f/64, 56f/64, 28f/64, 56f/64
        };

        body = new Object3D(vertices, bodyUv, indices, TextureManager.getInstance().getTextureID("creep_allin1"));

        mesh.reset();

        //LIMB
        float limbSize = unit*4;
        // Limbs are 4 by 6 by 4 units. The four limb boxes differ only in offset: A at x -1 and B
        // at x 0, the front pair at z -1.5 and the back pair at z 0.5.
        float limbHeight = unit*6;

        mesh.addBox(limbSize, limbHeight, limbSize, -1, -1, + -1.5f, vertices, indices, bodyUv);

        // Limb UVs are in 16ths of the texture.
        float[] limbUV = new float[]{
                8f/16, 3f/16, 10f/16, 3f/16, 8f/16, 0f/16, 10f/16, 0f/16, 
                10f/16, 8f/16, 12f/16, 8f/16, 10f/16, 5f/16, 12f/16, 5f/16, 
                12f/16, 3f/16, 14f/16, 3f/16, 12f/16, 0f/16, 14f/16, 0f/16, 
                8f/16, 8f/16, 10f/16, 8f/16, 8f/16, 5f/16, 10f/16, 5f/16, 
                8f/16, 5f/16, 12f/16, 5f/16, 8f/16, 3f/16, 12f/16, 3f/16, 
                8f/16, 5f/16, 12f/16, 5f/16, 8f/16, 3f/16, 12f/16, 3f/16,
        };
                
        limbFrontA = new Object3D(vertices, limbUV, indices, TextureManager.getInstance().getTextureID("creep_allin1"));

        mesh.reset();

        // each part gets its own uv copy, the previous part's array is reused as the mesh's uv output
        float[] limbFrontBUv = limbUV.clone();
        mesh.addBox(limbSize, limbHeight, limbSize, 0, -1, - 1.5f, vertices, indices, limbUV);

        limbFrontB = new Object3D(vertices, limbFrontBUv, indices, TextureManager.getInstance().getTextureID("creep_allin1"));

        mesh.reset();

        float[] limbBackAUv = limbFrontBUv.clone();
        mesh.addBox(limbSize, limbHeight, limbSize, -1, -1, + 0.5f, vertices, indices, limbFrontBUv);
        limbBackA = new Object3D(vertices, limbBackAUv, indices, TextureManager.getInstance().getTextureID("creep_allin1"));

        mesh.reset();

        float[] limbBackBUv = limbBackAUv.clone();
        mesh.addBox(limbSize, limbHeight, limbSize, 0, -1, + 0.5f, vertices, indices, limbBackAUv);
        limbBackB = new Object3D(vertices, limbBackBUv, indices, TextureManager.getInstance().getTextureID("creep_allin1"));

        mesh.reset();

        // The eyes are one-unit cubes with the same y offset of -27, placed at x -2 for the right
        // eye and x 1 for the left. Every face of each eye maps to the same 1/16 square of the
        // texture.
        float eyeUnit = unit*1;
        mesh.addBox(eyeUnit, eyeUnit, eyeUnit, -2, -27, 0, vertices, indices, limbBackBUv);

        float[] eyeUv = new float[]{
                0f, 1f/16, 1f/16, 1f/16, 0f, 0, 1f/16, 0,
                0f, 1f/16, 1f/16, 1f/16, 0f, 0, 1f/16, 0,
                0f, 1f/16, 1f/16, 1f/16, 0f, 0, 1f/16, 0,
                0f, 1f/16, 1f/16, 1f/16, 0f, 0, 1f/16, 0,
                0f, 1f/16, 1f/16, 1f/16, 0f, 0, 1f/16, 0,
                0f, 1f/16, 1f/16, 1f/16, 0f, 0, 1f/16, 0
        };

        eyeRight = new Object3D(vertices, eyeUv, indices, TextureManager.getInstance().getTextureID("creep_allin1"));

        mesh.reset();

        float[] eyeLeftUv = eyeUv.clone();
        mesh.addBox(eyeUnit, eyeUnit, eyeUnit, 1, -27, 0, vertices, indices, eyeUv);

        eyeLeft = new Object3D(vertices, eyeLeftUv, indices, TextureManager.getInstance().getTextureID("creep_allin1"));
    }

    private void buildTreeModels() {

        float d =  Constants.blockSize;

        TextureManager texMgr = TextureManager.getInstance();

        // Four side quads and one end quad of a column one block wide and six blocks tall. Each
        // face lists its corners in the order the loop indexes them: corners 0 and 1 at y 0,
        // corners 2 and 3 at y -6d.
        float[] treeTrunkVertices = new float[]{
                0, 0, 0,
                d, 0, 0,
                0, -6*d, 0,
                d, -6*d, 0,
                d, 0, 0,
                d, 0, d,
                d, -6*d, 0,
                d, -6*d, d,
                d, 0, d,
                0, 0, d,
                d, -6*d, d,
                0, -6*d, d,
                0, 0, d,
                0, 0, 0,
                0, -6*d, d,
                0, -6*d, 0,
                0, -6*d, 0,
                d, -6*d, 0,
                0, -6*d, d,
                d, -6*d, d
        };

        // Each of the five quads becomes two triangles, (0,3,2) and (0,1,3), offset by 4*n; for n
        // = 2 these are 8,11,10 and 8,9,11. The UV array holds 8 floats per face.
        int[] treeTrunkIndices = new int[5*6];

        float[] treeTrunkUv =new float[5*2*4];
        final float uRepeat = 1;
        final float vRepeat = 6;

        int i = 0, ix = 0;
        for(int n =0 ; n < 5; ++n){
                treeTrunkIndices[i++] = 0 + n*4;//0
                treeTrunkIndices[i++] = 3 + n*4;//3
                treeTrunkIndices[i++] = 2 + n*4;//2
                treeTrunkIndices[i++] = 0 + n*4;//0
                treeTrunkIndices[i++] = 1 + n*4;//1
                treeTrunkIndices[i++] = 3 + n*4;//3

                // v runs from vRepeat = 6 down to 0 along the 6-block-tall sides, so the bark image
                // repeats six times vertically and once across.
                treeTrunkUv[ix++] = 0; treeTrunkUv[ix++] = vRepeat;
                treeTrunkUv[ix++] = uRepeat; treeTrunkUv[ix++] = vRepeat;
                treeTrunkUv[ix++] = 0; treeTrunkUv[ix++] = 0;
                treeTrunkUv[ix++] = uRepeat; treeTrunkUv[ix++] = 0;
        }
        Object3D trunk = new Object3D(treeTrunkVertices, treeTrunkUv, treeTrunkIndices, texMgr.getTextureID("bark"));

        // Sized for 41 cell boxes: 1 at y -7, 8 at y -6, 24 at y -5 and 8 at y -4, with each ring
        // leaving out its centre cell.
        float[] treeWaistVertices = new float[41*6*4*3];
        int[] treeWaistIndices = new int[41*6*2*3];
        float[] treeWaistUv = new float[41*6*4*2];

        BlockMesh mesh = new BlockMesh();
        mesh.addCellBox(0, -7, 0 , treeWaistVertices, treeWaistIndices, treeWaistUv );

        for(int x1 = -1; x1 <= 1; ++x1)
            for(int z1 = -1; z1 <= 1; ++z1)
                if(x1 != 0 || z1 != 0)
                    mesh.addCellBox(x1, -6, z1, treeWaistVertices, treeWaistIndices, treeWaistUv);

        // The 5 by 5 ring at y -5 gives 25 - 1 = 24 cells.
        for(int x1 = -2; x1 <= 2; ++x1)
            for(int z1 = -2; z1 <= 2; ++z1)
                if(x1 != 0 || z1 != 0)
                    mesh.addCellBox(x1, -5, z1, treeWaistVertices, treeWaistIndices, treeWaistUv);

        for(int x1 = -1; x1 <= 1; ++x1)
            for(int z1 = -1; z1 <= 1; ++z1)
                if(x1 != 0 || z1 != 0)
                    mesh.addCellBox(x1, -4, z1, treeWaistVertices, treeWaistIndices, treeWaistUv);

        Object3D waist = new Object3D(treeWaistVertices, treeWaistUv, treeWaistIndices, texMgr.getTextureID("leafs"));
    }

    /**
     * Maps block ids to TextureInfo entries. The keys are appended in increasing order (1 to 26
     * without 5, then 129 to 132, 1004 to 1006, 10006 and 10007), 34 in all, and each entry
     * repeats its key as the last argument. Because loadTextures walks the result by index, this
     * method must run before it.
     */
    private void registerBlockTextures() {

        final SparseArray<TextureInfo> bmpIds = new SparseArray<>();

        bmpIds.append(1, new TextureInfo("ic_1grass_tx.png", "ic_1grass_tx", 1));
        bmpIds.append(2, new TextureInfo("ic_2ground_tx.png", "ic_2ground_tx", 2));
        bmpIds.append(3, new TextureInfo("ic_3green_block_tx.png", "ic_3green_block_tx", 3));
        bmpIds.append(4, new TextureInfo("ic_4tree_tx.png", "ic_4tree_tx", 4));
        bmpIds.append(6, new TextureInfo("ic_6planks_tx.png", "ic_6planks_tx", 6));
        bmpIds.append(7, new TextureInfo("ic_7red_bricks_tx.png", "ic_7red_bricks_tx", 7));
        bmpIds.append(8, new TextureInfo("ic_8stones_tx.png", "ic_8stones_tx", 8));
        bmpIds.append(9, new TextureInfo("ic_9stones_brick_tx.png", "ic_9stones_brick_tx", 9));
        bmpIds.append(10, new TextureInfo("ic_10ice_smooth_tx.png", "ic_10ice_smooth_tx", 10));
        bmpIds.append(11, new TextureInfo("ic_11sand_tx.png", "ic_11sand_tx", 11));
        bmpIds.append(12, new TextureInfo("ic_12_gold_ore_tx.png", "ic_12_gold_ore_tx", 12));
        bmpIds.append(13, new TextureInfo("ic_13_carbon_ore_tx.png", "ic_13_carbon_ore_tx", 13));
        bmpIds.append(14, new TextureInfo("ic_14_ice_tx.png", "ic_14_ice_tx", 14));
        bmpIds.append(15, new TextureInfo("ic_15_stone_moss_tx.png", "ic_15_stone_moss_tx", 15));
        bmpIds.append(16, new TextureInfo("ic_16_magma_stone_tx.png", "ic_16_magma_stone_tx", 16));
        bmpIds.append(17, new TextureInfo("ic_17_diamond_stone_tx.png", "ic_17_diamond_stone_tx", 17));
        bmpIds.append(18, new TextureInfo("ic_18_snow_blue_tx.png", "ic_18_snow_blue_tx", 18));
        bmpIds.append(19, new TextureInfo("ic_19_glow_stone_tx.png", "ic_19_glow_stone_tx", 19));
        bmpIds.append(20, new TextureInfo("ic_20_snow_gray_tx.png", "ic_20_snow_gray_tx", 20));
        bmpIds.append(21, new TextureInfo("ic_21_undestructible_tx.png", "ic_21_undestructible_tx", 21));
        bmpIds.append(22, new TextureInfo("ic_22_snow_ground_tx.png", "ic_22_snow_ground_tx", 22));
        bmpIds.append(23, new TextureInfo("ic_23_red_block_tx.png", "ic_23_red_block_tx", 23));
        bmpIds.append(24, new TextureInfo("ic_24_purple_block_tx.png", "ic_24_purple_block_tx", 24));
        bmpIds.append(25, new TextureInfo("ic_25_blue_block_tx.png", "ic_25_blue_block_tx", 25));
        bmpIds.append(26, new TextureInfo("ic_26_fire_tx.png", "ic_26_fire_tx", 26));

        bmpIds.append(129, new TextureInfo("ic_129_water_tx.png", "ic_129_water_tx", 129));
        bmpIds.append(130, new TextureInfo("ic_130_leafs_tx.png", "ic_130_leafs_tx", 130));
        bmpIds.append(131, new TextureInfo("ic_131_glass_tx.png", "ic_131_glass_tx", 131));
        bmpIds.append(132, new TextureInfo("ic_132_iron_fence_tx.png", "ic_132_iron_fence_tx", 132));

        bmpIds.append(1004, new TextureInfo("ic_add_tree_tx.png", "ic_add_tree_tx", 1004));
        bmpIds.append(1005, new TextureInfo("ic_add_exit_tx.png", "ic_add_exit_tx", 1005));
        bmpIds.append(1006, new TextureInfo("ic_creeper_tx.png", "ic_creeper_tx", 1006));
        bmpIds.append(10006, new TextureInfo("ic_axe_tx.png", "ic_axe_tx", 10006));
        bmpIds.append(10007, new TextureInfo("ic_shovel_tx.png", "ic_shovel_tx", 10007));

        textureInfos = bmpIds;
    }

    private void loadShaders() {
        // The three arrays are parallel: index i pairs a vertex program, a fragment program and a
        // map key, so a new shader must be added to all three at the same position. The loop
        // length is taken from the vertex array alone.
        int[] vertexShaderIds = new int[]{
                R.raw.tv_vp,
                R.raw.particle_vp
        };
        int[] fragmentShaderIds = new int[]{
                R.raw.tv_fp,
                R.raw.particle_fp
        };

        String[] keys = new String[]{
                "Flat",
                "particle"
        };

        for(int i = 0, length = vertexShaderIds.length; i < length ; ++i ) {
            GLSLShader shader = loadShader(vertexShaderIds[i], fragmentShaderIds[i]);
            shaders.put(keys[i], shader);
        }
    }

    public ParticleSystem createDustEmitter(){

        // A ten-slot ParticleSystem on the "particle_dust_tx" texture; the second argument works
        // out to 500/10000 = 0.05.
        int capacity = 10;
        return new ParticleSystem(capacity, 500/10000.0f, "particle_dust_tx");
    }

    /**
     * Builds one box and a mesh of four smaller boxes, adds both to the world, parents them to a
     * dummy root and wraps them in an AnimationGroup. No timelines are attached here, and the
     * sizes grow with level through r.
     */
    public AnimationGroup createTeleportEffect(int column, int row, int level, float basicRadius, float cellWidth, float cellDepth, float radiusDelta, World world){

        float[] vertices = new float[6*4*3];
        int[] indices = new int[6*2*3];
        float[] uvs = new float[6*4*2];

        BlockMesh mesh = new BlockMesh();

        // Worked example: level 2, radiusDelta 0.5 and basicRadius 1 give r = 2. With cellDepth
        // 0.5, h = 1.
        float r = level*radiusDelta + basicRadius;
        float h = r*cellDepth;
        // w is zero when row*cellDepth is a multiple of pi, and negative when that sine
        // is negative.
        float w = r*(float)Math.sin(row*cellDepth)*cellWidth;
        // Depth depends only on radiusDelta; a radiusDelta of 0.5 gives 0.95.
        float depth = radiusDelta*1.9f;

        mesh.addBox(w, h, depth, -0.5f, -0.5f, -0.5f, vertices, indices, uvs);

        Object3D object3d = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("teleport_tx"));
        object3d.setTransparency(255);
        object3d.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
        world.addObject(object3d);


        // Resized for four boxes in one mesh: 4*72 = 288 vertex floats, 4*36 = 144 indices and
        // 4*48 = 192 UV floats.
        vertices = new float[8*3*4*3];
        indices = new int[12*3*4];
        uvs = new float[6*4*2*4];

        mesh.reset();

        // Each pillar is a quarter of the main box's width and height; with the example h = 1, a
        // pillar is 0.25 high. The four offsets place one box at each combination of -2.25 and
        // +1.25 on the first two axes.
        float pillarWidth = w/4f, pillarHeight = h/4f;
        mesh.addBox(pillarWidth, pillarHeight, depth, -2.25f, -2.25f, -0.5f, vertices, indices, uvs);
        mesh.addBox(pillarWidth, pillarHeight, depth, +1.25f, -2.25f, -0.5f, vertices, indices, uvs);
        mesh.addBox(pillarWidth, pillarHeight, depth, +1.25f, +1.25f, -0.5f, vertices, indices, uvs);
        mesh.addBox(pillarWidth, pillarHeight, depth, -2.25f, +1.25f, -0.5f, vertices, indices, uvs);


        Object3D pillars = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("teleport_pillars_tx"));

        world.addObject(pillars);

        // The objects are added to the world before they are parented; the dummy root itself is
        // not added to the world here.
        Object3D root = Object3D.createDummyObj();

        root.addChild(object3d);
        root.addChild(pillars);

        AnimatedObject body = new AnimatedObject(object3d);

        AnimatedObject pillarsObj = new AnimatedObject(pillars);

        AnimationGroup effect = new AnimationGroup();

        effect.add(body);
        effect.add(pillarsObj);
        effect.setRoot(root);

        return effect;
    }

    /**
     * Needs the templates from buildCreeperModels. Each call clones all eight parts, so several
     * rigs can exist in a world at the same time without sharing transforms.
     */
    public AnimationGroup createCreeperRig(World world) {

        Object3D hd = head.cloneObject();
        Object3D bd = body.cloneObject();

        Object3D lfA = limbFrontA.cloneObject();
        Object3D lfB = limbFrontB.cloneObject();
        Object3D lbA = limbBackA.cloneObject();
        Object3D lbB = limbBackB.cloneObject();

        Object3D rEye = eyeRight.cloneObject();
        Object3D lEye = eyeLeft.cloneObject();

        Object3D root = Object3D.createDummyObj();

        // build() calculates the object's centre and rotation pivot, so each explicit pivot is set
        // after it to override that result.
        lfA.build();
        // Pivots sit at -6 units on y, the limb height; the front limbs are also shifted -2 units
        // on z.
        lfA.setRotationPivot(new SimpleVector(0, -6*blockUnit, -2*blockUnit));
        lfB.build();
        lfB.setRotationPivot(new SimpleVector(0, -6*blockUnit, -2*blockUnit));
        lbA.build();
        lbA.setRotationPivot(new SimpleVector(0, -6*blockUnit, 0));
        lbB.build();
        lbB.setRotationPivot(new SimpleVector(0, -6*blockUnit, 0));

        // Each limb timeline has four rotation keys over 1000 time units: 0 at time 0, ±0.35 at
        // 250, ∓0.35 at 750 and 0 again at 1000, so it ends where it starts. The second value
        // stays at scale1 = 1 and the other two stay at 0.
        float angle1 = 0, scale1 = 1;
        Timeline a = new Timeline();
        Keyframe keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 0;
        keyFrame1.time = 0;
        keyFrame1.values = new float[]{angle1, scale1, angle1, angle1};
        a.addRotationKey(keyFrame1);
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 1;
        keyFrame1.time = 250;
        keyFrame1.values = new float[]{-.35f, scale1, angle1, angle1};
        a.addRotationKey(keyFrame1);
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 1;
        keyFrame1.time = 750;
        keyFrame1.values = new float[]{.35f, scale1, angle1, angle1};
        a.addRotationKey(keyFrame1);
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 1;
        keyFrame1.time = 1000;
        keyFrame1.values = new float[]{angle1, scale1, angle1, angle1};
        a.addRotationKey(keyFrame1);

        AnimatedObject lfaObj = new AnimatedObject(lfA);
        lfaObj.addTimeline(a);

        // Timeline b mirrors a (+0.35, then -0.35), so the two front limbs swing against each
        // other.
        Timeline b = new Timeline();
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 0;
        keyFrame1.time = 0;
        keyFrame1.values = new float[]{angle1, scale1, angle1, angle1};
        b.addRotationKey(keyFrame1);
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 1;
        keyFrame1.time = 250;
        keyFrame1.values = new float[]{.35f, scale1, angle1, angle1};
        b.addRotationKey(keyFrame1);
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 1;
        keyFrame1.time = 750;
        keyFrame1.values = new float[]{-.35f, scale1, angle1, angle1};
        b.addRotationKey(keyFrame1);
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 1;
        keyFrame1.time = 1000;
        keyFrame1.values = new float[]{angle1, scale1, angle1, angle1};
        b.addRotationKey(keyFrame1);

        AnimatedObject lfbObj = new AnimatedObject(lfB);
        lfbObj.addTimeline(b);

        // Timeline c copies a's pattern and drives back limb B, while d copies b's and drives back
        // limb A, so each limb moves together with the diagonally opposite one.
        Timeline c = new Timeline();
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 0;
        keyFrame1.time = 0;
        keyFrame1.values = new float[]{angle1, scale1, angle1, angle1};
        c.addRotationKey(keyFrame1);
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 1;
        keyFrame1.time = 250;
        keyFrame1.values = new float[]{-.35f, scale1, angle1, angle1};
        c.addRotationKey(keyFrame1);
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 1;
        keyFrame1.time = 750;
        keyFrame1.values = new float[]{.35f, scale1, angle1, angle1};
        c.addRotationKey(keyFrame1);
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 1;
        keyFrame1.time = 1000;
        keyFrame1.values = new float[]{angle1, scale1, angle1, angle1};
        c.addRotationKey(keyFrame1);

        AnimatedObject lbbObj = new AnimatedObject(lbB);
        lbbObj.addTimeline(c);

        Timeline d = new Timeline();
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 0;
        keyFrame1.time = 0;
        keyFrame1.values = new float[]{angle1, scale1, angle1, angle1};
        d.addRotationKey(keyFrame1);
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 1;
        keyFrame1.time = 250;
        keyFrame1.values = new float[]{.35f, scale1, angle1, angle1};
        d.addRotationKey(keyFrame1);
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 1;
        keyFrame1.time = 750;
        keyFrame1.values = new float[]{-.35f, scale1, angle1, angle1};
        d.addRotationKey(keyFrame1);
        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 1;
        keyFrame1.time = 1000;
        keyFrame1.values = new float[]{angle1, scale1, angle1, angle1};
        d.addRotationKey(keyFrame1);

        AnimatedObject lbaObj = new AnimatedObject(lbA);
        lbaObj.addTimeline(d);

        // The head, body and eyes are added and parented but get no AnimatedObject, so only the
        // four limbs carry timelines in the group.
        world.addObject(hd);
        world.addObject(bd);
        world.addObject(lfA);
        world.addObject(lfB);
        world.addObject(lbA);
        world.addObject(lbB);
        world.addObject(rEye);
        world.addObject(lEye);

        root.addChild(hd);
        root.addChild(bd);
        root.addChild(lfA);
        root.addChild(lfB);
        root.addChild(lbA);
        root.addChild(lbB);
        root.addChild(rEye);
        root.addChild(lEye);

        AnimationGroup creeperRig = new AnimationGroup();

        creeperRig.setRoot(root);
        creeperRig.add(lfaObj);
        creeperRig.add(lbaObj);

        creeperRig.add(lfbObj);
        creeperRig.add(lbbObj);

        return creeperRig;
    }

    public GLSLShader getShader(String key) {
        // A plain map lookup: null for an unknown key, or for any key if loadShaders never ran.
        return shaders.get(key);
    }

    /**
     * Registers the six face bitmaps in the TextureManager and then passes their keys to the
     * constructor in the order west, north, east, south, top, bottom, together with the rotation.
     * Each bitmap is recycled once its Texture exists.
     */
    public com.threed.jpct.a.c loadSkybox(float skyboxRotation)
    {
        String[] names = new String[]{
                "sb_east.png",
                "sb_bottom.png",
                "sb_north.png",
                "sb_south.png",
                "sb_top.png",
                "sb_west.png",
        };


        for(String name : names) {
            Bitmap bitmap = loadBitmap("textures/"+name);
            Texture texture = new Texture(bitmap, false);
            texture.keepPixelData(false);
            texture.setFiltering(false);
            // The key is the name up to the first dot, so "sb_east.png" becomes "sb_east"; a name
            // without a dot would make substring throw.
            TextureManager.getInstance().addTexture(name.substring(0, name.indexOf('.')), texture);
            bitmap.recycle();
        }

        com.threed.jpct.a.c skybox = new com.threed.jpct.a.c("sb_west", "sb_north", "sb_east", "sb_south", "sb_top", "sb_bottom", skyboxRotation);

        return skybox;
    }

    /**
     * The marker is not added to any World here. Culling is off so both sides of the 0.4 by 0.4
     * quad draw.
     */
    public AnimatedObject createMoveMarker(){

        Object3D moveMarker = QuadFactory.createQuad(0.4f, 0.4f);

        moveMarker.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
        moveMarker.setTransparency(255);
        moveMarker.setCulling(false);
        moveMarker.setTexture("move_marker_tx");

        AnimatedObject markerObj = new AnimatedObject(moveMarker);

        Timeline a = new Timeline();

        // Two alpha keys: the fourth value is 255 at time 0 and falls to 0 at time 1000.
        Keyframe keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 0;
        keyFrame1.time = 0;
        keyFrame1.values = new float[] {0, 0, 0, 255};
        a.addAlphaKey(keyFrame1);

        keyFrame1 = new Keyframe();
        keyFrame1.interpolation = 1;
        keyFrame1.time = 1000;
        keyFrame1.values = new float[]{0, 0, 0, 0};
        a.addAlphaKey(keyFrame1);

        markerObj.addTimeline(a);

        return markerObj;
    }

    /**
     * Set by registerBlockTextures during construction; getTextureInfos hands out this same
     * instance.
     */
    private SparseArray<TextureInfo> textureInfos;

    public SparseArray<TextureInfo> getTextureInfos() {
        return textureInfos;
    }

    public ExplosionEffect createParticleSystem() {
        // Thirty-slot effect using the "particle" shader, which is null if loadShaders did not
        // run.
        return new ExplosionEffect(30, getShader("particle"));
    }

    /**
     * Loads the named textures first, then the block textures. Because cancelled is checked before
     * each file, a cancel partway through leaves the earlier textures registered and skips the
     * rest.
     */
    public void loadTextures() {

        TextureManager tm = TextureManager.getInstance();

        String[] names = new String[]{
                "grass1_tx.png",
                "grass2_tx.png",
                "water_tx.png",
                "bark.png",
                "creep_allin1.png",
                "enderman_body.png",
                "enderman_head.png",
                "leafs.png",
                "brick_atlas_256.png",
                "brick_atlas_transparent_256.png",
                "cyfry_tx.png",
                "teleport_tx.png",
                "teleport_pillars_tx.png",
                "move_marker_tx.png",
                "particle_dust_tx.png",
                "purple_explosion_tx.png",
                "ic_focus_tx.png",
                "ic_grass_tx.png",
                "ic_empty_tx.png",
                "ic_move_tx.png",
                "ic_fill_tx.png",
                "ic_undo_tx.png",
        };

        for(String name : names) {

            if(cancelled)
                return;

            Bitmap bitmap = loadBitmap("textures/"+name);
            // Every name in both lists ends with "png", so the constructor with true is always the
            // one taken.
            Texture texture = name.endsWith("png") ? new Texture(bitmap, true) : new Texture(bitmap, false);
            texture.keepPixelData(false);
            texture.setFiltering(false);
            tm.addTexture(name.substring(0, name.indexOf('.')), texture);
            bitmap.recycle();
        }

        //BLOCKS
        for(int i =0, length = textureInfos.size(); i < length; ++i) {

            if(cancelled)
                return;

            String name = textureInfos.valueAt(i).fileName;
            Bitmap bitmap = loadBitmap("textures/"+name);
            Texture texture = name.endsWith("png") ? new Texture(bitmap, true) : new Texture(bitmap, false);
            texture.keepPixelData(false);
            texture.setFiltering(false);
            tm.addTexture(name.substring(0, name.indexOf('.')), texture);
            bitmap.recycle();
        }
    }
}
