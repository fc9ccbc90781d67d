/*
 * Builds the mod's nine key mappings under one caller-supplied category, each with a translation
 * key and a default key code. Two of the mappings default to unbound. all() returns them as one
 * list, for example so they can be registered together.
 */
package com.soldezo.input;

import com.soldezo.Constants;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class BuilderKeys {
    /**
     * Identifier in the mod's namespace with path main; the constructor does not read it and
     * instead takes its category as a parameter.
     */
    public static final Identifier CATEGORY_ID = Identifier.fromNamespaceAndPath(
            Constants.MOD_ID,
            "main"
    );

    public final KeyMapping openMenu;
    public final KeyMapping toggleBuilderMode;
    public final KeyMapping placeAtCrosshair;
    public final KeyMapping toggleGhost;
    /**
     * Layer stepping defaults to Page Up and Page Down, and layer-mode cycling defaults to Home.
     */
    public final KeyMapping layerUp;
    public final KeyMapping layerDown;
    public final KeyMapping cycleLayerMode;
    /** Unbound by default. */
    public final KeyMapping setPos1;
    public final KeyMapping setPos2;

    /**
     * Each mapping's first argument is its translation key, which also identifies it in the
     * options screen. All nine share the given category, so they are grouped together.
     */
    public BuilderKeys(KeyMapping.Category category) {
        this.openMenu = new KeyMapping(
                "key.client_builder_tools.open_menu",
                InputConstants.KEY_R,
                category
        );
        this.toggleBuilderMode = new KeyMapping(
                "key.client_builder_tools.toggle_builder_mode",
                InputConstants.KEY_B,
                category
        );
        this.placeAtCrosshair = new KeyMapping(
                "key.client_builder_tools.place_at_crosshair",
                InputConstants.KEY_M,
                category
        );
        this.toggleGhost = new KeyMapping(
                "key.client_builder_tools.toggle_ghost",
                InputConstants.KEY_G,
                category
        );
        this.layerUp = new KeyMapping(
                "key.client_builder_tools.layer_up",
                InputConstants.KEY_PAGEUP,
                category
        );
        this.layerDown = new KeyMapping(
                "key.client_builder_tools.layer_down",
                InputConstants.KEY_PAGEDOWN,
                category
        );
        this.cycleLayerMode = new KeyMapping(
                "key.client_builder_tools.cycle_layer_mode",
                InputConstants.KEY_HOME,
                category
        );
        this.setPos1 = new KeyMapping(
                "key.client_builder_tools.set_pos1",
                InputConstants.UNKNOWN.getValue(),
                category
        );
        // Like setPos1, this uses the unknown key's code, so it has no default binding until the
        // player assigns one.
        this.setPos2 = new KeyMapping(
                "key.client_builder_tools.set_pos2",
                InputConstants.UNKNOWN.getValue(),
                category
        );
    }

    /**
     * Returns an immutable list in a fixed order. A new field added to this class must also be
     * added here, or callers iterating this list will not see it.
     */
    public List<KeyMapping> all() {
        return List.of(
                openMenu,
                toggleBuilderMode,
                placeAtCrosshair,
                toggleGhost,
                layerUp,
                layerDown,
                cycleLayerMode,
                setPos1,
                setPos2
        );
    }
}
