// Stand-in for net.minecraft.server.level.ServerPlayer (Minecraft + NeoForge openMenu with extra data): plain, written from the mod's calls.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ServerPlayer extends Player {
    /** Stand-in hook the client side fills: opens the client menu and screen from what the server sent. Null = no client. */
    @Nullable public static ClientMenuOpener clientMenuOpener;

    @FunctionalInterface
    public interface ClientMenuOpener {
        void open(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf extraData);
    }

    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private int containerCounter;

    public ServerPlayer(ServerLevel level, UUID id, String name) { super(level, id, name); }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** Builds the server menu, writes the extra data and hands both to the client hook. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        extraDataWriter.accept(buf);
        containerMenu = menu;
        if (clientMenuOpener != null) clientMenuOpener.open(menu.getType(), menu.containerId, provider.getDisplayName(), buf);
        return OptionalInt.of(menu.containerId);
    }
}
