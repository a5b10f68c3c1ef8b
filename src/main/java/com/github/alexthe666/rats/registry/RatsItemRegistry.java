/*
 * Registers the mod's standalone items into the one deferred item register, which the block
 * registry also fills with block items. Static fields and the static block run in textual order,
 * so entries are queued in this order: upgrades and the disc, hats, one igloo and one hammock per
 * dye colour, then retired items. Two helpers build the common shapes: a hat with the same
 * settings each time, and a bare item with default properties. None of the holders can be resolved
 * until the item registry has been filled.
 */
package com.github.alexthe666.rats.registry;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.items.HatItem;
import com.github.alexthe666.rats.server.items.OreRatNuggetItem;
import com.github.alexthe666.rats.server.items.RatHammockItem;
import com.github.alexthe666.rats.server.items.RatIglooItem;
import com.github.alexthe666.rats.server.items.upgrades.BaseRatUpgradeItem;
import com.github.alexthe666.rats.server.items.upgrades.EnchanterRatUpgradeItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RatsItemRegistry {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, RatsMod.MODID);

    public static final DeferredHolder<Item, OreRatNuggetItem> RAT_NUGGET_ORE = ITEMS.register("rat_nugget_ore", () -> new OreRatNuggetItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> CHEESE = simple("cheese");
    // Tames like cheese; kept apart from the cheese tag.
    public static final DeferredHolder<Item, Item> CREATIVE_CHEESE = simple("creative_cheese");
    /**
     * Every upgrade here is built from default properties and one of two integer pairs, 1, 1 or 2,
     * 1. So within these lines, two upgrades that use the same class differ only by id and that
     * pair.
     */
    public static final DeferredHolder<Item, BaseRatUpgradeItem> RAT_UPGRADE_CHEF = ITEMS.register("rat_upgrade_chef", () -> new BaseRatUpgradeItem(new Item.Properties(), 1, 1));
    // One class serves both: the disenchanter is told apart by identity.
    public static final DeferredHolder<Item, EnchanterRatUpgradeItem> RAT_UPGRADE_ENCHANTER = ITEMS.register("rat_upgrade_enchanter", () -> new EnchanterRatUpgradeItem(new Item.Properties(), 2, 1));
    public static final DeferredHolder<Item, EnchanterRatUpgradeItem> RAT_UPGRADE_DISENCHANTER = ITEMS.register("rat_upgrade_disenchanter", () -> new EnchanterRatUpgradeItem(new Item.Properties(), 2, 1));
    public static final DeferredHolder<Item, BaseRatUpgradeItem> RAT_UPGRADE_FLIGHT = ITEMS.register("rat_upgrade_flight", () -> new BaseRatUpgradeItem(new Item.Properties(), 2, 1));
    // Filters keep the item ids they name in their custom data, as an "Items" list of {id: ...}.
    public static final DeferredHolder<Item, BaseRatUpgradeItem> RAT_UPGRADE_WHITELIST = ITEMS.register("rat_upgrade_whitelist", () -> new BaseRatUpgradeItem(new Item.Properties(), 1, 1));
    public static final DeferredHolder<Item, BaseRatUpgradeItem> RAT_UPGRADE_BLACKLIST = ITEMS.register("rat_upgrade_blacklist", () -> new BaseRatUpgradeItem(new Item.Properties(), 1, 1));
    public static final DeferredHolder<Item, BaseRatUpgradeItem> RAT_UPGRADE_WORKER = ITEMS.register("rat_upgrade_worker", () -> new BaseRatUpgradeItem(new Item.Properties(), 1, 1));
    public static final DeferredHolder<Item, BaseRatUpgradeItem> RAT_UPGRADE_ETHEREAL = ITEMS.register("rat_upgrade_ethereal", () -> new BaseRatUpgradeItem(new Item.Properties(), 2, 1));
    // A rat with it plays the record it holds to the players around.
    public static final DeferredHolder<Item, BaseRatUpgradeItem> RAT_UPGRADE_DJ = ITEMS.register("rat_upgrade_dj", () -> new BaseRatUpgradeItem(new Item.Properties(), 1, 1));
    /**
     * stacksTo(1) keeps each disc in a slot of its own. The matching sound event is registered
     * separately in RatsSoundRegistry and is not linked to the item here.
     */
    public static final DeferredHolder<Item, Item> MUSIC_DISC_MICE_ON_VENUS = ITEMS.register("music_disc_mice_on_venus", () -> new Item(new Item.Properties().stacksTo(1)));

    // Hats worn by players and rats; the rat head pose names most of them by id.
    public static final DeferredHolder<Item, HatItem> PIPER_HAT = hat("piper_hat");
    public static final DeferredHolder<Item, HatItem> ARCHEOLOGIST_HAT = hat("archeologist_hat");
    public static final DeferredHolder<Item, HatItem> MILITARY_HAT = hat("military_hat");
    public static final DeferredHolder<Item, HatItem> AVIATOR_HAT = hat("aviator_hat");
    public static final DeferredHolder<Item, HatItem> RAT_KING_CROWN = hat("rat_king_crown");
    public static final DeferredHolder<Item, HatItem> HALO_HAT = hat("halo_hat");
    public static final DeferredHolder<Item, HatItem> PLAGUE_DOCTOR_MASK = hat("plague_doctor_mask");
    public static final DeferredHolder<Item, HatItem> BLACK_DEATH_MASK = hat("black_death_mask");
    public static final DeferredHolder<Item, HatItem> TOP_HAT = hat("top_hat");
    public static final DeferredHolder<Item, HatItem> SANTA_HAT = hat("santa_hat");
    public static final DeferredHolder<Item, HatItem> FARMER_HAT = hat("farmer_hat");
    public static final DeferredHolder<Item, HatItem> FISHERMAN_HAT = hat("fisherman_hat");
    public static final DeferredHolder<Item, HatItem> RAT_FEZ = hat("rat_fez");

    // One igloo and one hammock of each dye colour, named after it.
    static {
        // DyeColor.values() gives the sixteen dye colours, so the loop queues thirty-two items;
        // for WHITE the ids are rat_igloo_white and rat_hammock_white. These entries are kept in
        // no field, so they can be looked up only by id once registered.
        for (DyeColor color : DyeColor.values()) {
            // The enhanced-for variable is a new effectively final binding on each pass. Each
            // lambda therefore keeps its own colour when the registry runs the suppliers later.
            ITEMS.register("rat_igloo_" + color.getName(), () -> new RatIglooItem(color, new Item.Properties()));
            ITEMS.register("rat_hammock_" + color.getName(), () -> new RatHammockItem(color, new Item.Properties()));
        }
    }

    // Removed content stays registered so old worlds still load it; RatsRemovedContent lists it.
    public static final DeferredHolder<Item, Item> RAT_ARROW = simple("rat_arrow");
    public static final DeferredHolder<Item, Item> CONTAMINATED_FOOD = simple("contaminated_food");
    public static final DeferredHolder<Item, Item> LITTLE_BLACK_WORM = simple("little_black_worm");
    public static final DeferredHolder<Item, Item> CENTIPEDE = simple("centipede");
    /**
     * Retired upgrades are registered as bare items rather than as BaseRatUpgradeItem. A saved
     * stack of one still loads, but as an item without the upgrade class behind it.
     */
    public static final DeferredHolder<Item, Item> RAT_UPGRADE_AQUATIC = simple("rat_upgrade_aquatic");
    public static final DeferredHolder<Item, Item> RAT_UPGRADE_COMBINED = simple("rat_upgrade_combined");
    public static final DeferredHolder<Item, Item> RAT_UPGRADE_COMBINED_CREATIVE = simple("rat_upgrade_combined_creative");
    public static final DeferredHolder<Item, Item> RAT_UPGRADE_TICK_ACCELERATOR = simple("rat_upgrade_tick_accelerator");
    public static final DeferredHolder<Item, Item> RAT_UPGRADE_TIME_MANIPULATOR = simple("rat_upgrade_time_manipulator");
    public static final DeferredHolder<Item, Item> RAT_UPGRADE_BASIC_ENERGY = simple("rat_upgrade_basic_energy");
    public static final DeferredHolder<Item, Item> RAT_UPGRADE_ADVANCED_ENERGY = simple("rat_upgrade_advanced_energy");
    public static final DeferredHolder<Item, Item> RAT_UPGRADE_ELITE_ENERGY = simple("rat_upgrade_elite_energy");
    public static final DeferredHolder<Item, Item> RAT_UPGRADE_EXTREME_ENERGY = simple("rat_upgrade_extreme_energy");

    private RatsItemRegistry() {
    }

    /**
     * Every hat gets 0.0F and default properties, so hats differ only by id. A hat that needs
     * another value needs its own register call.
     */
    private static DeferredHolder<Item, HatItem> hat(String name) {
        return ITEMS.register(name, () -> new HatItem(0.0F, new Item.Properties()));
    }

    /**
     * A default Item with no settings, so it stacks to 64. It serves cheese and every retired
     * entry.
     */
    private static DeferredHolder<Item, Item> simple(String name) {
        return ITEMS.register(name, () -> new Item(new Item.Properties()));
    }
}
