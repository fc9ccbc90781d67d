package com.soldezo.gui;

/**
 * Shared colour palette for the mod's GUI.
 *
 * <p>All colours are ARGB-packed {@code int}s (high byte = alpha).
 */
public final class Theme {
    // ── Screen backdrop ──────────────────────────────────────────
    /** Semi-transparent black backdrop. */
    public static final int BACKDROP = 0x66000000;

    // ── Panel surfaces ───────────────────────────────────────────
    /** Panel background. */
    public static final int PANEL = 0xF2181B22;
    /** Panel border. */
    public static final int PANEL_BORDER = 0xFF2C313C;
    /** Header band. */
    public static final int HEADER = 0xFF1F232C;

    // ── Interactive surfaces (widgets) ───────────────────────────
    /** Idle widget background. */
    public static final int SURFACE = 0xFF232833;
    /** Widget background when hovered. */
    public static final int SURFACE_HOVER = 0xFF2C3240;
    /** Outline around non-hovered widgets. */
    public static final int SURFACE_BORDER = 0xFF343A47;
    /** Background of text fields. */
    public static final int FIELD = 0xFF12151B;
    /** Semi-transparent HUD background. */
    public static final int HUD_BACKGROUND = 0xD0181B22;

    // ── Accent ───────────────────────────────────────────────────
    /** Primary accent blue. */
    public static final int ACCENT = 0xFF4F8CFF;
    /** Accent hover state. */
    public static final int ACCENT_HOVER = 0xFF6EA0FF;
    /** Translucent accent fill, e.g. for slider tracks. */
    public static final int ACCENT_SOFT = 0x334F8CFF;
    /** Green for success indicators. */
    public static final int SUCCESS = 0xFF3CCB7F;
    /** Red for danger actions. */
    public static final int DANGER = 0xFFE5534B;
    /** Danger hover state. */
    public static final int DANGER_HOVER = 0xFFF06A62;
    /** Amber for warnings. */
    public static final int WARNING = 0xFFF0B429;

    // ── Selection markers ────────────────────────────────────────
    /** Pos1 marker colour. */
    public static final int POS1 = 0xFF5B8CFF;
    /** Pos2 marker colour. */
    public static final int POS2 = 0xFFFF5B5B;

    // ── Text ─────────────────────────────────────────────────────
    /** Primary text. */
    public static final int TEXT = 0xFFE8EAED;
    /** Muted secondary text. */
    public static final int TEXT_MUTED = 0xFF9AA0AA;
    /** Dim text. */
    public static final int TEXT_DIM = 0xFF6B7280;
    /** Text on an {@code ACCENT}-coloured fill. */
    public static final int TEXT_ON_ACCENT = 0xFFFFFFFF;

    /**
     * Holds only constants, so it cannot be instantiated. ACCENT_SOFT uses ACCENT's RGB at alpha
     * 0x33 (51/255, about 20%), so the slider track tints whatever is drawn beneath it. BACKDROP
     * (0x66), PANEL (0xF2) and HUD_BACKGROUND (0xD0) are also translucent. Every other colour has
     * alpha 0xFF.
     */
    private Theme() {
    }
}
