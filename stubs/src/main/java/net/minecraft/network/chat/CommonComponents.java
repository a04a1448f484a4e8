// Stand-in for net.minecraft.network.chat.CommonComponents (Minecraft): plain, written from the mod's calls.
package net.minecraft.network.chat;

/** The shared GUI texts. */
public class CommonComponents {
    public static final Component GUI_DONE = Component.translatable("gui.done");
    public static final Component OPTION_ON = Component.translatable("options.on");
    public static final Component OPTION_OFF = Component.translatable("options.off");

    public static MutableComponent optionStatus(Component option, boolean on) { return optionNameValue(option, on ? OPTION_ON : OPTION_OFF); }
    public static MutableComponent optionNameValue(Component caption, Component value) { return Component.translatable("options.generic_value", caption, value); }
}
