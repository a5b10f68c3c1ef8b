package com.github.alexthe666.rats.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * An arrow beside the command to set; it steps to the previous or the next command.
 */
public class ChangeCommandButton extends Button {
    private final boolean right;

    public ChangeCommandButton(int x, int y, boolean right, Button.OnPress onPress) {
        super(x, y, 7, 11, Component.literal(""), onPress, DEFAULT_NARRATION);
        this.right = right;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(RatScreen.TEXTURE, this.getX(), this.getY(), this.right ? 7 : 0, this.isHovered ? 177 : 166, this.width, this.height);
    }
}
