// Stand-in for net.createmod.ponder.foundation.PonderScene (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.PonderElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * One scene: its world, the instructions its storyboard recorded (the schedule), and while it plays the running
 * instructions and the shown elements. tick(): start scheduled instructions up to and including the next blocking one
 * (none start while a blocking one runs), tick the running ones and drop the complete ones, tick the elements and the
 * world. play() runs it to the end, rendering a frame after each tick.
 */
public class PonderScene {
    private final PonderLevel world;
    private final String namespace;
    private ResourceLocation id;
    private final List<PonderInstruction> schedule = new ArrayList<>();
    private final List<PonderInstruction> active = new ArrayList<>();
    private final List<PonderElement> elements = new ArrayList<>();
    private final Map<UUID, PonderElement> linked = new HashMap<>();
    private int next;

    /** modifyBlockEntity: how many applied, and the positions where no block entity of the class was found. */
    public int modifiedBlockEntities;
    public final List<BlockPos> missedBlockEntities = new ArrayList<>();
    public int currentTime, renderedElements;
    public float scale = 1, yOffset;
    public int basePlateOffsetX, basePlateOffsetZ, basePlateSize;

    public PonderScene(PonderLevel world, String namespace) {
        this.world = world;
        this.namespace = namespace;
    }

    public PonderLevel getWorld() { return world; }
    public ResourceLocation getId() { return id; }

    public void setTitle(String sceneId, String title) { id = ResourceLocation.fromNamespaceAndPath(namespace, sceneId); }

    public void addInstruction(PonderInstruction instruction) { schedule.add(instruction); }
    public void addElement(PonderElement element) { if (!elements.contains(element)) elements.add(element); }
    public void removeElement(PonderElement element) { elements.remove(element); }
    public <T extends PonderElement> void linkElement(T element, ElementLink<T> link) { linked.put(link.getId(), element); }

    public <T extends PonderElement> T resolve(ElementLink<T> link) {
        PonderElement e = linked.get(link.getId());
        return e == null ? null : link.cast(e);
    }

    public <T extends PonderElement> void runWith(ElementLink<T> link, Consumer<T> action) {
        T e = resolve(link);
        if (e != null) action.accept(e);
    }

    /** (Re)starts the scene: every instruction reset, nothing running or shown. */
    public void begin() {
        next = 0;
        currentTime = 0;
        active.clear();
        elements.clear();
        for (PonderInstruction i : schedule) i.reset(this);
    }

    public void tick() {
        while (next < schedule.size() && active.stream().noneMatch(PonderInstruction::isBlocking)) {
            PonderInstruction i = schedule.get(next++);
            active.add(i);
            if (i.isBlocking()) break;
        }
        for (PonderInstruction i : new ArrayList<>(active)) i.tick(this);
        active.removeIf(PonderInstruction::isComplete);
        for (PonderElement e : new ArrayList<>(elements)) e.tick(this);
        world.tickWorld();
        currentTime++;
    }

    public boolean isFinished() { return next >= schedule.size() && active.isEmpty(); }

    /** Draws the shown elements (into buffers that drop it), counting them in renderedElements. */
    private void renderFrame(float pt) {
        GuiGraphics graphics = new GuiGraphics(427, 240);
        MultiBufferSource.BufferSource buffer = MultiBufferSource.immediate(new ByteBufferBuilder(256));
        graphics.pose().scale(scale, scale, scale);
        graphics.pose().translate(0, yOffset, 0);
        for (PonderElement e : new ArrayList<>(elements))
            if (e instanceof AnimatedSceneElementBase a && a.isVisible()) {
                a.render(world, buffer, graphics, pt);
                renderedElements++;
            }
        buffer.endBatch();
    }

    /** Plays the scene from the start to its end, a frame after each tick; returns the ticks it took. */
    public int play() {
        begin();
        while (!isFinished()) {
            if (currentTime > 100_000) throw new IllegalStateException("Scene " + id + " does not end");
            tick();
            renderFrame(0.5F);
        }
        return currentTime;
    }
}
