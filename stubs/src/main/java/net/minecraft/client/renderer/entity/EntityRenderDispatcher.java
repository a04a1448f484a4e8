// Stand-in for net.minecraft.client.renderer.entity.EntityRenderDispatcher (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public Camera camera;

    public void prepare(Level level, Camera camera, Entity crosshairPickEntity) {
        this.camera = camera;
    }

    /** The camera's rotation (billboards face the viewer with it). */
    public Quaternionf cameraOrientation() { return camera == null ? new Quaternionf() : new Quaternionf(camera.rotation()); }
}
