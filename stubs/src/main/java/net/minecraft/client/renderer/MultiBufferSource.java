// Stand-in for net.minecraft.client.renderer.MultiBufferSource (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) { return new BufferSource(buffer); }

    /** One builder per render type until endBatch, which "draws" them: it counts their vertices and drops them. */
    class BufferSource implements MultiBufferSource {
        private final ByteBufferBuilder buffer;
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        /** Stand-in: vertices drawn by endBatch so far, per render type. */
        public final Map<RenderType, Integer> drawnVertices = new LinkedHashMap<>();

        protected BufferSource(ByteBufferBuilder buffer) { this.buffer = buffer; }

        @Override public VertexConsumer getBuffer(RenderType type) {
            return building.computeIfAbsent(type, t -> new BufferBuilder(buffer, VertexFormat.Mode.QUADS, DefaultVertexFormat.BLOCK));
        }

        public void endBatch() { for (RenderType type : building.keySet().toArray(RenderType[]::new)) endBatch(type); }

        public void endBatch(RenderType type) {
            BufferBuilder builder = building.remove(type);
            if (builder == null) return;
            try (MeshData mesh = builder.build()) {
                if (mesh != null) drawnVertices.merge(type, mesh.drawState().vertexCount(), Integer::sum);
            }
        }
    }
}
