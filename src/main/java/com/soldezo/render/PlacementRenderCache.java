/*
 * Classifies each block of a placement against the client world as correct, missing or wrong and
 * publishes the result as a Snapshot. Each call to tick decides from a key built out of the
 * placement, layers, config, level and camera whether to start a scan with begin, then advances it
 * with continueScan until the time budget runs out. Every visited position goes through visit,
 * which fills the collected lists and totals. The cursor, sphere center and lists live in fields
 * so a scan resumes across ticks. finish then keeps the positions nearest the scan's center and
 * swaps in a new snapshot.
 */
package com.soldezo.render;

import com.soldezo.SoldeZo;
import com.soldezo.config.BuilderConfig;
import com.soldezo.placement.LayerRange;
import com.soldezo.placement.Placement;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Compares a placement against the world and hands the result over as a {@link Snapshot}. Readers
 * only see the last completed snapshot while a new scan is in progress.
 *
 * <p>A scan re-reads the world inside a sphere around the camera, skipping unloaded chunks, and it
 * yields to the caller once the time budget for a tick is spent, continuing on later ticks.
 */
public final class PlacementRenderCache {
    /**
     * Even when the camera bucket and structural key are unchanged, an idle cache rescans once
     * this many ticks have passed since the last publish.
     */
    private static final int REFRESH_TICKS = 10;
    // Per-category cap on collected positions.
    private static final int COLLECT_CAP = 400_000;

    /** Render input produced by a completed scan. */
    public record Snapshot(
            long[] ghostPositions,
            BlockState[] ghostStates,
            int ghostCount,
            Long2ObjectOpenHashMap<BlockState> ghostLookup,
            long[] correctPositions,
            int correctCount,
            long[] wrongPositions,
            int wrongCount,
            int totalCorrect,
            int totalWrong,
            int totalMissing) {

        /** Shown until a scan completes. */
        public static final Snapshot EMPTY = new Snapshot(
                new long[0],
                new BlockState[0],
                0,
                new Long2ObjectOpenHashMap<>(),
                new long[0],
                0,
                new long[0],
                0,
                0,
                0,
                0);
    }

    /**
     * Replaced as a whole by finish and clear, never modified in place.
     */
    private Snapshot published = Snapshot.EMPTY;

    /**
     * True from begin until finish. While it is set, the cursor fields and lists hold a partial
     * scan.
     */
    private boolean scanning;
    /**
     * The position key of the running scan. Its element 0 is the structural key, which tick
     * compares to detect a restart.
     */
    private Object scanKey;
    private Object publishedKey;
    private int ticksSincePublish;

    // Cursor over the placement bounds clamped around the camera, walked y-major across ticks.
    private int minX;
    private int minY;
    private int minZ;
    private int maxX;
    private int maxY;
    private int maxZ;
    private int curX;
    private int curY;
    private int curZ;

    /**
     * Captured at begin and used both for the sphere test and for nearest ordering in finish. A
     * scan therefore measures from where the camera was when it started.
     */
    private int centerX;
    private int centerY;
    private int centerZ;
    private long radiusSq;

    private final GrowableLongList ghosts = new GrowableLongList();
    /**
     * Parallel to ghosts: slot i holds the expected state for ghosts.get(i). It grows separately
     * from the list.
     */
    private BlockState[] ghostStates = new BlockState[1024];
    private final GrowableLongList correct = new GrowableLongList();
    private final GrowableLongList wrong = new GrowableLongList();
    private int totalCorrect;
    private int totalWrong;
    private int totalMissing;

    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    /** Latest completed scan. */
    public Snapshot snapshot() {
        return published;
    }

    /**
     * Only resets the published state and keys. The cursor and lists are reset by the next begin,
     * which runs on the next tick because publishedKey no longer matches.
     */
    public void clear() {
        published = Snapshot.EMPTY;
        scanning = false;
        scanKey = null;
        publishedKey = null;
    }

    public void tick(
            ClientLevel level,
            Placement placement,
            LayerRange layers,
            BlockPos camera,
            BuilderConfig config,
            long budgetNanos) {
        // Returns before counting the tick, so a missing placement or level leaves the empty
        // snapshot showing.
        if (placement == null || level == null) {
            clear();
            return;
        }

        ticksSincePublish++;

        // Identity hashes tie the key to the specific placement and level instances. A change to
        // any element restarts a scan even midway.
        Object structuralKey = List.of(
                System.identityHashCode(placement),
                placement.revision(),
                layers.revision(),
                config.renderRadius,
                config.compareBlockStates,
                config.showCorrectBlocks,
                System.identityHashCode(level));
        // The camera position is bucketed to 4 blocks so small movements reuse the published scan.
        Object positionKey = List.of(structuralKey, camera.getX() >> 2, camera.getY() >> 2, camera.getZ() >> 2);

        // During a scan, only a structural change restarts it. Camera movement alone lets the
        // current scan finish around its old center.
        if (scanning) {
            if (!structuralKey.equals(((List<?>) scanKey).get(0))) {
                begin(placement, layers, camera, config, positionKey);
            }
        } else if (!positionKey.equals(publishedKey) || ticksSincePublish >= REFRESH_TICKS) {
            begin(placement, layers, camera, config, positionKey);
        }

        // Checked again because begin may already have finished an empty region.
        if (scanning) {
            continueScan(level, placement, config, System.nanoTime() + budgetNanos);
        }
    }

    /**
     * Clamps the scan box to the intersection of the placement bounds, the visible layers and a
     * cube of the render radius around the camera. For example, origin x 0, max x 100, camera x 90
     * and radius 32 give minX 58 and maxX 100.
     */
    private void begin(Placement placement, LayerRange layers, BlockPos camera, BuilderConfig config, Object positionKey) {
        final int radius = config.renderRadius;
        BlockPos origin = placement.origin();
        BlockPos max = placement.maxCorner();
        int layerMin = layers.lowestVisible(origin.getY());
        int layerMax = layers.highestVisible(max.getY());

        minX = Math.max(origin.getX(), camera.getX() - radius);
        maxX = Math.min(max.getX(), camera.getX() + radius);
        minY = Math.max(Math.max(origin.getY(), layerMin), camera.getY() - radius);
        maxY = Math.min(Math.min(max.getY(), layerMax), camera.getY() + radius);
        minZ = Math.max(origin.getZ(), camera.getZ() - radius);
        maxZ = Math.min(max.getZ(), camera.getZ() + radius);
        centerX = camera.getX();
        centerY = camera.getY();
        centerZ = camera.getZ();
        // Widened to long before multiplying so a large radius cannot overflow the square.
        radiusSq = (long) radius * radius;
        curX = minX;
        curY = minY;
        curZ = minZ;

        ghosts.clear();
        correct.clear();
        wrong.clear();
        totalCorrect = 0;
        totalWrong = 0;
        totalMissing = 0;
        scanKey = positionKey;
        scanning = true;

        // An empty box publishes a snapshot with zero totals right away, and continueScan never
        // runs.
        if (minX > maxX || minY > maxY || minZ > maxZ) {
            finish(config);
        }
    }

    /**
     * Walks x innermost, then z, then y, so the cursor fields alone describe progress and the next
     * tick resumes exactly where this one stopped.
     */
    private void continueScan(ClientLevel level, Placement placement, BuilderConfig config, long deadline) {
        int steps = 0;
        while (curY <= maxY) {
            // Positions outside the sphere or in unloaded chunks are skipped without a read.
            long dy = curY - centerY;
            long dz = curZ - centerZ;
            long dx = curX - centerX;
            // The cube corners lie outside the sphere, so this test trims them. Shifting by 4
            // converts block coordinates to chunk coordinates.
            if (dx * dx + dy * dy + dz * dz <= radiusSq && SoldeZo.isChunkLoaded(level, curX >> 4, curZ >> 4)) {
                visit(level, placement, config, curX, curY, curZ);
            }
            if (++curX > maxX) {
                curX = minX;
                if (++curZ > maxZ) {
                    curZ = minZ;
                    curY++;
                }
            }
            // Reads the clock only every 512 steps, counting skipped positions too. A tick
            // therefore handles at least 512 positions and may overrun the deadline by up to 511.
            if ((++steps & 511) == 0 && System.nanoTime() >= deadline) {
                return;
            }
        }
        finish(config);
    }

    private void visit(ClientLevel level, Placement placement, BuilderConfig config, int x, int y, int z) {
        BlockState expected = placement.stateAtWorld(x, y, z);
        // Air or absent expected blocks add to no total.
        if (expected == null || expected.isAir()) {
            return;
        }
        cursor.set(x, y, z);
        BlockState actual = level.getBlockState(cursor);
        // With compareBlockStates set, the exact state instance must match. Otherwise any state of
        // the same block counts as correct.
        boolean isCorrect = config.compareBlockStates ? actual == expected : actual.getBlock() == expected.getBlock();
        long pos = BlockPos.asLong(x, y, z);

        if (isCorrect) {
            totalCorrect++;
            // Totals keep counting past the cap, so they can exceed the number of collected
            // positions.
            if (correct.size() < COLLECT_CAP) {
                correct.add(pos);
            }
        } else if (actual.isAir() || actual.canBeReplaced() && actual.getBlock() != expected.getBlock()) {
            totalMissing++;
            if (ghosts.size() < COLLECT_CAP) {
                // ghosts.size() before add is the index the new position will take, so the state
                // goes into that slot.
                if (ghosts.size() == ghostStates.length) {
                    ghostStates = Arrays.copyOf(ghostStates, ghostStates.length * 2);
                }
                ghostStates[ghosts.size()] = expected;
                ghosts.add(pos);
            }
        } else {
            totalWrong++;
            if (wrong.size() < COLLECT_CAP) {
                wrong.add(pos);
            }
        }
    }

    private void finish(BuilderConfig config) {
        scanning = false;
        publishedKey = scanKey;
        ticksSincePublish = 0;

        // Ghosts cap by the configured amount; wrong and correct boxes share the overlay box budget,
        // wrong boxes first.
        int ghostTake = Math.min(ghosts.size(), config.maxGhostBlocks);
        // When truncated, the result is ordered by distance. When everything fits, it stays in
        // scan order.
        int[] ghostOrder = nearest(ghosts, ghostTake);
        long[] ghostPositions = new long[ghostOrder.length];
        BlockState[] states = new BlockState[ghostOrder.length];
        // Keyed by packed position so renderers can fetch a ghost's state by position.
        Long2ObjectOpenHashMap<BlockState> lookup = new Long2ObjectOpenHashMap<>(Math.max(16, ghostOrder.length));
        for (int i = 0; i < ghostOrder.length; i++) {
            ghostPositions[i] = ghosts.get(ghostOrder[i]);
            states[i] = ghostStates[ghostOrder[i]];
            lookup.put(ghostPositions[i], states[i]);
        }

        int overlayBudget = config.maxOverlayBoxes;
        int wrongTake = Math.min(wrong.size(), overlayBudget);
        long[] wrongPositions = select(wrong, nearest(wrong, wrongTake));
        // Example: a budget of 1000 with 300 wrong boxes leaves up to 700 correct boxes. With 1200
        // wrong boxes, wrongTake is 1000 and no correct boxes remain.
        int correctTake = config.showCorrectBlocks ? Math.min(correct.size(), Math.max(0, overlayBudget - wrongTake)) : 0;
        long[] correctPositions = select(correct, nearest(correct, correctTake));

        // Drops state references so the reused array holds none between scans, and replaces an
        // oversized array with a small one.
        Arrays.fill(ghostStates, null);
        if (ghostStates.length > 65536) {
            ghostStates = new BlockState[1024];
        }

        published = new Snapshot(
                ghostPositions,
                states,
                ghostPositions.length,
                lookup,
                correctPositions,
                correctPositions.length,
                wrongPositions,
                wrongPositions.length,
                totalCorrect,
                totalWrong,
                totalMissing);

        // Safe only after the selected positions have been copied into the snapshot arrays above.
        ghosts.clear();
        correct.clear();
        wrong.clear();
    }

    private static long[] select(GrowableLongList source, int[] order) {
        long[] result = new long[order.length];
        for (int i = 0; i < order.length; i++) {
            result[i] = source.get(order[i]);
        }
        return result;
    }

    /** Indices of up to {@code limit} positions nearest the captured camera center. */
    private int[] nearest(GrowableLongList positions, int limit) {
        int size = positions.size();
        if (limit <= 0) {
            return new int[0];
        }
        // Returns indices in list order without computing distances when nothing must be dropped.
        if (size <= limit) {
            int[] all = new int[size];
            for (int i = 0; i < size; i++) {
                all[i] = i;
            }
            return all;
        }
        long[] keys = new long[size];
        for (int i = 0; i < size; i++) {
            long pos = positions.get(i);
            long dx = BlockPos.getX(pos) - centerX;
            long dy = BlockPos.getY(pos) - centerY;
            long dz = BlockPos.getZ(pos) - centerZ;
            // The clamp keeps the distance within 31 bits, so shifting it left by 32 stays
            // positive and sorting as long works. For example, distance 5 and index 3 give (5 <<
            // 32) | 3.
            long dist = Math.min(dx * dx + dy * dy + dz * dz, Integer.MAX_VALUE);
            // Squared distance in the high bits, original index in the low bits: sorting orders by
            // distance, ties by scan order.
            keys[i] = (dist << 32) | i;
        }
        Arrays.sort(keys);
        int[] result = new int[limit];
        for (int i = 0; i < limit; i++) {
            // The low 32 bits recover the index packed in above.
            result[i] = (int) (keys[i] & 0xFFFF_FFFFL);
        }
        return result;
    }

    /**
     * Append-only long buffer that doubles its array when full, so adds are amortized constant
     * time.
     */
    private static final class GrowableLongList {
        private long[] data = new long[1024];
        private int size;

        void add(long value) {
            if (size == data.length) {
                data = Arrays.copyOf(data, data.length * 2);
            }
            data[size++] = value;
        }

        long get(int index) {
            return data[index];
        }

        int size() {
            return size;
        }

        void clear() {
            size = 0;
            // A buffer grown past 65536 entries is replaced after a scan so one large region does
            // not keep its memory. Smaller buffers are reused.
            if (data.length > 64 * 1024) {
                data = new long[1024];
            }
        }
    }
}
