package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A cart running into water splashes once as it enters (WaterSplashHandler); slow carts and carts already in stay quiet. */
class WaterSplashTest {

    @Test
    void aFastCartEnteringWaterSplashesOnceAndASlowOneNever() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.freshPos();
        CoasterPathEdge edge = Track.straight(pos.offset(-10, 1, -3), pos.offset(10, 1, -3));
        for (int dx = 1; dx <= 6; dx++) level.setBlock(pos.offset(dx, 1, -3), Blocks.WATER.defaultBlockState(), 3);
        ServerSubLevel cart = Track.cart(new Vec3(pos.getX() - 2.5, pos.getY() + 1.5, pos.getZ() - 2.5));
        int mark = level.sounds.size();

        // 10 b/s: intensity 1.0, the plain splash, played once on entry though the cart stays in the water.
        cart.linearVelocity.set(10, 0, 0);
        Host.tick(12);
        var splashes = level.sounds.subList(mark, level.sounds.size()).stream()
                .filter(s -> s.sound() == SoundEvents.GENERIC_SPLASH || s.sound() == SoundEvents.PLAYER_SPLASH_HIGH_SPEED).toList();
        assertEquals(1, splashes.size());
        assertEquals(SoundEvents.GENERIC_SPLASH, splashes.get(0).sound());
        assertEquals(SoundSource.NEUTRAL, splashes.get(0).source());

        // Back out of the water, then drifting in at 0.5 b/s: no splash.
        cart.linearVelocity.set(0.5, 0, 0);
        Track.moveTo(cart, new Vec3(pos.getX() + 0.3, pos.getY() + 1.5, pos.getZ() - 2.5));
        Host.tick(1);
        mark = level.sounds.size();
        Host.tick(12);
        assertTrue(cart.logicalPose().position().x > pos.getX() + 0.5, "the hull reaches the water");
        assertTrue(level.sounds.subList(mark, level.sounds.size()).stream().noneMatch(s -> s.source() == SoundSource.NEUTRAL));

        Track.remove(cart);
        Track.graph().removeEdge(edge);
        for (int dx = 1; dx <= 6; dx++) level.setBlock(pos.offset(dx, 1, -3), Blocks.AIR.defaultBlockState(), 3);
    }
}
