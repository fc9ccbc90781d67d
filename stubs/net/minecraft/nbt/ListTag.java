// Stand-in for Minecraft's ListTag: an NBT list of tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    /** Appends a tag; all elements must share one type. */
    public boolean add(Tag tag) {
        if (!tags.isEmpty() && tags.getFirst().getId() != tag.getId()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId()
                    + " to list of " + tags.getFirst().getId());
        }
        return tags.add(tag);
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(tags.isEmpty() ? 0 : tags.getFirst().getId());
        output.writeInt(tags.size());
        for (Tag tag : tags) {
            tag.write(output);
        }
    }
}
