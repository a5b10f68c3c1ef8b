package com.github.alexthe666.rats.server.capability;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The rat a player has picked to give orders to.
 */
public interface SelectedRat {
    ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(RatsMod.MODID, "selected_rat");

    @Nullable
    TamedRat getSelectedRat();

    void setSelectedRat(@Nullable TamedRat rat);
}
