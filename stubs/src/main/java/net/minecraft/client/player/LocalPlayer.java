// Stand-in for net.minecraft.client.player.LocalPlayer (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client's own player: reads its input each tick (MovementInputUpdateEvent lets listeners change it). */
public class LocalPlayer extends Player {
    public final ClientPacketListener connection = new ClientPacketListener();
    public Input input;
    public float xBob, yBob, xBobO, yBobO;
    private boolean wasShiftKeyDown;

    public LocalPlayer(ClientLevel level, UUID id, String name) {
        super(level, id, name);
        Minecraft mc = Minecraft.getInstance();
        input = mc != null ? new KeyboardInput(mc.options) : new Input();
    }

    /** As the game: the server is told to close the same menu (which runs its removed()), then the client closes its own and the screen. */
    @Override public void closeContainer() {
        ServerPlayer server = PacketDistributor.serverPlayer.get();
        if (server != null && server.containerMenu.containerId == containerMenu.containerId) server.closeContainer();
        super.closeContainer();
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.screen != null) mc.setScreen(null);
    }

    /** Input first (then the event; sneaking follows the input), then the player tick and the sneak sent; the hand's view lag eases after the look. */
    @Override public void tick() {
        input.tick(isShiftKeyDown(), 0.3F);
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        setShiftKeyDown(input.shiftKeyDown);
        super.tick();
        // As the game's player command packet: a change of the sneak key reaches the server player.
        if (isShiftKeyDown() != wasShiftKeyDown) {
            wasShiftKeyDown = isShiftKeyDown();
            ServerPlayer server = PacketDistributor.serverPlayer.get();
            if (server != null) server.setShiftKeyDown(wasShiftKeyDown);
        }
        xBobO = xBob;
        yBobO = yBob;
        xBob += (getXRot() - xBob) * 0.5F;
        yBob += (getYRot() - yBob) * 0.5F;
    }
}
