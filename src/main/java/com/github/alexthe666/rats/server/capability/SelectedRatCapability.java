package com.github.alexthe666.rats.server.capability;

import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import java.lang.ref.WeakReference;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * One player's selected rat.
 */
public class SelectedRatCapability implements SelectedRat {
    // Held weakly: the registry's weak map is keyed on this player, and a strong link from its
    // value would keep the entry, and the player, for good.
    @Nullable
    private WeakReference<Player> player;
    @Nullable
    private TamedRat selectedRat;

    public void setPlayer(Player player) {
        this.player = new WeakReference<>(player);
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
