// Stand-in for Minecraft's CollisionContext: who asks for a block's shape (the stand-in's shapes don't depend on it).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    /** The context of the given entity. */
    static CollisionContext of(Entity entity) {
        // Entity is ignored.
        return new CollisionContext() {
        };
    }
}
