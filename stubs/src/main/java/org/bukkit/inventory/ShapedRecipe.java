// Stand-in for Bukkit's ShapedRecipe: a result, a shape of rows and what each letter stands for.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

public class ShapedRecipe implements Recipe {
    private final ItemStack result;
    private String[] rows = new String[0];
    private final Map<Character, ItemStack> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(ItemStack result) {
        this.result = result.clone();
    }

    public ShapedRecipe shape(String... shape) {
        // Rows are kept as given; Bukkit rejects shapes outside one to three rows of one to three
        // characters.
        rows = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        return setIngredient(key, ingredient, 0);
    }

    public ShapedRecipe setIngredient(char key, Material ingredient, int data) {
        ingredients.put(key, new ItemStack(ingredient, 1, (short) data));
        return this;
    }

    public String[] getShape() {
        return rows.clone();
    }

    public Map<Character, ItemStack> getIngredientMap() {
        return ingredients;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
