// Stand-in for Forge's RenderHighlightEvent: posted before the outline of the targeted block or entity is drawn.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

public abstract class RenderHighlightEvent {
    private CustomRenderer customRenderer;

    /** Sets a renderer run after the event, with the frame's collector. */
    public void setCustomRenderer(CustomRenderer customRenderer) {
        this.customRenderer = customRenderer;
    }

    public CustomRenderer getCustomRenderer() {
        return customRenderer;
    }

    @FunctionalInterface
    public interface CustomRenderer {
        void render(SubmitNodeCollector collector, PoseStack poseStack, LevelRenderState levelState);
    }

    /** While the crosshair is on a block. */
    public static final class Block extends RenderHighlightEvent {
        public static final CancellableEventBus<Block> BUS = new CancellableEventBus<>();
        private final BlockHitResult target;

        public Block(BlockHitResult target) {
            this.target = target;
        }

        public BlockHitResult getTarget() {
            return target;
        }
    }

    /** While the crosshair is on an entity. */
    public static final class Entity extends RenderHighlightEvent {
        public static final CancellableEventBus<Entity> BUS = new CancellableEventBus<>();
    }
}
