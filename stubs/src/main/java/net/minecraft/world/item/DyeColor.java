// Stand-in for net.minecraft.world.item.DyeColor (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE("white"), ORANGE("orange"), MAGENTA("magenta"), LIGHT_BLUE("light_blue"), YELLOW("yellow"), LIME("lime"),
    PINK("pink"), GRAY("gray"), LIGHT_GRAY("light_gray"), CYAN("cyan"), PURPLE("purple"), BLUE("blue"),
    BROWN("brown"), GREEN("green"), RED("red"), BLACK("black");

    /**
     * Name only; the game's enum also stores ids and colors.
     */
    private final String name;

    DyeColor(String name) { this.name = name; }
    public String getName() { return name; }
    @Override public String toString() { return name; }
}
