// Stand-in for net.minecraft.client.multiplayer.MultiPlayerGameMode (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The client's half of a right click: the game predicts it on the client (event, block, item, posted on the local
 * player and client level), then the use packet makes the server do the same (always sent, as the game's
 * startPrediction does, whether or not the client's event was cancelled).
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = ServerPlayerGameMode.useOn(player, minecraft.level, player.getItemInHand(hand), hand, hit);
        ServerPlayer server = PacketDistributor.serverPlayer.get();
        if (server != null) server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
        return result;
    }

    /** A right click in the air: event and Item.use on the client, then the server's use. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult result = InteractionResult.PASS;
        if (!player.isSpectator()) {
            PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
            if (event.isCanceled()) result = event.getCancellationResult();
            else {
                InteractionResultHolder<ItemStack> holder = player.getItemInHand(hand).use(minecraft.level, player, hand);
                if (holder.getObject() != player.getItemInHand(hand)) player.setItemInHand(hand, holder.getObject());
                result = holder.getResult();
            }
        }
        ServerPlayer server = PacketDistributor.serverPlayer.get();
        if (server != null) server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
        return result;
    }

    /** A right click on an entity: interactOn on the client, then the interact packet (the server player's interactOn). */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        InteractionResult result = player.isSpectator() ? InteractionResult.PASS : player.interactOn(target, hand);
        ServerPlayer server = PacketDistributor.serverPlayer.get();
        Entity onServer = server == null ? null : server.level().getEntity(target.getId());
        if (onServer != null) server.interactOn(onServer, hand);
        return result;
    }

    /** A right click on a point of an entity: EntityInteractSpecific then interactAt, on the client, then on the server (the interact-at packet). */
    public InteractionResult interactAt(Player player, Entity target, EntityHitResult hit, InteractionHand hand) {
        Vec3 local = hit.getLocation().subtract(target.getX(), target.getY(), target.getZ());
        InteractionResult result = player.isSpectator() ? InteractionResult.PASS : interactAt(player, target, local, hand);
        ServerPlayer server = PacketDistributor.serverPlayer.get();
        Entity onServer = server == null ? null : server.level().getEntity(target.getId());
        if (onServer != null) interactAt(server, onServer, local, hand);
        return result;
    }

    private static InteractionResult interactAt(Player player, Entity target, Vec3 local, InteractionHand hand) {
        PlayerInteractEvent.EntityInteractSpecific event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, hand, target, local));
        return event.isCanceled() ? event.getCancellationResult() : target.interactAt(player, local, hand);
    }
}
