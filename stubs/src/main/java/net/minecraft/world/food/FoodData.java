// Stand-in for net.minecraft.world.food.FoodData (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;

    /** Adds nutrition (food capped at 20) and saturation (capped at the food level). */
    public void eat(int nutrition, float saturation) {
        foodLevel = Math.max(0, Math.min(20, foodLevel + nutrition));
        saturationLevel = Math.max(0f, Math.min(foodLevel, saturationLevel + saturation));
    }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = level; }
}
