/*
 * A live control panel for one sub-level's current buoyancy, made of an on/off toggle, a 0–100
 * strength slider and a Done button. The toggle and the slider both write to the shared `on` and
 * `strength` fields. Both then call `send()`, which stores the pair client-side and sends it to
 * the server straight away, so no separate save step exists. The game keeps running while the
 * screen is open.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.logic.current.CurrentBuoyancy;
import dev.garbetra.coasterfins.network.CurrentBuoyancyActionPayload;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Current Buoyancy control panel: an on/off toggle plus the 0–100%
 * strength. Both apply live: each change is stored client-side and sent to the
 * server right away.
 */
public class CurrentBuoyancyScreen extends FitScreen {

    private final UUID id;
    private boolean on;
    private int strength;             // 0..100, mirrors the slider value
    private Button onButton;

    public CurrentBuoyancyScreen(UUID id, boolean on, int strength) {
        super(Component.translatable("menu.coasterfins.buoyancy.title"));
        this.id = id;
        this.on = on;
        // Clamping keeps the slider's starting position inside 0..1; for example, a stored 150
        // opens the screen at 100%.
        this.strength = Mth.clamp(strength, 0, 100);
    }

    @Override
    protected void init() {
        int w = 200;
        int x = (width - w) / 2;
        // The layout runs from the title at height/2-50, to the toggle at y, the slider at y+26
        // and Done at y+54.
        int y = height / 2 - 28;

        onButton = Button.builder(onLabel(), b -> {
            // Each toggle resends the current strength along with the new on/off state.
            on = !on;
            b.setMessage(onLabel());
            send();
        }).bounds(x, y, w, 20).build();
        addRenderableWidget(onButton);

        addRenderableWidget(new StrengthSlider(x, y + 26, w, 20));

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(x + w / 2 - 50, y + 54, 100, 20).build());

        // The fitted region spans from the title row down to the bottom of the Done button, which
        // is y+54+20.
        includeBounds(x, height / 2 - 50, x + w, y + 74);
        finishFit();
    }

    private Component onLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.buoyancy.enabled"), on);
    }

    @Override
    protected void renderFitted(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderFitted(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 50, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void send() {
        // Each call carries the full state, not just the field that changed.
        CurrentBuoyancy.putClient(id, on, strength);
        PacketDistributor.sendToServer(new CurrentBuoyancyActionPayload(id, on, strength));
    }

    /** Strength slider; applies (and syncs) only when the displayed % actually changes. */
    private final class StrengthSlider extends AbstractSliderButton {
        StrengthSlider(int x, int y, int w, int h) {
            // The slider starts at strength/100; for example, 40 gives 0.4.
            super(x, y, w, h, Component.empty(), CurrentBuoyancyScreen.this.strength / 100.0);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // The label shows the rounded `strength` field rather than the raw slider value.
            setMessage(Component.translatable("menu.coasterfins.buoyancy.strength", strength));
        }

        @Override
        protected void applyValue() {
            // The value is rounded to a whole percent, so 0.374 becomes 37. Drag steps that stay
            // within the same percent send nothing.
            int next = (int) Math.round(value * 100.0);
            if (next != strength) {
                strength = next;
                send();
            }
        }
    }
}
