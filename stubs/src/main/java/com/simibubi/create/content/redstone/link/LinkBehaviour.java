// Stand-in for com.simibubi.create.content.redstone.link.LinkBehaviour (Create): plain, written from the mod's calls.
package com.simibubi.create.content.redstone.link;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A redstone link on a block entity: two frequency slots, joining Create.REDSTONE_LINK_NETWORK_HANDLER on the
 * server at initialize and leaving it on unload. A receiver hands received strength to its callback; a
 * transmitter polls its supplier each tick and pushes changes through the network.
 */
public class LinkBehaviour extends BlockEntityBehaviour implements IRedstoneLinkable {
    public static final BehaviourType<LinkBehaviour> TYPE = new BehaviourType<>();

    private final IntConsumer signalCallback;
    private final IntSupplier transmission;
    private Frequency frequencyFirst = Frequency.EMPTY;
    private Frequency frequencyLast = Frequency.EMPTY;
    private int receivedStrength;
    private int transmittedStrength;
    private boolean joined;

    /**
     * The slots argument is ignored here, so no frequency boxes exist to click or draw, whereas
     * Create uses the two transforms to place the slots on the block.
     */
    protected LinkBehaviour(SmartBlockEntity be, Pair<ValueBoxTransform, ValueBoxTransform> slots,
                            IntConsumer signalCallback, IntSupplier transmission) {
        super(be);
        this.signalCallback = signalCallback;
        this.transmission = transmission;
    }

    public static LinkBehaviour receiver(SmartBlockEntity be, Pair<ValueBoxTransform, ValueBoxTransform> slots,
                                         IntConsumer signalCallback) {
        return new LinkBehaviour(be, slots, signalCallback, null);
    }

    public static LinkBehaviour transmitter(SmartBlockEntity be, Pair<ValueBoxTransform, ValueBoxTransform> slots,
                                            IntSupplier transmission) {
        return new LinkBehaviour(be, slots, null, transmission);
    }

    private boolean onServer() {
        Level level = getWorld();
        return level != null && !level.isClientSide;
    }

    @Override
    public void initialize() {
        super.initialize();
        if (!onServer()) return;
        if (transmission != null) transmittedStrength = transmission.getAsInt();
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(getWorld(), this);
        joined = true;
    }

    @Override
    public void tick() {
        super.tick();
        if (transmission == null || !joined || !onServer()) return;
        int power = transmission.getAsInt();
        if (power != transmittedStrength) {
            transmittedStrength = power;
            Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(getWorld(), this);
        }
    }

    @Override
    public void unload() {
        if (joined && getWorld() != null) Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(getWorld(), this);
        joined = false;
        super.unload();
    }

    /** Sets one slot (count 1); on change re-keys the network membership and syncs the block entity. */
    public void setFrequency(boolean first, ItemStack stack) {
        Frequency next = Frequency.of(stack);
        if (ItemStack.isSameItemSameComponents(next.getStack(), (first ? frequencyFirst : frequencyLast).getStack())) return;
        boolean rejoin = joined && onServer();
        if (rejoin) Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(getWorld(), this);
        if (first) frequencyFirst = next; else frequencyLast = next;
        if (rejoin) Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(getWorld(), this);
        blockEntity.sendData();
    }

    @Override
    public Couple<Frequency> getNetworkKey() { return Couple.create(frequencyFirst, frequencyLast); }

    @Override
    public int getTransmittedStrength() { return isListening() ? 0 : transmittedStrength; }

    @Override
    public void setReceivedStrength(int power) {
        if (!isListening() || power == receivedStrength) return;
        receivedStrength = power;
        signalCallback.accept(power);
    }

    @Override
    public boolean isListening() { return signalCallback != null; }

    @Override
    public boolean isAlive() {
        Level level = getWorld();
        return level != null && !blockEntity.isRemoved() && level.getBlockEntity(getPos()) == blockEntity;
    }

    @Override
    public BlockPos getLocation() { return getPos(); }

    @Override
    public BehaviourType<?> getType() { return TYPE; }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(nbt, registries, clientPacket);
        if (!frequencyFirst.getStack().isEmpty()) nbt.put("FrequencyFirst", frequencyFirst.getStack().save(registries));
        if (!frequencyLast.getStack().isEmpty()) nbt.put("FrequencyLast", frequencyLast.getStack().save(registries));
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(nbt, registries, clientPacket);
        Frequency first = Frequency.of(ItemStack.parseOptional(registries, nbt.getCompound("FrequencyFirst")));
        Frequency last = Frequency.of(ItemStack.parseOptional(registries, nbt.getCompound("FrequencyLast")));
        boolean rejoin = joined && onServer() && !getNetworkKey().equals(Couple.create(first, last));
        if (rejoin) Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(getWorld(), this);
        frequencyFirst = first;
        frequencyLast = last;
        if (rejoin) Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(getWorld(), this);
    }
}
