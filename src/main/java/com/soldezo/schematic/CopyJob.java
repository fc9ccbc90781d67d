package com.soldezo.schematic;

import com.soldezo.SoldeZo;
import com.soldezo.Constants;
import com.soldezo.nbt.NbtIO;
import com.soldezo.nbt.NbtTag;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An in-progress client-side selection copy. It reads the live client world directly, budgeted
 * per tick, and assembles the clipboard volume as raw palette indexes. A chunk found unloaded
 * during the copy fails the job, and the job can be cancelled.
 */
public final class CopyJob {
    /** The job's lifecycle. */
    public enum Status {RUNNING, DONE, FAILED}

    /** The level being copied; its chunks must stay loaded while the copy runs. */
    private final ClientLevel level;

    /** The selection's world bounds and derived clipboard shape. */
    private final BlockPos min;
    private final int width;
    private final int height;
    private final int length;

    /** {@code min - playerPos}: the selection's minimum relative to the player. */
    private final BlockPos copyOffset;

    /** The clipboard's file name and data version, carried onto the produced {@link Schematic}. */
    private final String name;
    private final int dataVersion;

    private final int total;
    private PaletteBuilder palette = new PaletteBuilder();
    private final Map<Integer, Schematic.BlockEntityData> blockEntities = new HashMap<>();

    /** The one pooled cursor every per-block read and capture lookup mutates and reuses. */
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    /** The mutable clipboard volume, released on failure. */
    private BlockIndexArray blocks;

    /** Blocks walked so far; doubles as the flat index (x fastest, then z, then y). */
    private int index;

    private Status status = Status.RUNNING;
    private String failure;
    private Schematic result;

    /** A fresh job copying the box between the two selection corners, lowest corner first. */
    public CopyJob(ClientLevel level, BlockPos min, BlockPos max, BlockPos playerPos, String name, int dataVersion) {
        this.level = level;
        this.min = min;
        this.width = max.getX() - min.getX() + 1;
        this.height = max.getY() - min.getY() + 1;
        this.length = max.getZ() - min.getZ() + 1;
        // For example, min (10,64,-5) with the player at (12,70,0) gives an offset of (-2,-6,-5).
        this.copyOffset = min.subtract(playerPos);
        this.name = name;
        this.dataVersion = dataVersion;

        // The product is computed in long so a large box cannot wrap to a small or negative int
        // before the check. The cast below only sees volumes within the limit.
        long volume = (long) width * height * length;
        if (volume > 2147483639L) {
            throw new IllegalArgumentException("Selection too large");
        }
        this.total = (int) volume;
        // The array starts byte-backed and is widened by paletteIndex as the palette grows.
        this.blocks = BlockIndexArray.create(total, 1);
    }

    /** The level this job copies from. */
    public ClientLevel level() {
        return level;
    }

    /** The human-readable failure (a client message), or null when not failed. */
    public String failure() {
        return failure;
    }

    /** The finished clipboard, present once the job is {@link Status#DONE}. */
    public Schematic result() {
        return result;
    }

    /** Completion ratio {@code [0,1]}, for the progress HUD. */
    public float progress() {
        // Guards the division when the volume is zero.
        return total == 0 ? 1f : (float) index / total;
    }

    /**
     * Walks the selection for at most {@code budgetNanos}, recording each block's palette index
     * and any block entity found. Returns the (possibly unchanged) status. A chunk found unloaded
     * mid-copy fails the whole job rather than writing holes into the clipboard.
     */
    public Status step(long budgetNanos) {
        if (status != Status.RUNNING) {
            return status;
        }

        long deadline = System.nanoTime() + budgetNanos;
        // This is one y layer. With width 4 and length 3 the layer is 12, so index 29 decodes to
        // y=2, then rest 5 gives z=1 and x=1.
        int areaXZ = width * length;
        // Integer.MIN_VALUE is no real chunk coordinate, so the first block always triggers a
        // fresh loaded-chunk check.
        int lastChunkX = Integer.MIN_VALUE;
        // These are reset on every step call, so the first chunk of each tick is rechecked; chunks
        // can unload between ticks.
        int lastChunkZ = Integer.MIN_VALUE;

        while (index < total) {
            int y = index / areaXZ;
            int rest = index - y * areaXZ;
            int z = rest / width;
            int x = rest - z * width;

            int worldX = min.getX() + x;
            int worldY = min.getY() + y;
            int worldZ = min.getZ() + z;
            // The arithmetic shift floors negatives: worldX -1 gives chunk -1, where integer
            // division by 16 would give 0.
            int chunkX = worldX >> 4;
            int chunkZ = worldZ >> 4;
            if (chunkX != lastChunkX || chunkZ != lastChunkZ) {
                // The loaded-chunk probe only fires when the chunk changes instead of per block.
                if (!SoldeZo.isChunkLoaded(level, chunkX, chunkZ)) {
                    fail("Chunk " + chunkX + ", " + chunkZ + " was unloaded during the copy");
                    return status;
                }
                lastChunkX = chunkX;
                lastChunkZ = chunkZ;
            }

            cursor.set(worldX, worldY, worldZ);
            BlockState state = level.getBlockState(cursor);
            blocks.set(index, paletteIndex(state));
            if (state.hasBlockEntity()) {
                captureBlockEntity(index, cursor);
            }

            index++;
            // The clock is read only every 256 blocks to keep nanoTime off the per-block path. A
            // step can therefore overrun its budget by up to 255 blocks, and it always advances at
            // least 256 blocks or to the end.
            if ((index & 0xFF) == 0 && System.nanoTime() >= deadline) {
                break;
            }
        }

        // The result is built only once every block has been walked. A step that stops early
        // leaves the job RUNNING.
        if (index >= total) {
            result = new Schematic(name, width, height, length, palette.states(),
                    blocks, blockEntities, copyOffset, min.immutable(), dataVersion, 0);
            status = Status.DONE;
        }
        return status;
    }

    /** Abandons the job, e.g. on dimension change or disconnect. */
    public void cancel(String reason) {
        // Cancelling a finished or failed job does nothing, so the first failure message is kept.
        if (status == Status.RUNNING) {
            fail(reason);
        }
    }

    /** Marks the job failed and releases the mutable volume. */
    private void fail(String reason) {
        status = Status.FAILED;
        failure = reason;
        // Dropping the volume is safe because step returns early once the status is no longer
        // RUNNING.
        blocks = null;
        palette = new PaletteBuilder();
        blockEntities.clear();
    }

    /** {@link PaletteBuilder#indexOf(BlockState)} plus widening the index array if the palette grew past its capacity. */
    private int paletteIndex(BlockState state) {
        int index = palette.indexOf(state);
        blocks = blocks.ensureCapacity(palette.size());
        return index;
    }

    /**
     * Captures the loaded block entity at {@code pos} as its id plus an NBT payload, read from
     * the synced client data. Entities whose payload cannot be serialized are skipped.
     */
    private void captureBlockEntity(int blockIndex, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) {
            return;
        }
        try {
            Identifier id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType());
            if (id == null) {
                return;
            }
            CompoundTag tag = blockEntity.saveWithoutMetadata(level.registryAccess());
            // Block entities are keyed by the same flat index as the block array.
            blockEntities.put(blockIndex, new Schematic.BlockEntityData(id.toString(), convert(tag)));
        } catch (RuntimeException | IOException e) {
            // A block entity whose synced state can't be read is dropped from the
            // copy rather than failing the whole job; the rest of the clipboard stays usable.
            Constants.LOG.debug("Skipping block entity at {} that failed to serialize on the client", pos, e);
        }
    }

    /** Re-encodes the vanilla compound tag as this module's own tag type by round-tripping raw bytes. */
    private static NbtTag.CompoundTag convert(CompoundTag tag) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // The try-with-resources block flushes and closes the stream before toByteArray reads
            // the buffer.
            NbtIo.write(tag, out);
        }
        // 16 MiB roundtrip limit.
        return NbtIO.readBytes(bytes.toByteArray(), 16L << 20).tag();
    }
}
