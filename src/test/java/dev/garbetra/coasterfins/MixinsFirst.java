package dev.garbetra.coasterfins;

import net.neoforged.fml.loading.mixin.StandInMixins;
import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** As the loader does before any game class loads, the mixins go in before JUnit loads the test classes. */
public class MixinsFirst implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        StandInMixins.install();
    }
}
