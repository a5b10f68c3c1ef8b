package com.github.alexthe666.rats.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * The field under the command to set; pressing it gives the rat that command.
 */
public class CommandPressButton extends Button {
    public CommandPressButton(int x, int y, Button.OnPress onPress) {
        super(x, y, 74, 16, Component.literal(""), onPress, DEFAULT_NARRATION);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(RatScreen.TEXTURE, this.getX(), this.getY(), 16, this.isHovered ? 182 : 166, this.width, this.height);
    }
}
