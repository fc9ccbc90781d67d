// Stand-in for Minecraft's BakedQuad: one four-vertex face of a block model in block-local space.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.core.Direction;

import org.joml.Vector3fc;

public record BakedQuad(Vector3fc[] positions, long[] packedUVs, Direction direction, MaterialInfo materialInfo) {
    /** Vertex position, 0..3. */
    public Vector3fc position(int vertex) {
        return positions[vertex];
    }

    /** Vertex texture coordinate packed by UVPair.pack, 0..3. */
    public long packedUV(int vertex) {
        return packedUVs[vertex];
    }

    /** How the face is coloured: tint index -1 means untinted. */
    public record MaterialInfo(int tintIndex) {
        public boolean isTinted() {
            return tintIndex != -1;
        }
    }
}
