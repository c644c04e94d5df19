// Stand-in for Bukkit's Inventory: numbered slots of item stacks, with a holder and a title.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class Inventory implements Iterable<ItemStack> {
    protected final ItemStack[] slots;
    private final InventoryHolder holder;
    private final String title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return slots.length;
    }

    public String getName() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public List<HumanEntity> getViewers() {
        return viewers;
    }

    /** The slots that iteration, getContents and adding walk. */
    protected int storageSize() {
        return slots.length;
    }

    public ItemStack getItem(int index) {
        return slots[index];
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public ItemStack[] getContents() {
        return Arrays.copyOf(slots, storageSize());
    }

    public void setContents(ItemStack[] items) {
        // An array longer than the storage has its extra items silently dropped, where Bukkit
        // throws IllegalArgumentException; a shorter one empties the remaining slots, as in
        // Bukkit.
        for (int i = 0; i < storageSize(); i++) {
            setItem(i, i < items.length ? items[i] : null);
        }
    }

    /** Tops up equal stacks, then fills empty slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        // A null element fails here with a NullPointerException after the earlier elements are
        // already stored, whereas Bukkit checks every element first and throws
        // IllegalArgumentException.
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            ItemStack item = items[n];
            int amount = item.getAmount();
            int max = item.getMaxStackSize();
            for (int i = 0; i < storageSize() && amount > 0; i++) {
                if (slots[i] != null && slots[i].isSimilar(item) && slots[i].getAmount() < max) {
                    int moved = Math.min(amount, max - slots[i].getAmount());
                    slots[i].setAmount(slots[i].getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int i = 0; i < storageSize() && amount > 0; i++) {
                if (slots[i] == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(amount, max));
                    slots[i] = put;
                    amount -= put.getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }

    /** Takes away just the amounts asked; returns what could not be found. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        // As in addItem, a null element fails only on reaching it, after the earlier removals have
        // been made.
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int amount = items[n].getAmount();
            for (int i = 0; i < slots.length && amount > 0; i++) {
                if (slots[i] != null && slots[i].isSimilar(items[n])) {
                    int taken = Math.min(amount, slots[i].getAmount());
                    slots[i].setAmount(slots[i].getAmount() - taken);
                    amount -= taken;
                    if (slots[i].getAmount() <= 0) {
                        slots[i] = null;
                    }
                }
            }
            if (amount > 0) {
                ItemStack rest = items[n].clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }

    /** Removes every stack equal to the item. */
    public void remove(ItemStack item) {
        for (int i = 0; i < slots.length; i++) {
            if (item.equals(slots[i])) {
                slots[i] = null;
            }
        }
    }

    public void remove(Material material) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getType() == material) {
                slots[i] = null;
            }
        }
    }

    public boolean contains(Material material) {
        return first(material) >= 0;
    }

    public boolean contains(ItemStack item) {
        return first(item) >= 0;
    }

    public boolean contains(Material material, int amount) {
        int count = 0;
        for (ItemStack slot : slots) {
            if (slot != null && slot.getType() == material) {
                count += slot.getAmount();
            }
        }
        return count >= amount;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        int count = 0;
        for (ItemStack slot : slots) {
            if (slot != null && slot.isSimilar(item)) {
                count += slot.getAmount();
            }
        }
        return count >= amount;
    }

    public int first(Material material) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getType() == material) {
                return i;
            }
        }
        return -1;
    }

    public int first(ItemStack item) {
        for (int i = 0; i < slots.length; i++) {
            if (item.equals(slots[i])) {
                return i;
            }
        }
        return -1;
    }

    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    public void clear(int index) {
        slots[index] = null;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        // Walks a copy, as a plain Iterator; Bukkit returns a ListIterator whose set writes back
        // into the inventory.
        return Arrays.asList(getContents()).iterator();
    }
}
