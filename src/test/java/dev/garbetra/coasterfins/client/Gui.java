package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.Host;
import java.lang.reflect.Field;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.minecraft.world.InteractionResult;

/** The player's hand on the open screen: finds widgets by the translation keys they show, clicks them where they are drawn. */
final class Gui {
    private Gui() {
    }

    static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /** The first widget of the open screen whose message shows {@code key} (in itself or an argument). */
    static AbstractWidget widget(String key) {
        for (var c : screen().children())
            if (c instanceof AbstractWidget w && w.visible && shows(w.getMessage(), key)) return w;
        throw new AssertionError("no widget showing " + key + " on " + screen());
    }

    private static boolean shows(Object o, String key) {
        if (!(o instanceof Component c)) return false;
        if (c.getContents() instanceof TranslatableContents t) {
            if (t.getKey().equals(key)) return true;
            for (Object a : t.getArgs()) if (shows(a, key)) return true;
        }
        for (Component s : c.getSiblings()) if (shows(s, key)) return true;
        return false;
    }

    /** The player's right click on a face of a block, as the client makes it (after the server's slots reached it). */
    static InteractionResult useOn(BlockPos pos, Direction face, InteractionHand hand) {
        Host.tick(1);
        Minecraft mc = Minecraft.getInstance();
        return mc.gameMode.useItemOn(mc.player, hand, Host.hit(pos, face));
    }

    /** The player's right click in the air with what the hand holds, as the client makes it. */
    static InteractionResult use(InteractionHand hand) {
        Host.tick(1);
        Minecraft mc = Minecraft.getInstance();
        return mc.gameMode.useItem(mc.player, hand);
    }

    private static boolean keyCancelled;

    static {
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, InputEvent.InteractionKeyMappingTriggered.class,
                e -> keyCancelled = e.isCanceled());
    }

    /**
     * The use key pressed, the crosshair on the block looked at within reach (else a miss), as the game's pick sets it;
     * true when the key event was cancelled, so the click went no further.
     */
    static boolean useKey() {
        Minecraft mc = Minecraft.getInstance();
        mc.hitResult = mc.player.pick(mc.player.blockInteractionRange(), 1f, false);
        mc.startUseItem();
        return keyCancelled;
    }

    /** A left click (press and release) at the widget's centre. */
    static void press(AbstractWidget w) {
        clickAt(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }

    /** A left click on a slider at this fraction of its track. */
    static void slide(AbstractWidget slider, double fraction) {
        clickAt(slider.getX() + 4 + fraction * (slider.getWidth() - 8), slider.getY() + slider.getHeight() / 2.0, 0);
    }

    /** A click at a point given in the screen's panel space, mapped to the window through the screen's panel fit. */
    static void clickAt(double x, double y, int button) {
        Screen s = screen();
        double[] at = toWindow(s, x, y);
        s.mouseClicked(at[0], at[1], button);
        s.mouseReleased(at[0], at[1], button);
    }

    /** A scroll of the mouse wheel over the widget's centre. */
    static void scroll(AbstractWidget w, double amount) {
        double[] at = toWindow(screen(), w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
        screen().mouseScrolled(at[0], at[1], 0, amount);
    }

    /** A left click on a slot of the open container screen. */
    static void clickSlot(Slot slot) {
        AbstractContainerScreen<?> s = (AbstractContainerScreen<?>) screen();
        clickAt(s.getGuiLeft() + slot.x + 8, s.getGuiTop() + slot.y + 8, 0);
    }

    /** The open screen's widgets of this type, in the order the screen added them. */
    static <T> java.util.List<T> widgets(Class<T> type) {
        return screen().children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    static double[] toWindow(Screen s, double x, double y) {
        GuiFit fit = fitOf(s);
        if (fit == null || fit.scale() >= 0.999F) return new double[] {x, y};
        double cx = read(fit, "cx"), cy = read(fit, "cy");
        return new double[] {cx + (x - cx) * fit.scale(), cy + (y - cy) * fit.scale()};
    }

    private static GuiFit fitOf(Screen s) {
        for (Class<?> c = s.getClass(); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getType() == GuiFit.class) return (GuiFit) get(f, s);
        return null;
    }

    private static double read(GuiFit fit, String name) {
        try {
            return (double) get(GuiFit.class.getDeclaredField(name), fit);
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    private static Object get(Field f, Object o) {
        try {
            f.setAccessible(true);
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
