// Stand-in for Bukkit's MaterialData: an item type with its legacy data value.
package org.bukkit.material;

import org.bukkit.Material;

public class MaterialData {
    private final Material type;
    private final byte data;

    public MaterialData(Material type, byte data) {
        this.type = type;
        this.data = data;
    }

    public Material getItemType() {
        return type;
    }

    public int getItemTypeId() {
        return type.getId();
    }

    public byte getData() {
        return data;
    }
}
