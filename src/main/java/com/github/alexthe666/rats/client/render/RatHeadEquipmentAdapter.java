/*
 * Works out the pose transforms, model visibility, head rotation and texture locations for drawing
 * head equipment (mod hats and armor helmets) on rats and on players. A renderer first moves the
 * matrix into the rat's head, then calls one pose method. Each pose method applies, in order, an
 * optional baby adjustment, a fixed head offset, a uniform scale and then item-specific tweaks, so
 * later translations are measured in already-scaled units. Only constants are shared; no mutable
 * state is kept. Every public method except isModHat logs any RuntimeException and rethrows it, so
 * callers still see the failure.
 */
package com.github.alexthe666.rats.client.render;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.client.model.entity.AbstractRatModel;
import com.github.alexthe666.rats.client.model.entity.StaticRatModel;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.server.entity.rat.AbstractRat;
import com.github.alexthe666.rats.server.items.HatItem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

/**
 * Позы, масштаб и текстуры головной экипировки крысы и игрока.
 */
public final class RatHeadEquipmentAdapter {

	/**
	 * The head offset is applied after the baby adjustment but before scaling, so it is in
	 * head-space units.
	 */
	public static final float RAT_HEAD_TRANSLATE_Y = 0.12F;
	public static final float RAT_HEAD_TRANSLATE_Z = -0.05F;
	public static final float RAT_HAT_BASE_SCALE = 0.38596493F;
	public static final float RAT_HELMET_SCALE = 0.42F;
	public static final float PLAYER_HEAD_TRANSLATE_Y = 0.25F;
	public static final float PLAYER_HEAD_TRANSLATE_Z = -0.03F;
	public static final float PLAYER_HAT_BASE_SCALE = 0.7017544F;

	/**
	 * Used as a multiplier on top of the base player hat scale for the wide hats listed in
	 * applyPlayerHatItemOffsets.
	 */
	public static final float PLAYER_WIDE_HAT_SCALE = 1.05F;

	/**
	 * Applied after the helmet scale, only to helmets that are not HatItem.
	 */
	private static final float RAT_VANILLA_HELMET_LIFT = -0.03F;

	/**
	 * Used for the registry path "archeologist_hat" and applied after all other hat transforms.
	 */
	private static final float RAT_ARCHAEOLOGIST_EXTRA_DROP = 0.08F;

	/**
	 * Also reused by the player hat offsets for the military hat.
	 */
	private static final float RAT_MILITARY_LIFT = -0.1F;
	private static final float RAT_AVIATOR_LIFT = -0.02F;
	/**
	 * Multiplies RAT_HELMET_SCALE, giving 0.42 × 1.05 = 0.441 for matching helmets.
	 */
	private static final float RAT_CREATE_DIVING_SCALE = 1.05F;
	private RatHeadEquipmentAdapter() {
	}

	/**
	 * This must run before any applyRat*Pose call, because those offsets assume the matrix already
	 * sits at the rat's head.
	 */
	public static void translateToRatHead(AbstractRatModel<?> ratModel, PoseStack poseStack) {
		try {
			ratModel.translateToHead(poseStack);
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Ошибка переноса матрицы в голову крысы: {}", exception.getMessage(), exception);
			throw exception;
		}
	}

	/**
	 * The steps compound, so their order matters. For a baby rat the effective scale is 0.65 ×
	 * 0.38596493 ≈ 0.251, and every later translate, including getRatOffsetOnHead and the per-item
	 * offsets, is shrunk by that factor.
	 */
	public static void applyRatHatPose(AbstractRat rat, ItemStack itemStack, PoseStack poseStack) {
		try {
			if (rat.isBaby()) {
				poseStack.translate(0.0D, 0.205D, -0.05D);
				poseStack.scale(0.65F, 0.65F, 0.65F);
			}
			poseStack.translate(0.0F, RAT_HEAD_TRANSLATE_Y, RAT_HEAD_TRANSLATE_Z);
			poseStack.scale(RAT_HAT_BASE_SCALE, RAT_HAT_BASE_SCALE, RAT_HAT_BASE_SCALE);
			// A stack that is not a HatItem gets only the shared offset and scale, with no per-hat
			// transform.
			if (itemStack.getItem() instanceof HatItem hat) {
				hat.transformOnHead(rat, poseStack);
				poseStack.translate(0.0F, hat.getRatOffsetOnHead(), 0.0F);
				applyRatHatItemOffsets(itemStack, poseStack);
			}
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Ошибка позы шляпы на крысе {}: {}", rat.getUUID(), exception.getMessage(), exception);
			throw exception;
		}
	}

	/**
	 * Follows the same baby and head-offset steps as hats but uses the helmet scale instead of the
	 * hat scale.
	 */
	public static void applyRatHelmetPose(AbstractRat rat, ItemStack itemStack, PoseStack poseStack) {
		try {
			if (rat.isBaby()) {
				poseStack.translate(0.0D, 0.205D, -0.05D);
				poseStack.scale(0.65F, 0.65F, 0.65F);
			}
			poseStack.translate(0.0F, RAT_HEAD_TRANSLATE_Y, RAT_HEAD_TRANSLATE_Z);
			float scale = isCreateDivingHelmet(itemStack) ? RAT_HELMET_SCALE * RAT_CREATE_DIVING_SCALE : RAT_HELMET_SCALE;
			poseStack.scale(scale, scale, scale);
			// Mod hats skip this lift and keep the plain scaled position.
			if (!isModHat(itemStack)) {
				poseStack.translate(0.0F, RAT_VANILLA_HELMET_LIFT, 0.0F);
			}
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Ошибка позы шлема на крысе {}: {}", rat.getUUID(), exception.getMessage(), exception);
			throw exception;
		}
	}

	/**
	 * Runs the full helmet pose first, so the extra -0.05 shift is applied in helmet-scaled units.
	 */
	public static void applyRatStaticHelmetPose(AbstractRat rat, ItemStack itemStack, PoseStack poseStack) {
		try {
			applyRatHelmetPose(rat, itemStack, poseStack);
			poseStack.translate(0.0D, -0.05D, 0.0D);
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Ошибка позы предметного шлема на крысе {}: {}", rat.getUUID(), exception.getMessage(), exception);
			throw exception;
		}
	}

	public static void applyPlayerHatPose(ItemStack itemStack, PoseStack poseStack) {
		try {
			// The piper hat replaces the usual Y offset with its own value and keeps the same Z.
			if (itemStack.is(RatsItemRegistry.PIPER_HAT.get())) {
				poseStack.translate(0.0F, -0.195F, PLAYER_HEAD_TRANSLATE_Z);
			} else {
				poseStack.translate(0.0F, PLAYER_HEAD_TRANSLATE_Y, PLAYER_HEAD_TRANSLATE_Z);
			}
			poseStack.scale(PLAYER_HAT_BASE_SCALE, PLAYER_HAT_BASE_SCALE, PLAYER_HAT_BASE_SCALE);
			// Unlike the rat path, no getRatOffsetOnHead shift is applied here, only the
			// player-specific hook and the per-item table.
			if (itemStack.getItem() instanceof HatItem hat) {
				hat.transformOnHeadForPlayer(poseStack);
				applyPlayerHatItemOffsets(itemStack, poseStack);
			}
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Ошибка позы шляпы на игроке для {}: {}", itemStack.getItem(), exception.getMessage(), exception);
			throw exception;
		}
	}

	/**
	 * Copies the parent's current head angles, so it has to be called after the parent model has
	 * been posed for this frame.
	 */
	public static void syncPlayerHatHeadPose(HumanoidModel<?> parent, HumanoidModel<?> hatModel) {
		try {
			hatModel.head.xRot = parent.head.xRot;
			hatModel.head.yRot = parent.head.yRot;
			hatModel.head.zRot = parent.head.zRot;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Ошибка синхронизации поворота головы шляпы игрока: {}", exception.getMessage(), exception);
			throw exception;
		}
	}

	/**
	 * Only a StaticRatModel supplies angles; for any other rat model the helmet keeps whatever
	 * rotation it already had.
	 */
	public static void syncRatHelmetHeadPose(AbstractRatModel<?> ratModel, HumanoidModel<?> helmetModel) {
		try {
			if (ratModel instanceof StaticRatModel<?> staticRat) {
				helmetModel.head.xRot = staticRat.head.rotateAngleX;
				helmetModel.head.yRot = staticRat.head.rotateAngleY;
				helmetModel.head.zRot = staticRat.head.rotateAngleZ;
			}
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Ошибка синхронизации поворота головы шлема крысы: {}", exception.getMessage(), exception);
			throw exception;
		}
	}

	/**
	 * Anything that is not head-slot armor gets the fallback directly. Otherwise the client item
	 * extensions may replace the model, and they receive the fallback as the default.
	 */
	public static HumanoidModel<?> resolveHelmetModel(LivingEntity entity, ItemStack itemStack, HumanoidModel<?> fallback) {
		try {
			if (!(itemStack.getItem() instanceof ArmorItem armor) || armor.getEquipmentSlot() != EquipmentSlot.HEAD) {
				return fallback;
			}
			return IClientItemExtensions.of(itemStack).getHumanoidArmorModel(entity, itemStack, EquipmentSlot.HEAD, fallback);
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось получить модель шлема {}: {}", itemStack.getItem(), exception.getMessage(), exception);
			throw exception;
		}
	}

	/**
	 * Hides every part and then shows only the head and hat layers, so a full humanoid armor model
	 * draws just the helmet.
	 */
	public static void showHeadOnly(HumanoidModel<?> model) {
		try {
			model.setAllVisible(false);
			model.head.visible = true;
			model.hat.visible = true;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Ошибка подготовки модели шлема к отрисовке: {}", exception.getMessage(), exception);
			throw exception;
		}
	}

	public static boolean isHeadArmorItem(ItemStack itemStack) {
		try {
			return itemStack.getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == EquipmentSlot.HEAD;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Ошибка проверки шлема {}: {}", itemStack.getItem(), exception.getMessage(), exception);
			throw exception;
		}
	}

	/**
	 * Has no logging wrapper; a HatItem counts as a mod hat whatever its slot.
	 */
	public static boolean isModHat(ItemStack itemStack) {
		return itemStack.getItem() instanceof HatItem;
	}

	/**
	 * Throws for any stack that is not ArmorItem. For hats the path is built from the item id, for
	 * example path "top_hat" with suffix "overlay" gives textures/model/hat/top_hat_overlay.png in
	 * the item's namespace.
	 */
	public static ResourceLocation resolveHelmetTexture(Entity entity, ItemStack itemStack, EquipmentSlot slot, @Nullable String overlaySuffix) {
		try {
			if (!(itemStack.getItem() instanceof ArmorItem armorItem)) {
				throw new IllegalStateException("Предмет не является бронёй: " + itemStack.getItem());
			}
			if (armorItem instanceof HatItem) {
				ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(armorItem);
				String overlay = overlaySuffix == null ? "" : "_" + overlaySuffix;
				return ResourceLocation.fromNamespaceAndPath(itemId.getNamespace(),
						"textures/model/hat/" + itemId.getPath() + overlay + ".png");
			}
			// Only the first material layer is used, always in its outer form (inner is false).
			ArmorMaterial material = armorItem.getMaterial().value();
			List<ArmorMaterial.Layer> layers = material.layers();
			if (layers.isEmpty()) {
				RatsMod.LOGGER.error("У материала брони {} нет слоёв текстуры", BuiltInRegistries.ITEM.getKey(armorItem));
				throw new IllegalStateException("Материал брони без слоёв текстуры: " + BuiltInRegistries.ITEM.getKey(armorItem));
			}
			ArmorMaterial.Layer layer = layers.getFirst();
			boolean inner = false;
			// An item-supplied texture takes priority over the layer texture; a suffix is inserted
			// before ".png" in the same way for both.
			ResourceLocation custom = armorItem.getArmorTexture(itemStack, entity, slot, layer, inner);
			if (custom != null) {
				if (overlaySuffix == null) {
					return custom;
				}
				String path = custom.getPath();
				// A path without ".png" keeps its full text, and "_suffix.png" is simply appended,
				// for example "foo" with suffix "bar" becomes "foo_bar.png".
				if (path.endsWith(".png")) {
					path = path.substring(0, path.length() - 4);
				}
				return custom.withPath(path + "_" + overlaySuffix + ".png");
			}
			ResourceLocation base = layer.texture(inner);
			if (overlaySuffix == null) {
				return base;
			}
			String path = base.getPath();
			if (path.endsWith(".png")) {
				path = path.substring(0, path.length() - 4);
			}
			return base.withPath(path + "_" + overlaySuffix + ".png");
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Ошибка разрешения текстуры шлема {}: {}", itemStack.getItem(), exception.getMessage(), exception);
			throw exception;
		}
	}

	/**
	 * Matching uses only the registry path, so the item's namespace does not affect which offset
	 * is applied.
	 */
	private static void applyRatHatItemOffsets(ItemStack itemStack, PoseStack poseStack) {
		String path = BuiltInRegistries.ITEM.getKey(itemStack.getItem()).getPath();
		switch (path) {
			case "archeologist_hat" -> poseStack.translate(0.0F, RAT_ARCHAEOLOGIST_EXTRA_DROP, 0.0F);
			case "military_hat" -> poseStack.translate(0.0F, RAT_MILITARY_LIFT, 0.0F);
			case "aviator_hat" -> poseStack.translate(0.0F, RAT_AVIATOR_LIFT, 0.0F);
			default -> {
			}
		}
	}

	/**
	 * Most entries shift the hat vertically, the masks also move it along Z, and the wide hats are
	 * scaled by 1.05 instead of moved.
	 */
	private static void applyPlayerHatItemOffsets(ItemStack itemStack, PoseStack poseStack) {
		String path = BuiltInRegistries.ITEM.getKey(itemStack.getItem()).getPath();
		switch (path) {
			case "rat_king_crown" -> poseStack.translate(0.0F, -0.06F, 0.0F);
			case "halo_hat" -> poseStack.translate(0.0F, -0.14F, 0.0F);
			case "plague_doctor_mask", "black_death_mask" -> {
				poseStack.translate(0.0F, 0.06F, -0.0625F);
			}
			case "military_hat" -> poseStack.translate(0.0F, RAT_MILITARY_LIFT, 0.0F);
			case "top_hat" -> poseStack.translate(0.0F, -0.04F, 0.0F);
			case "santa_hat" -> poseStack.translate(0.0F, -0.04F, 0.0F);
			case "farmer_hat", "fisherman_hat", "rat_fez" -> poseStack.scale(PLAYER_WIDE_HAT_SCALE, PLAYER_WIDE_HAT_SCALE, PLAYER_WIDE_HAT_SCALE);
			default -> {
			}
		}
	}

	/**
	 * The check matches any item in the "create" namespace whose path contains "diving_helmet", so
	 * several variants can match.
	 */
	private static boolean isCreateDivingHelmet(ItemStack itemStack) {
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(itemStack.getItem());
		return id != null && "create".equals(id.getNamespace()) && id.getPath().contains("diving_helmet");
	}
}
