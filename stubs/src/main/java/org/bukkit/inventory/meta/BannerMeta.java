// Stand-in for Bukkit's BannerMeta: a banner's base colour and patterns.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;

public class BannerMeta extends ItemMeta {
    /**
     * No accessor here, unlike Bukkit's getBaseColor and setBaseColor, so it stays null.
     */
    private DyeColor baseColor;
    private List<Pattern> patterns = new ArrayList<>();

    public List<Pattern> getPatterns() {
        return new ArrayList<>(patterns);
    }

    public void setPatterns(List<Pattern> patterns) {
        this.patterns = new ArrayList<>(patterns);
    }

    @Override
    public BannerMeta clone() {
        BannerMeta copy = (BannerMeta) super.clone();
        copy.patterns = new ArrayList<>(patterns);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(baseColor, ((BannerMeta) o).baseColor)
            && patterns.equals(((BannerMeta) o).patterns);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
