package com.github.alexthe666.rats.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * The eye beside an upgrade slot: whether the rat shows that upgrade. The screen's action toggles
 * it and passes the new state on.
 */
public class UpgradeVisibilityButton extends Button {
    private boolean upgradeVisible;

    public UpgradeVisibilityButton(int x, int y, boolean upgradeVisible, Button.OnPress onPress) {
        super(x, y, 8, 8, Component.literal(""), onPress, DEFAULT_NARRATION);
        this.upgradeVisible = upgradeVisible;
    }

    public void toggleVisibility() {
        this.upgradeVisible = !this.upgradeVisible;
    }

    public boolean getUpgradeVisibility() {
        return this.upgradeVisible;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(RatScreen.TEXTURE, this.getX(), this.getY(), this.upgradeVisible ? 92 : 100, 166, this.width, this.height);
    }
}
