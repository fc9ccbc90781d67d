// Stand-in for Minecraft's Player: a named entity with abilities, an inventory and a game mode.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final String name;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    private GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public float getEyeHeight() {
        // Fixed here; Minecraft's player eyes sit lower when crouching or swimming.
        return 1.62F;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The stack in the selected hotbar slot. */
    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    /** Sets the game mode and the abilities that come with it. */
    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        abilities.instabuild = gameMode == GameType.CREATIVE;
        abilities.mayBuild = !gameMode.isBlockPlacingRestricted();
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    /** How far the player reaches blocks: 5 in creative, else 4.5. */
    public double blockInteractionRange() {
        return isCreative() ? 5.0 : 4.5;
    }
}
