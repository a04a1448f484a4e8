package dev.garbetra.coasterfins.registry;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Data attachments of the mod. The three seat tags live on Create seat entities: a tagged seat is
 * discarded once nobody rides it. LOCKED is serialised so the seat's state reaches the client with
 * the entity. The rivet flag lives on block entities and is saved with them.
 */
public final class CFAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "coasterfins");

    /** The seat or cart block a seat entity belongs to; empty on seats this mod did not tag. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Optional<BlockPos>>> SEAT_POS =
            ATTACHMENT_TYPES.register("seat_pos", () -> AttachmentType.<Optional<BlockPos>>builder(() -> Optional.empty()).build());

    /**
     * Whether the seat's restraint bar holds its rider. Read on both sides: SeatLockTicker blocks
     * crouching and the dismount mixin blocks leaving on the client as well.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> LOCKED =
            ATTACHMENT_TYPES.register("locked", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL)
                    .build());

    /** Slot of a four-seat cart the seat entity was spawned for; -1 means untagged. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> SEAT_SLOT =
            ATTACHMENT_TYPES.register("seat_slot", () -> AttachmentType.builder(() -> -1).build());

    /** Set on a block entity that carries a support rivet; saved with the block entity. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> SUPPORT_RIVET =
            ATTACHMENT_TYPES.register("support_rivet", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL)
                    .build());

    private CFAttachments() {
    }

    /** Call during mod construction, like the other registers. */
    public static void register(IEventBus modBus) {
        ATTACHMENT_TYPES.register(modBus);
    }
}
