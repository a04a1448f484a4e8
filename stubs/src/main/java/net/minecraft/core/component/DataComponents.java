// Stand-in for net.minecraft.core.component.DataComponents (Minecraft): plain, written from the mod's calls.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    private static final Map<String, DataComponentType<?>> BY_ID = new LinkedHashMap<>();

    public static final DataComponentType<CustomData> CUSTOM_DATA =
            register(new DataComponentType<>("minecraft:custom_data", CustomData::copyTag, t -> CustomData.of((CompoundTag) t)));

    private static <T> DataComponentType<T> register(DataComponentType<T> type) { BY_ID.put(type.id(), type); return type; }
    /** Stand-in lookup used when reading saved or sent stacks. */
    @Nullable public static DataComponentType<?> byId(String id) { return BY_ID.get(id); }
}
