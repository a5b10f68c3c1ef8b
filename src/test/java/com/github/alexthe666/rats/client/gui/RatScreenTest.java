/*
 * Drives RatScreen in a booted host level. Each test opens the screen with a sneaking owner
 * interacting with a tamed rat, then clicks widgets, presses keys and renders. It checks rat
 * state, rendered text and the payloads recorded in Network.DELIVERED. The static owner and rat
 * fields are reassigned by openScreen and read by the helpers, so each test calls openScreen
 * before anything else. The tests cover command cycling and upgrade visibility, the stats tab and
 * renaming, the baby layout, and a DJ rat's record.
 */
package com.github.alexthe666.rats.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.client.util.RatRecordSoundInstance;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.registry.RatsSoundRegistry;
import com.github.alexthe666.rats.server.entity.rat.RatCommand;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.entity.rat.TamedRatTest;
import com.github.alexthe666.rats.server.inventory.RatMenu;
import com.github.alexthe666.rats.server.message.RatCommandPacket;
import com.github.alexthe666.rats.server.message.RatUpgradeVisibilityPacket;
import com.github.alexthe666.rats.server.message.SetRatNamePacket;
import com.github.alexthe666.rats.server.message.UpdateRatMusicPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Network;

class RatScreenTest {
    /**
     * Reassigned by every openScreen call. The play and sent helpers, and the tests, read the
     * current value.
     */
    private static ServerPlayer owner;
    private static TamedRat rat;

    /**
     * Each call boots the host again and creates a new owner and a rat at (0, 1, 0). An age of
     * -24000 makes a baby, and 0 makes an adult. The owner becomes the client player and sneaks,
     * and the interaction must leave a RatScreen open, which assertInstanceOf returns.
     */
    private static RatScreen openScreen(boolean baby, String name) {
        ServerLevel level = Host.boot();
        owner = TamedRatTest.player(level, "owner");
        rat = TamedRatTest.tamedRat(level, owner, new BlockPos(0, 1, 0));
        rat.setAge(baby ? -24000 : 0);
        rat.setRatGivenName(name);
        Minecraft.getInstance().player = owner;
        owner.setShiftKeyDown(true);
        rat.interact(owner, InteractionHand.MAIN_HAND);
        return assertInstanceOf(RatScreen.class, Minecraft.getInstance().screen);
    }

    private static <T extends AbstractWidget> List<T> widgets(RatScreen screen, Class<T> type) {
        // Keeps only the children of the given class, in the screen's own order, so an index such
        // as get(1) follows the order in which the screen added them.
        return screen.children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static void click(RatScreen screen, AbstractWidget widget) {
        // Clicks one pixel inside the widget's top-left corner with button 0, and requires the
        // screen to report the click as handled.
        assertTrue(screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0));
    }

    private static Button button(RatScreen screen, String label) {
        // When several buttons share a label, reduce keeps the last one in child order. A label
        // with no button throws from orElseThrow.
        return widgets(screen, Button.class).stream().filter(button -> button.getMessage().getString().equals(label)).reduce((first, last) -> last).orElseThrow();
    }

    private static GuiGraphics render(RatScreen screen, int mouseX, int mouseY) {
        // A fresh GuiGraphics per render, so each call's recorded texts and draws start empty.
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }

    @Test
    void ownerCommandsTheRatFromItsScreen() {
        RatScreen screen = openScreen(false, "Remy");
        rat.setCommand(RatCommand.SIT);
        assertEquals("Remy", screen.getTitle().getString());
        GuiGraphics graphics = render(screen, 0, 0);
        // Index 0 is skipped. The next five texts are the name, the two labels, and the current
        // and offered command names.
        assertEquals(List.of("Remy", "Current command:", "Sit", "Command to set:", "Wander"), graphics.texts("text").subList(1, 6));
        assertFalse(graphics.bufferSource().vertices.isEmpty());

        // The arrows wrap round the commands; the set button gives the rat the shown one, on both sides.
        List<ChangeCommandButton> arrows = widgets(screen, ChangeCommandButton.class);
        // One click on the first arrow changes the offered command from Wander to Harvest.
        click(screen, arrows.get(0));
        assertEquals("Harvest", render(screen, 0, 0).texts("text").get(5));
        click(screen, arrows.get(1));
        click(screen, arrows.get(1));
        // After two more clicks on the second arrow the offered command is Sit again, so the set
        // button sends SIT's ordinal.
        click(screen, widgets(screen, CommandPressButton.class).get(0));
        assertEquals(RatCommand.SIT, rat.getCommand());
        // Only the last delivered payload is compared, so the command packet must be the most
        // recent send.
        assertEquals(new RatCommandPacket(rat.getId(), RatCommand.SIT.ordinal()), Network.DELIVERED.getLast().payload());

        // Index 1 of the visibility buttons controls the legs slot. Each click flips its state and
        // sends the new value.
        UpgradeVisibilityButton legs = widgets(screen, UpgradeVisibilityButton.class).get(1);
        click(screen, legs);
        assertFalse(rat.isSlotVisible(EquipmentSlot.LEGS));
        assertEquals(new RatUpgradeVisibilityPacket(rat.getId(), EquipmentSlot.LEGS, false), Network.DELIVERED.getLast().payload());
        click(screen, legs);
        assertTrue(rat.isSlotVisible(EquipmentSlot.LEGS));

        // Each hover shows the description of its command, wrapped.
        List<String> current = render(screen, 330, 125).texts("tooltip");
        assertTrue(current.size() > 1);
        // Joining the wrapped lines rebuilds the full description, including the trailing space,
        // so wrapping drops no characters.
        assertEquals("The rat sits and stays where it is until it is told otherwise. ", String.join("", current));
        List<String> toSet = render(screen, 330, 155).texts("tooltip");
        // Each line is measured at 6 px per character and must fit within 110 px.
        assertTrue(toSet.size() > 1 && toSet.stream().allMatch(line -> line.length() * 6 <= 110));
    }

    @Test
    void statsTabRenamesTheRat() {
        RatScreen screen = openScreen(false, "");
        // Opened, closed and opened again: only the latest widgets take clicks and keys.
        click(screen, button(screen, "Статы"));
        click(screen, button(screen, "Скрыть"));
        click(screen, button(screen, "Статы"));
        List<String> lines = render(screen, 0, 0).texts("text");
        // Each stat label must appear exactly once, which would fail if a reopened panel drew its
        // text twice.
        for (String label : List.of("Здоровье", "Скорость", "Урон", "Броня", "Реген", "Размер", "Голод", "Фаза", "Дом", "Работа")) {
            assertEquals(1, lines.stream().filter(line -> line.startsWith(label + ": ")).count(), label);
        }
        EditBox name = widgets(screen, EditBox.class).get(0);
        click(screen, name);
        // Each character's key is pressed before it is typed; E, the inventory key, stays in the box.
        " Remy ".chars().forEach(character -> {
            // Each key code is passed as the uppercase character because, for the characters typed
            // here, the key code equals the uppercase character code.
            screen.keyPressed(Character.toUpperCase(character), 0, 0);
            screen.charTyped((char) character, 0);
        });
        // The same screen is still open, so typing E into the focused box did not close it.
        assertSame(screen, Minecraft.getInstance().screen);
        // Key 257 commits the box. The typed " Remy " is trimmed to "Remy" for both the name and
        // the packet.
        assertTrue(screen.keyPressed(257, 0, 0));
        assertEquals("Remy", rat.getCustomName().getString());
        assertEquals(new SetRatNamePacket(rat.getId(), "Remy"), Network.DELIVERED.getLast().payload());
        // Two presses of key 259 remove the trailing space and the y, leaving " Rem", which Apply
        // then trims to "Rem".
        screen.keyPressed(259, 0, 0);
        screen.keyPressed(259, 0, 0);
        Button apply = button(screen, "Применить");
        click(screen, apply);
        assertEquals("Rem", rat.getCustomName().getString());
        // Two rename packets have been sent by now: one from key 257 and one from Apply.
        assertEquals(2, sent(SetRatNamePacket.class));
        click(screen, button(screen, "Случайно"));
        assertNotEquals("Rem", rat.getCustomName().getString());
        // A random name is exactly two words separated by one space.
        String[] random = rat.getCustomName().getString().split(" ");
        assertEquals(2, random.length);
        // Only the female surnames end in "а" or "я".
        assertEquals(!rat.isMale(), random[1].endsWith("а") || random[1].endsWith("я"));
        click(screen, button(screen, "Скрыть"));
        // Once the panel is hidden, no stats text is rendered.
        assertTrue(render(screen, 0, 0).texts("text").stream().noneMatch(line -> line.startsWith("Здоровье")));
        long renames = sent(SetRatNamePacket.class);
        // A click where the hidden Apply button was is not handled and sends no rename.
        assertFalse(screen.mouseClicked(apply.getX() + 1, apply.getY() + 1, 0));
        assertEquals(renames, sent(SetRatNamePacket.class));
        // getLast gives the feet button, which still works while the panel is hidden.
        UpgradeVisibilityButton feet = widgets(screen, UpgradeVisibilityButton.class).getLast();
        click(screen, feet);
        assertFalse(rat.isSlotVisible(EquipmentSlot.FEET));
        assertFalse(feet.getUpgradeVisibility());

        // At 480 px wide the panel stays on the screen and clear of its button.
        screen.init(Minecraft.getInstance(), 480, 270);
        click(screen, button(screen, "Статы"));
        Button hide = button(screen, "Скрыть");
        // The panel draw is found by its recorded label, and the asserts below treat it as 172 px
        // wide.
        GuiGraphics.Drawn panel = render(screen, 0, 0).drawn.stream().filter(drawn -> drawn.text().equals("f018120d 172x184")).findFirst().orElseThrow();
        assertTrue(panel.x() >= 0 && panel.x() + 172 <= 480);
        // The hide button, 64 px wide, must lie wholly to the left or wholly to the right of the
        // panel.
        assertTrue(hide.getX() + 64 <= panel.x() || hide.getX() >= panel.x() + 172);
    }

    @Test
    void babyRatScreenHasNoCommandButtons() {
        RatScreen screen = openScreen(true, "");
        // A baby rat's screen has exactly one child, the stats button.
        assertEquals(List.of(button(screen, "Статы")), screen.children());
    }

    @Test
    void djRatPlaysItsRecordWhileItQualifies() {
        openScreen(false, "");
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        // Slot 0 of the owner's RatMenu is given the disc. Without the DJ upgrade, no record sound
        // starts and no music packet is sent.
        assertInstanceOf(RatMenu.class, owner.containerMenu).getSlot(0).set(new ItemStack(RatsItemRegistry.MUSIC_DISC_MICE_ON_VENUS.get()));
        assertTrue(sounds.playing().stream().noneMatch(sound -> sound instanceof RatRecordSoundInstance));
        assertEquals(0, sent(UpdateRatMusicPacket.class));
        // With the DJ upgrade in the chest slot but wheat in the main hand, there is still no
        // record sound.
        rat.setItemSlot(EquipmentSlot.CHEST, new ItemStack(RatsItemRegistry.RAT_UPGRADE_DJ.get()));
        rat.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.WHEAT));
        assertTrue(sounds.playing().stream().noneMatch(sound -> sound instanceof RatRecordSoundInstance));

        SoundInstance record = play(sounds);
        assertEquals(RatsSoundRegistry.MICE_ON_VENUS.get(), record.getSound());
        // The sound follows the rat: after one tick its x and z match the rat's new position.
        rat.setPos(5.0D, 1.0D, -3.0D);
        sounds.tick(false);
        assertEquals(5.0D, record.getX());
        assertEquals(-3.0D, record.getZ());
        // Removing the DJ upgrade stops the record at the next tick.
        rat.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        sounds.tick(false);
        assertFalse(sounds.isActive(record));

        rat.setItemSlot(EquipmentSlot.CHEST, new ItemStack(RatsItemRegistry.RAT_UPGRADE_DJ.get()));
        record = play(sounds);
        // Replacing the disc in the main hand with wheat also stops the record at the next tick.
        rat.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.WHEAT));
        sounds.tick(false);
        assertFalse(sounds.isActive(record));
        // The owner's menu and automation through the item handler reach the main hand too, one packet each.
        for (boolean byMenu : new boolean[] {true, false}) {
            // Clearing the main hand first makes each insertion a fresh arrival of the disc.
            rat.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            long sent = sent(UpdateRatMusicPacket.class);
            ItemStack disc = new ItemStack(RatsItemRegistry.MUSIC_DISC_MICE_ON_VENUS.get());
            if (byMenu) {
                owner.containerMenu.getSlot(0).set(disc);
            } else {
                rat.getCapability(Capabilities.ItemHandler.ENTITY).insertItem(0, disc, false);
            }
            // Each insertion path sends exactly one music packet.
            assertEquals(sent + 1, sent(UpdateRatMusicPacket.class));
            // Each insertion starts a new sound instance rather than reusing the earlier one.
            assertNotSame(record, sounds.playing().getLast());
            record = assertInstanceOf(RatRecordSoundInstance.class, sounds.playing().getLast());
        }
        record = play(sounds);
        // Discarding the rat stops its record at the next tick.
        rat.discard();
        sounds.tick(false);
        assertFalse(sounds.isActive(record));
    }

    private static long sent(Class<?> payload) {
        // Counts the delivered payloads that are instances of the given class. Tests either
        // compare counts before and after an action or check a known total.
        return Network.DELIVERED.stream().filter(delivered -> payload.isInstance(delivered.payload())).count();
    }

    /**
     * Puts the disc in the rat's main hand and takes the last playing sound as the record. After
     * one tick, the record must still be active. Callers must already have given the rat the DJ
     * upgrade.
     */
    private static SoundInstance play(SoundManager sounds) {
        rat.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(RatsItemRegistry.MUSIC_DISC_MICE_ON_VENUS.get()));
        SoundInstance record = sounds.playing().getLast();
        assertInstanceOf(RatRecordSoundInstance.class, record);
        sounds.tick(false);
        assertTrue(sounds.isActive(record));
        return record;
    }
}
