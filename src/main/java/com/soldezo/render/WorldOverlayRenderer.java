/*
 * Turns the tool state held by SoldeZo into camera-relative overlay geometry each frame: markers
 * and outlines for the area selection, an outline of the placement and its visible layer window,
 * flat verification boxes, and translucent ghost copies of placement blocks. The public submit
 * entry reads the selection, placement, layer range, config and a render-cache snapshot. It hands
 * each batch to a GeometrySink as a callback bound to one render type. Helpers subtract the camera
 * position in double precision before narrowing to float. Between frames the class keeps only a
 * per-state cache of model parts, the model set it was built from, and a random source.
 */
package com.soldezo.render;

import com.soldezo.SoldeZo;
import com.soldezo.placement.LayerRange;
import com.soldezo.placement.Placement;
import com.soldezo.selection.AreaSelection;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Draws every client-side in-world overlay.
 *
 * <p>Lines go through {@code RenderTypes.linesTranslucent()}, flat boxes through
 * {@code RenderTypes.debugQuads()} and the ghost blocks through {@code RenderTypes.translucentMovingBlock()}.
 * Lines have a fixed width of 2. Ghost blocks are real block models tinted with vanilla
 * {@link BlockColors} so grass, foliage and water take their biome colour. Coordinates are
 * camera-relative.
 */
public final class WorldOverlayRenderer {

    /** Receives custom geometry for one render type; matches {@code submitCustomGeometry} so it can be a method reference. */
    @FunctionalInterface
    public interface GeometrySink {
        /**
         * Called once per batch; the callback receives the pose and a vertex consumer for the
         * given render type and writes its vertices into it.
         */
        void submit(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer geometryRenderer);
    }

    /**
     * Colours are ARGB with alpha first. Fills use low alpha so the block stays visible through
     * them, while outlines are mostly opaque; for example, POS1_FILL has alpha 70 of 255.
     */
    private static final int POS1_FILL = ARGB.color(70, 40, 110, 255);
    private static final int POS1_LINE = ARGB.color(255, 60, 140, 255);
    private static final int POS2_FILL = ARGB.color(70, 255, 50, 50);
    private static final int POS2_LINE = ARGB.color(255, 255, 70, 70);
    private static final int SELECTION_LINE = ARGB.color(255, 60, 230, 90);
    private static final int PLACEMENT_LINE = ARGB.color(230, 200, 120, 255);
    private static final int LAYER_LINE = ARGB.color(255, 255, 210, 60);
    /**
     * WRONG_FILL's alpha of 125 is nearly twice CORRECT_FILL's 66, so mismatched blocks stand out
     * more than correct ones.
     */
    private static final int CORRECT_FILL = ARGB.color(66, 40, 220, 70);
    private static final int WRONG_FILL = ARGB.color(125, 255, 30, 30);
    private static final int GHOST_BOX_FILL = ARGB.color(100, 120, 200, 255);

    /**
     * Written into every line vertex by line().
     */
    private static final float LINE_WIDTH = 2.0f;

    // Per-face shading so ghosts read with depth.
    private static final float[] SHADE = new float[6];
    static {
        // Indexed by Direction.ordinal(), so all six faces have an entry. submitGhostBlocks scales
        // these values by the configured brightness, and emitQuads then looks up each quad's face
        // in the scaled copy.
        SHADE[Direction.DOWN.ordinal()] = 0.5f;
        SHADE[Direction.UP.ordinal()] = 1.0f;
        SHADE[Direction.NORTH.ordinal()] = 0.8f;
        SHADE[Direction.SOUTH.ordinal()] = 0.8f;
        SHADE[Direction.WEST.ordinal()] = 0.6f;
        SHADE[Direction.EAST.ordinal()] = 0.6f;
    }

    /** Model parts resolved once per block state; cleared when the model set changes. */
    private final Map<BlockState, List<BlockStateModelPart>> modelCache = new IdentityHashMap<>();
    /**
     * The model set the cache was filled from. submitGhostBlocks compares it by reference, and a
     * different instance empties modelCache.
     */
    private BlockStateModelSet cachedModelSet;
    /**
     * Reseeded before every use in collectParts, so its state never carries over from one block
     * state to the next.
     */
    private final RandomSource random = RandomSource.create();

    /** Submits through a renderer collector. */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, Vec3 camera) {
        // Adapts the collector to GeometrySink through a method reference, so both overloads share
        // one code path.
        submit(poseStack, collector::submitCustomGeometry, camera);
    }

    /** {@code camera} is the camera position; nothing is drawn when it is null. */
    public void submit(PoseStack poseStack, GeometrySink sink, Vec3 camera) {
        SoldeZo tools = SoldeZo.get();
        // Overlays/ghosts are empty without a live level.
        Minecraft minecraft = Minecraft.getInstance();
        // A missing tool instance or camera skips everything. The level check also lets the ghost
        // stage below pass minecraft.level without a null test.
        if (tools == null || minecraft.level == null || camera == null) {
            return;
        }
        // Pushed before any stage and popped in finally, so the caller's pose stack stays balanced
        // even if a stage throws.
        poseStack.pushPose();
        try {
            // The selection is drawn whether or not a placement exists.
            submitSelection(poseStack, sink, camera, tools.selection());
            Placement placement = tools.placement();
            if (placement != null) {
                submitPlacementBounds(poseStack, sink, camera, placement, tools.layers());
                if (tools.ghostRenderingEnabled()) {
                    // One snapshot feeds both passes so they see the same ghost lists.
                    // submitVerification draws boxes for ghosts that are not MODEL-shaped, and
                    // submitGhostBlocks draws block models for the rest.
                    PlacementRenderCache.Snapshot snapshot = tools.renderCache().snapshot();
                    submitVerification(poseStack, sink, camera, snapshot);
                    submitGhostBlocks(poseStack, sink, camera, snapshot, minecraft.level,
                            tools.config().ghostAlpha, tools.config().ghostBrightness);
                }
            }
        } finally {
            poseStack.popPose();
        }
    }

    private void submitSelection(PoseStack poseStack, GeometrySink sink, Vec3 camera, AreaSelection selection) {
        BlockPos pos1 = selection.pos1();
        BlockPos pos2 = selection.pos2();
        // With one corner set, only that corner's marker is drawn; the outline of the whole
        // selection also needs isComplete().
        if (pos1 == null && pos2 == null) {
            return;
        }
        List<FilledBox> fills = new ArrayList<>(2);
        List<WireBox> wires = new ArrayList<>(3);
        // Fill and outline are inflated slightly past the block.
        if (pos1 != null) {
            // The outline is inflated by 0.006 against the fill's 0.004, so the lines sit just
            // outside the filled faces.
            fills.add(new FilledBox(blockBox(pos1, 0.004), POS1_FILL));
            wires.add(new WireBox(blockBox(pos1, 0.006), POS1_LINE));
        }
        if (pos2 != null) {
            fills.add(new FilledBox(blockBox(pos2, 0.004), POS2_FILL));
            wires.add(new WireBox(blockBox(pos2, 0.006), POS2_LINE));
        }
        if (selection.isComplete()) {
            // Inflated by 0.01, more than the corner outlines, so the selection edges do not
            // coincide with a corner marker's edges.
            wires.add(new WireBox(selection.box().inflate(0.01), SELECTION_LINE));
        }
        submitFilledBoxes(poseStack, sink, camera, fills);
        submitWireBoxes(poseStack, sink, camera, wires);
    }

    private void submitPlacementBounds(PoseStack poseStack, GeometrySink sink, Vec3 camera,
            Placement placement, LayerRange layers) {
        List<WireBox> wires = new ArrayList<>(2);
        // The box is in block coordinates; its Y bounds are cast to int to form the layer window
        // below.
        AABB box = placement.box();
        // Placement outline, slightly inflated.
        wires.add(new WireBox(box.inflate(0.02), PLACEMENT_LINE));
        // A second yellow pass outlines the visible layer window while filtering is active.
        if (layers.mode() != LayerRange.Mode.ALL) {
            // The window is clamped to the placement. Example: with minY 60 and maxY 70, the top
            // layer is 69. If lowestVisible returns 64 and highestVisible returns 66, then low is
            // 64 and high is 66.
            int low = Math.max(layers.lowestVisible((int) box.minY), (int) box.minY);
            int high = Math.min(layers.highestVisible((int) box.maxY - 1), (int) box.maxY - 1);
            // When the visible layers lie wholly outside the placement, low exceeds high and no
            // second outline is drawn.
            if (low <= high) {
                // high + 1 turns the inclusive top layer into the box's exclusive max, so the
                // example gives Y from 64 to 67. Inflating by 0.03 keeps this outline outside the
                // 0.02 placement outline.
                wires.add(new WireBox(new AABB(box.minX, low, box.minZ, box.maxX, high + 1, box.maxZ).inflate(0.03),
                        LAYER_LINE));
            }
        }
        submitWireBoxes(poseStack, sink, camera, wires);
    }

    /**
     * Draws flat boxes for wrong (red) and correct (green) blocks, and blue boxes for ghosts whose
     * states are not rendered as a block model, in one {@link RenderTypes#debugQuads()} pass.
     */
    private void submitVerification(PoseStack poseStack, GeometrySink sink, Vec3 camera,
            PlacementRenderCache.Snapshot snapshot) {
        long[] correct = snapshot.correctPositions();
        int correctCount = snapshot.correctCount();
        long[] wrong = snapshot.wrongPositions();
        int wrongCount = snapshot.wrongCount();
        long[] ghosts = snapshot.ghostPositions();
        BlockState[] ghostStates = snapshot.ghostStates();
        int ghostCount = snapshot.ghostCount();
        // No submission is made when all three lists are empty.
        if (correctCount == 0 && wrongCount == 0 && ghostCount == 0) {
            return;
        }
        // Camera components are copied into locals so the callback captures plain doubles.
        double camX = camera.x;
        double camY = camera.y;
        double camZ = camera.z;
        sink.submit(poseStack, RenderTypes.debugQuads(), (pose, buffer) -> {
            Matrix4f matrix = pose.pose();
            Vector3f scratch = new Vector3f();
            // Wrong boxes go first, then correct boxes, then ghost boxes, all into one debugQuads
            // batch. Wrong boxes use a slightly larger inflate (0.003) than correct ones (0.002).
            for (int i = 0; i < wrongCount; i++) {
                emitBlockQuads(buffer, matrix, scratch, wrong[i], camX, camY, camZ, 0.003, WRONG_FILL);
            }
            for (int i = 0; i < correctCount; i++) {
                emitBlockQuads(buffer, matrix, scratch, correct[i], camX, camY, camZ, 0.002, CORRECT_FILL);
            }
            for (int i = 0; i < ghostCount; i++) {
                // Ghosts with a block model are drawn by submitGhostBlocks instead.
                if (ghostStates[i].getRenderShape() != RenderShape.MODEL) {
                    // A negative inflate shrinks the box. With -0.05 the size is 0.9, inset 0.05
                    // on each side, so the blue box sits inside the block space.
                    emitBlockQuads(buffer, matrix, scratch, ghosts[i], camX, camY, camZ, -0.05, GHOST_BOX_FILL);
                }
            }
        });
    }

    private static void emitBlockQuads(VertexConsumer buffer, Matrix4f matrix, Vector3f scratch, long packed,
            double camX, double camY, double camZ, double inflate, int color) {
        // Example: block (10, 64, -3), inflate 0.003, camera x 10.5 gives x0 = 10 - 0.003 - 10.5 =
        // -0.503, and size = 1.006, so x runs to 0.503.
        double x0 = BlockPos.getX(packed) - inflate - camX;
        double y0 = BlockPos.getY(packed) - inflate - camY;
        double z0 = BlockPos.getZ(packed) - inflate - camZ;
        double size = 1.0 + inflate * 2.0;
        emitBox(buffer, matrix, scratch, (float) x0, (float) y0, (float) z0,
                (float) (x0 + size), (float) (y0 + size), (float) (z0 + size), color);
    }

    /** Emits the six camera-relative faces of a box as quads. */
    private static void emitBox(VertexConsumer buffer, Matrix4f matrix, Vector3f s,
            float x0, float y0, float z0, float x1, float y1, float z1, int color) {
        // Each face lists its four corners in order around the face: down at y0, up at y1, north
        // at z0, south at z1, west at x0, east at x1.
        quad(buffer, matrix, s, color, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1); // down
        quad(buffer, matrix, s, color, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0); // up
        quad(buffer, matrix, s, color, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0); // north
        quad(buffer, matrix, s, color, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1); // south
        quad(buffer, matrix, s, color, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0); // west
        quad(buffer, matrix, s, color, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1); // east
    }

    private static void quad(VertexConsumer buffer, Matrix4f matrix, Vector3f s, int color,
            float ax, float ay, float az, float bx, float by, float bz,
            float cx, float cy, float cz, float dx, float dy, float dz) {
        // Position and colour only; the pass is untextured.
        matrix.transformPosition(ax, ay, az, s);
        // The scratch vector is overwritten by each transform, so a single instance serves every
        // vertex of a batch.
        buffer.addVertex(s.x, s.y, s.z).setColor(color);
        matrix.transformPosition(bx, by, bz, s);
        buffer.addVertex(s.x, s.y, s.z).setColor(color);
        matrix.transformPosition(cx, cy, cz, s);
        buffer.addVertex(s.x, s.y, s.z).setColor(color);
        matrix.transformPosition(dx, dy, dz, s);
        buffer.addVertex(s.x, s.y, s.z).setColor(color);
    }

    private static AABB blockBox(BlockPos pos, double inflate) {
        // Unit cube at the block's minimum corner, grown by inflate on every side; 0.004 makes
        // each edge 1.008 long.
        return new AABB(pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1).inflate(inflate);
    }

    private void submitFilledBoxes(PoseStack poseStack, GeometrySink sink, Vec3 camera, List<FilledBox> boxes) {
        if (boxes.isEmpty()) {
            return;
        }
        // The callback iterates an immutable copy, so later changes to the caller's list do not
        // change what it draws.
        List<FilledBox> copy = List.copyOf(boxes);
        double camX = camera.x;
        double camY = camera.y;
        double camZ = camera.z;
        sink.submit(poseStack, RenderTypes.debugQuads(), (pose, buffer) -> {
            Matrix4f matrix = pose.pose();
            Vector3f scratch = new Vector3f();
            for (FilledBox box : copy) {
                AABB b = box.box();
                // Boxes arrive in world coordinates. They are shifted by the camera in double
                // before narrowing to float, which keeps precision far from the origin.
                emitBox(buffer, matrix, scratch,
                        (float) (b.minX - camX), (float) (b.minY - camY), (float) (b.minZ - camZ),
                        (float) (b.maxX - camX), (float) (b.maxY - camY), (float) (b.maxZ - camZ),
                        box.color());
            }
        });
    }

    /** Draws the twelve edges of each box as camera-relative lines. */
    private void submitWireBoxes(PoseStack poseStack, GeometrySink sink, Vec3 camera, List<WireBox> boxes) {
        if (boxes.isEmpty()) {
            return;
        }
        List<WireBox> copy = List.copyOf(boxes);
        double camX = camera.x;
        double camY = camera.y;
        double camZ = camera.z;
        sink.submit(poseStack, RenderTypes.linesTranslucent(), (pose, buffer) -> {
            for (WireBox box : copy) {
                AABB b = box.box();
                float x0 = (float) (b.minX - camX);
                float y0 = (float) (b.minY - camY);
                float z0 = (float) (b.minZ - camZ);
                float x1 = (float) (b.maxX - camX);
                float y1 = (float) (b.maxY - camY);
                float z1 = (float) (b.maxZ - camZ);
                int c = box.color();
                // Four bottom edges, then four top edges, then four vertical edges; each is a
                // separate two-vertex segment.
                line(buffer, pose, c, x0, y0, z0, x1, y0, z0);
                line(buffer, pose, c, x1, y0, z0, x1, y0, z1);
                line(buffer, pose, c, x1, y0, z1, x0, y0, z1);
                line(buffer, pose, c, x0, y0, z1, x0, y0, z0);
                line(buffer, pose, c, x0, y1, z0, x1, y1, z0);
                line(buffer, pose, c, x1, y1, z0, x1, y1, z1);
                line(buffer, pose, c, x1, y1, z1, x0, y1, z1);
                line(buffer, pose, c, x0, y1, z1, x0, y1, z0);
                line(buffer, pose, c, x0, y0, z0, x0, y1, z0);
                line(buffer, pose, c, x1, y0, z0, x1, y1, z0);
                line(buffer, pose, c, x1, y0, z1, x1, y1, z1);
                line(buffer, pose, c, x0, y0, z1, x0, y1, z1);
            }
        });
    }

    private static void line(VertexConsumer buffer, PoseStack.Pose pose, int color,
            float x0, float y0, float z0, float x1, float y1, float z1) {
        // Each vertex carries the colour, the normalized line direction as normal, and the line width.
        float nx = x1 - x0;
        float ny = y1 - y0;
        float nz = z1 - z0;
        // Example: a segment from (0,0,0) to (3,0,4) has length 5, giving the normal (0.6, 0,
        // 0.8).
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A zero-length segment keeps a zero normal instead of dividing by zero.
        if (length > 0.0F) {
            nx /= length;
            ny /= length;
            nz /= length;
        }
        buffer.addVertex(pose, x0, y0, z0).setColor(color).setNormal(pose, nx, ny, nz).setLineWidth(LINE_WIDTH);
        buffer.addVertex(pose, x1, y1, z1).setColor(color).setNormal(pose, nx, ny, nz).setLineWidth(LINE_WIDTH);
    }

    /**
     * Emits one translucent vanilla block model per ghost through {@code translucentMovingBlock}.
     * Faces covered by a solid neighbouring ghost are skipped; colours use the vanilla tint.
     */
    private void submitGhostBlocks(PoseStack poseStack, GeometrySink sink, Vec3 camera,
            PlacementRenderCache.Snapshot snapshot, ClientLevel level, float alpha, float brightness) {
        int count = snapshot.ghostCount();
        // With no ghosts there are no model lookups and no tint work.
        if (count == 0) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        BlockStateModelSet modelSet = minecraft.getModelManager().getBlockStateModelSet();
        // A reference comparison detects a replaced model set. On first use cachedModelSet is
        // null, so the cache starts out bound to this set.
        if (modelSet != cachedModelSet) {
            // The model set changed: every cached model list is now stale.
            modelCache.clear();
            cachedModelSet = modelSet;
        }
        BlockColors blockColors = minecraft.getBlockColors();
        long[] positions = snapshot.ghostPositions();
        BlockState[] states = snapshot.ghostStates();
        Long2ObjectOpenHashMap<BlockState> lookup = snapshot.ghostLookup();
        // Indexed like the snapshot arrays. Entries stay null for ghosts that are not
        // MODEL-shaped, and the draw loop skips those.
        List<BlockStateModelPart>[] parts = new List[count];
        int[] tints = new int[count];
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        boolean any = false;
        for (int i = 0; i < count; i++) {
            // Only model-rendered ghosts get a model; the rest are drawn as boxes in submitVerification.
            if (states[i].getRenderShape() == RenderShape.MODEL) {
                // computeIfAbsent resolves each distinct state once across frames. The tint is
                // computed per position, because colorInWorld receives the ghost's own position.
                parts[i] = modelCache.computeIfAbsent(states[i], s -> collectParts(modelSet, s));
                cursor.set(positions[i]);
                tints[i] = tintColor(blockColors, states[i], level, cursor);
                any = true;
            }
        }
        // If every ghost is drawn as a box, no translucent batch is submitted.
        if (!any) {
            return;
        }
        // Example: alpha 0.4 gives round(102.0) = 102. Alpha 0 is raised to 13, and 1.5 (382.5,
        // rounded to 383) is capped at 255.
        int alphaByte = Math.max(13, Math.min(255, Math.round(alpha * 255.0F)));
        float[] shade = new float[SHADE.length];
        for (int i = 0; i < shade.length; i++) {
            // A per-call copy, so the brightness factor never alters the static SHADE table.
            shade[i] = SHADE[i] * brightness;
        }
        double camX = camera.x;
        double camY = camera.y;
        double camZ = camera.z;
        sink.submit(poseStack, RenderTypes.translucentMovingBlock(), (pose, buffer) -> {
            Matrix4f matrix = pose.pose();
            Vector3f position = new Vector3f();
            Vector3f normal = new Vector3f();
            for (int i = 0; i < count; i++) {
                List<BlockStateModelPart> blockParts = parts[i];
                if (blockParts == null) {
                    continue;
                }
                long packed = positions[i];
                int bx = BlockPos.getX(packed);
                int by = BlockPos.getY(packed);
                int bz = BlockPos.getZ(packed);
                float originX = (float) (bx - camX);
                float originY = (float) (by - camY);
                float originZ = (float) (bz - camZ);
                for (BlockStateModelPart part : blockParts) {
                    // Skip directional faces whose neighbour is a solid ghost.
                    for (Direction direction : Direction.values()) {
                        // Only neighbouring ghosts are checked, not blocks in the level. A face
                        // pressed against a solid ghost is dropped, while faces against world
                        // blocks are still drawn.
                        if (!isOccludedByGhost(lookup, bx, by, bz, direction)) {
                            emitQuads(buffer, matrix, pose, position, normal,
                                    part.getQuads(direction), originX, originY, originZ,
                                    tints[i], alphaByte, shade);
                        }
                    }
                    // Quads with no cull direction are emitted regardless of neighbours.
                    emitQuads(buffer, matrix, pose, position, normal,
                            part.getQuads(null), originX, originY, originZ,
                            tints[i], alphaByte, shade);
                }
            }
        });
    }

    private List<BlockStateModelPart> collectParts(BlockStateModelSet modelSet, BlockState state) {
        BlockStateModel model = modelSet.get(state);
        List<BlockStateModelPart> collected = new ArrayList<>();
        // Fixed seed keeps the chosen model variant stable.
        random.setSeed(42L);
        model.collectParts(random, collected);
        // This immutable copy is what modelCache stores and reuses across frames.
        return List.copyOf(collected);
    }

    private static int tintColor(BlockColors colors, BlockState state, ClientLevel level, BlockPos pos) {
        try {
            // Only tint source 0 is queried, and emitQuads applies the result only to quads whose
            // tint index is 0. A missing source or a thrown exception gives -1, which as ARGB is
            // opaque white, so such quads are only shaded, not tinted.
            BlockTintSource source = colors.getTintSource(state, 0);
            return source == null ? -1 : source.colorInWorld(state, level, pos);
        } catch (RuntimeException e) {
            return -1; // modded tint blowing up must not crash the frame
        }
    }

    private static boolean isOccludedByGhost(Long2ObjectOpenHashMap<BlockState> lookup,
            int x, int y, int z, Direction direction) {
        // The neighbour is the block plus the direction's unit step, packed the same way as the
        // snapshot positions.
        BlockState neighbour = lookup.get(BlockPos.asLong(x + direction.getStepX(),
                y + direction.getStepY(), z + direction.getStepZ()));
        // A neighbour that is not a solid render leaves the face visible.
        return neighbour != null && neighbour.isSolidRender();
    }

    /** Baked quads are in block-local space — offset into camera-relative world space and drawn full-bright. */
    private static void emitQuads(VertexConsumer buffer, Matrix4f matrix, PoseStack.Pose pose,
            Vector3f position, Vector3f normal, List<BakedQuad> quads, float ox, float oy, float oz,
            int tint, int alpha, float[] shades) {
        int n = quads.size();
        for (int q = 0; q < n; q++) {
            BakedQuad quad = quads.get(q);
            // Untinted quads, and tinted quads with any index other than 0, use -1 (white), so
            // only shading changes their colour.
            int base = quad.materialInfo().isTinted()
                    ? (quad.materialInfo().tintIndex() == 0 ? tint : -1)
                    : -1;
            // Example: a tint red of 128 on a west face with brightness 1 gives 128 × 0.6 = 76.8,
            // stored as 76. White on an up face with brightness 1.5 gives 382, capped at 255.
            float shade = shades[quad.direction().ordinal()];
            int color = ARGB.color(alpha,
                    Math.min(255, (int) (ARGB.red(base) * shade)),
                    Math.min(255, (int) (ARGB.green(base) * shade)),
                    Math.min(255, (int) (ARGB.blue(base) * shade)));
            // Full-bright lightmap so ghosts read identically everywhere; NO_OVERLAY = no hurt-flash.
            int light = 15728880;
            Vector3fc unit = quad.direction().getUnitVec3f();
            // The face direction's unit vector, put through the pose's normal transform, serves as
            // the normal for all four vertices.
            pose.transformNormal(unit, normal);
            for (int v = 0; v < 4; v++) {
                Vector3fc p = quad.position(v);
                // Quad positions are block-local; adding the camera-relative block origin places
                // them before the pose matrix applies.
                matrix.transformPosition(p.x() + ox, p.y() + oy, p.z() + oz, position);
                // Each vertex's UV is packed into one long and split back into U and V here.
                long uv = quad.packedUV(v);
                buffer.addVertex(position.x, position.y, position.z, color,
                        UVPair.unpackU(uv), UVPair.unpackV(uv),
                        OverlayTexture.NO_OVERLAY, light,
                        normal.x, normal.y, normal.z);
            }
        }
    }

    /**
     * Plain box-and-colour pairs passed from the submit helpers into their callbacks.
     */
    private record WireBox(AABB box, int color) {}

    private record FilledBox(AABB box, int color) {}
}
