// Stand-in for net.minecraft.world.item.DyeColor (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE("white"), ORANGE("orange"), MAGENTA("magenta"), LIGHT_BLUE("light_blue"), YELLOW("yellow"), LIME("lime"),
    PINK("pink"), GRAY("gray"), LIGHT_GRAY("light_gray"), CYAN("cyan"), PURPLE("purple"), BLUE("blue"),
    BROWN("brown"), GREEN("green"), RED("red"), BLACK("black");

    private final String name;

    DyeColor(String name) { this.name = name; }
    public int getId() { return ordinal(); }
    public String getName() { return name; }
    public String getSerializedName() { return name; }
    public static DyeColor byId(int id) { return id >= 0 && id < values().length ? values()[id] : WHITE; }
    @Override public String toString() { return name; }
}
