package com.soldezo.placement;

/**
 * Which vertical slices of the placement are shown to the player.
 * All modes work in absolute world Y.
 */
public final class LayerRange {

    public enum Mode {
        ALL("all"),
        SINGLE("single"),
        ALL_BELOW("all_below"),
        RANGE("range");

        private final String id;

        Mode(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        public Mode next() {
            Mode[] values = values();
            // Cycles in declaration order and wraps from RANGE back to ALL, so reordering the
            // constants changes the cycle.
            return values[(ordinal() + 1) % values.length];
        }
    }

    private Mode mode = Mode.ALL;
    private int current;
    private int rangeMin;
    private int rangeMax;
    private int revision;

    public Mode mode() {
        return mode;
    }

    public int current() {
        return current;
    }

    public int rangeMin() {
        return rangeMin;
    }

    public int rangeMax() {
        return rangeMax;
    }

    public int revision() {
        return revision;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // Every mutator bumps revision, even when it sets the value already held.
        revision++;
    }

    public void setCurrent(int y) {
        current = y;
        revision++;
    }

    public void setRange(int a, int b) {
        // Arguments may come in either order; the stored range always has rangeMin <= rangeMax.
        rangeMin = Math.min(a, b);
        rangeMax = Math.max(a, b);
        revision++;
    }

    public void resetFor(int minY, int maxY) {
        current = minY;
        rangeMin = minY;
        rangeMax = maxY;
        revision++;
    }

    /**
     * Shift the visible layer(s). In "all" mode this first collapses to a single
     * layer. In "range" mode both ends move together.
     */
    public void shift(int delta, int minY, int maxY) {
        if (mode == Mode.ALL) {
            mode = Mode.SINGLE;
            // current may lie outside the bounds when leaving ALL, so it is pulled in before the
            // delta is applied.
            current = clamp(current, minY, maxY);
        }
        if (mode == Mode.RANGE) {
            int span = rangeMax - rangeMin;
            // The upper bound keeps the span inside the bounds: minY 60, maxY 70, span 4, rangeMin
            // 64, delta +10 gives newMin 66. If span exceeds maxY - minY, the bound falls back to
            // minY.
            int newMin = clamp(rangeMin + delta, minY, Math.max(minY, maxY - span));
            rangeMin = newMin;
            // Moving only the low end and re-adding span keeps the range width fixed.
            rangeMax = newMin + span;
        } else {
            current = clamp(current + delta, minY, maxY);
        }
        revision++;
    }

    /** Lowest Y that is visible under the current mode. */
    public int lowestVisible(int minY) {
        return switch (mode) {
            case ALL, ALL_BELOW -> minY;
            case SINGLE -> current;
            case RANGE -> rangeMin;
        };
    }

    /** Highest Y that is visible under the current mode. */
    public int highestVisible(int maxY) {
        return switch (mode) {
            case ALL -> maxY;
            case SINGLE, ALL_BELOW -> current;
            case RANGE -> rangeMax;
        };
    }

    public boolean isVisible(int y) {
        return switch (mode) {
            case ALL -> true;
            case SINGLE -> y == current;
            case ALL_BELOW -> y <= current;
            case RANGE -> y >= rangeMin && y <= rangeMax;
        };
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
