package com.github.alexthe666.rats.server.capability;

import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * One player's selected rat.
 */
public class SelectedRatCapability implements SelectedRat {
    @Nullable
    private Player player;
    @Nullable
    private TamedRat selectedRat;

    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    @Nullable
    public TamedRat getSelectedRat() {
        return this.selectedRat;
    }

    @Override
    public void setSelectedRat(@Nullable TamedRat rat) {
        this.selectedRat = rat;
    }
}
