// Stand-in for net.neoforged.neoforge.attachment.AttachmentHolder (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Keeps attachments by type; Entity and BlockEntity extend it. Types built with serialize(codec) are saved by registry id. */
public abstract class AttachmentHolder implements IAttachmentHolder {

    private Map<AttachmentType<?>, Object> attachments;

    private Map<AttachmentType<?>, Object> map() {
        if (attachments == null) attachments = new IdentityHashMap<>(4);
        return attachments;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T getData(AttachmentType<T> type) {
        T value = (T) map().get(type);
        if (value == null) {
            value = type.defaultValueSupplier.get();
            map().put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        if (data == null) throw new NullPointerException("Attachment data must not be null");
        return (T) map().put(type, data);
    }

    /** Stand-in public: the serializable attachments by id (an empty tag if there are none). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        if (attachments == null) return tag;
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (type.codec == null) continue;
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id == null) throw new IllegalStateException("Attachment type is not registered: " + type);
            Tag value = (Tag) type.codec.encodeStart(NbtOps.INSTANCE, e.getValue()).getOrThrow();
            tag.put(id.toString(), value);
        }
        return tag;
    }

    /** Stand-in public: reads back what serializeAttachments wrote; unknown ids are skipped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type == null || type.codec == null) continue;
            map().put(type, type.codec.parse(NbtOps.INSTANCE, tag.get(key)).getOrThrow());
        }
    }
}
