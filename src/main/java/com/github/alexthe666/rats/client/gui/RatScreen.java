/*
 * Client-side inventory screen for a tamed rat. It draws the rat model between two texture layers,
 * shows the active command and a candidate command the player cycles with arrow buttons and
 * applies, and toggles whether chest, legs and feet equipment is visible. A stats button opens a
 * side panel with rename controls and read-only stats. The shared state is the candidate command
 * index, the panel flag and the name box, and init rebuilds every widget whenever the flag flips.
 * Command and visibility changes are set on the local rat and then sent to the server, while a
 * rename is only sent as a packet.
 */
package com.github.alexthe666.rats.client.gui;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.client.util.EntityRenderingUtil;
import com.github.alexthe666.rats.server.entity.rat.RatCommand;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.inventory.RatMenu;
import com.github.alexthe666.rats.server.message.RatCommandPacket;
import com.github.alexthe666.rats.server.message.RatUpgradeVisibilityPacket;
import com.github.alexthe666.rats.server.message.RatsNetworkHandler;
import com.github.alexthe666.rats.server.message.SetRatNamePacket;
import com.github.alexthe666.rats.server.misc.RatDaySchedule;
import com.github.alexthe666.rats.server.misc.RatUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;

/**
 * Most helpers below wrap their work in a try block that logs the failure with the rat's UUID and
 * then rethrows it, so errors still reach the caller.
 */
public class RatScreen extends AbstractContainerScreen<RatMenu> {

    /**
     * renderBg draws the backdrop first, then the rat model, then this texture on top, so the
     * model sits between the two layers.
     */
    protected static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("rats", "textures/gui/container/rat_inventory.png");
    private static final ResourceLocation TEXTURE_BACKDROP = ResourceLocation.fromNamespaceAndPath("rats", "textures/gui/container/rat_inventory_backdrop.png");
    /**
     * Panel size, gap and button size are in GUI pixels and drive both drawing and the placement
     * helpers.
     */
    private static final int STATS_PANEL_WIDTH = 172;
    private static final int STATS_PANEL_HEIGHT = 184;
    private static final int STATS_PANEL_GAP = 8;
    /**
     * Packed ARGB colours as taken by GuiGraphics.fill and drawString; the high byte is alpha.
     */
    private static final int STATS_PANEL_BACKGROUND = 0xF018120D;
    private static final int STATS_PANEL_BORDER = 0xFF7A5637;
    private static final int STATS_PANEL_TEXT = 0xFFE9DDC8;
    private static final int STATS_PANEL_MUTED_TEXT = 0xFFBDAF98;
    private static final int STATS_BUTTON_WIDTH = 64;
    private static final int STATS_BUTTON_HEIGHT = 18;
    /**
     * pickRandomName joins one first name and one last name chosen independently from the pools of
     * the rat's sex. Each of the four arrays holds 30 entries, so each sex has 900 possible names.
     */
    private static final String[] RANDOM_MALE_FIRST_NAMES = {
            "Сырник", "Хвостик", "Шустрик", "Грызлик", "Мурчик", "Пончик", "Тихоня", "Рыжик",
            "Снежок", "Уголёк", "Фунтик", "Шуршик", "Малыш", "Перчик", "Орех", "Пухляш",
            "Зефир", "Топотун", "Сверчок", "Бублик", "Черныш", "Кузя", "Тимка", "Филя",
            "Прошка", "Яшка", "Борька", "Гоша", "Семён", "Арчи"
    };
    private static final String[] RANDOM_FEMALE_FIRST_NAMES = {
            "Пищалка", "Крошка", "Пуговка", "Искорка", "Бусинка", "Клёпа", "Пружинка", "Марта",
            "Сима", "Лапка", "Нюша", "Тучка", "Комета", "Вафля", "Белка", "Кнопка",
            "Слива", "Мята", "Жужа", "Мила", "Соня", "Люся", "Дуся", "Фрося",
            "Муся", "Нора", "Рада", "Тося", "Шуша", "Лиса"
    };
    private static final String[] RANDOM_MALE_LAST_NAMES = {
            "Лапкин", "Сыров", "Норкин", "Хвостов", "Грызунов", "Писклявин", "Крошкин", "Зёрнышкин",
            "Полевой", "Подвальный", "Кладовкин", "Шуршаков", "Пружинкин", "Мягколапов", "Тонкоусый", "Усатов",
            "Быстроногов", "Сыролюбов", "Ночкин", "Домиков", "Мешочкин", "Кормушкин", "Складов", "Крупин",
            "Лесной", "Берёзкин", "Дубков", "Орехов", "Пшеничкин", "Славный"
    };
    private static final String[] RANDOM_FEMALE_LAST_NAMES = {
            "Лапкина", "Сырова", "Норкина", "Хвостова", "Грызунова", "Писклявина", "Крошкина", "Зёрнышкина",
            "Полевая", "Подвальная", "Кладовкина", "Шуршакова", "Пружинкина", "Мягколапова", "Тонкоусая", "Усатова",
            "Быстроногова", "Сыролюбова", "Ночкина", "Домикова", "Мешочкина", "Кормушкина", "Складова", "Крупина",
            "Лесная", "Берёзкина", "Дубкова", "Орехова", "Пшеничкина", "Славная"
    };

    /**
     * Ordinal of the command shown in the selector; it is not applied until the press button is
     * clicked, and it starts at 0 each time the screen opens.
     */
    private int currentDisplayCommand = 0;
    private final TamedRat rat;
    private final Random random = new Random();
    /**
     * Survives each rebuild in init, so the panel stays open or closed when widgets are re-laid
     * out.
     */
    private boolean statsTab;
    /**
     * Null whenever the panel is closed; keyPressed checks for null, while applyRatName and
     * pickRandomName throw if it is null.
     */
    private EditBox nameBox;

    /**
     * Takes a menu, inventory and title, but ignores the title; the rat's display name becomes the
     * title, and the constructor throws if the rat cannot be found.
     */
    public RatScreen(RatMenu container, Inventory inv, Component unusedTitle) {
        this(container, inv, resolveTamedRat(container, inv));
    }

    /**
     * Used when the caller already holds the rat entity, so no lookup by id is needed.
     */
    public static RatScreen forRat(RatMenu container, Inventory inv, TamedRat rat) {
        return new RatScreen(container, inv, rat);
    }

    /**
     * The 192 by 166 image size set here is what renderBg and the panel helpers centre on.
     */
    private RatScreen(RatMenu container, Inventory inv, TamedRat rat) {
        super(container, inv, rat.getDisplayName());
        this.rat = rat;
        this.imageWidth = 192;
        this.imageHeight = 166;
    }

    private static TamedRat resolveTamedRat(RatMenu menu, Inventory inv) {
        // A negative id is treated as no rat; a found entity that is not a TamedRat fails the same
        // way.
        if (menu.getRatEntityId() >= 0 && inv.player.level().getEntity(menu.getRatEntityId()) instanceof TamedRat rat) {
            return rat;
        }
        // Logging before the throw keeps the failing id visible, because the exception stops the
        // screen from being built.
        RatsMod.LOGGER.error("Экран крысы: сущность не найдена, ratEntityId={}", menu.getRatEntityId());
        throw new IllegalStateException("Сущность крысы для экрана инвентаря не найдена на клиенте");
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Background first, then the container pass (renderBg, slots, renderLabels, widgets), then
        // slot tooltips on top.
        super.renderBackground(graphics, mouseX, mouseY, partialTicks);
        super.render(graphics, mouseX, mouseY, partialTicks);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

	@Override
	protected void init() {
		super.init();
        // Clearing is needed because the stats button calls init again; without it every toggle
        // would stack a second copy of each widget. nameBox is reset so a closed panel leaves no
        // stale box behind.
        this.clearWidgets();
        this.nameBox = null;
		// Command widgets use a fixed 248 width rather than imageWidth, matching the hover areas
		// in renderLabels, so buttons and hover zones share one origin. At width 800 this origin
		// is 276, while renderBg uses 304.
		int screenLeft = (this.width - 248) / 2;
		int screenTop = (this.height - this.imageHeight) / 2;
		// Clicking flips statsTab and reruns init, which swaps the label and adds or removes the
		// panel widgets.
		addRenderableWidget(Button.builder(Component.literal(statsTab ? "Скрыть" : "Статы"), button -> {
            statsTab = !statsTab;
            init();
        }).bounds(getStatsButtonX(), getStatsButtonY(), STATS_BUTTON_WIDTH, STATS_BUTTON_HEIGHT).build());
        if (statsTab) {
            int panelX = getStatsPanelX();
            int panelY = getStatsPanelY();
            // The box is 152 wide, which is the 172-wide panel less a 10 px margin on each side,
            // and it sits below the name heading drawn at panelY + 22.
            nameBox = new EditBox(font, panelX + 10, panelY + 32, 152, 18, Component.literal("Имя крысы"));
            nameBox.setMaxLength(48);
            // Prefilled with the current custom name, or empty when the rat has none.
            nameBox.setValue(getCurrentName());
            addRenderableWidget(nameBox);
            // Two 74-wide buttons at offsets 10 and 88 leave a 4 px gap and end at 162, 10 px from
            // the panel's right edge.
            addRenderableWidget(Button.builder(Component.literal("Применить"), button -> applyRatName()).bounds(panelX + 10, panelY + 54, 74, 18).build());
            addRenderableWidget(Button.builder(Component.literal("Случайно"), button -> pickRandomName()).bounds(panelX + 88, panelY + 54, 74, 18).build());
        }
        // Baby rats get no command or visibility widgets, only the stats toggle.
        if (!rat.isBaby()) {
            // The index may step to -1 or past the last command; wrapCommand turns it into a
            // RatCommand, and storing that command's ordinal keeps the field a valid index into
            // RatCommand.values().
            addRenderableWidget( new ChangeCommandButton(screenLeft + 116, screenTop + 54, false, (button) -> {
                this.currentDisplayCommand--;
                this.currentDisplayCommand = RatUtils.wrapCommand(currentDisplayCommand).ordinal();
            }));
            addRenderableWidget( new ChangeCommandButton(screenLeft + 199, screenTop + 54, true, (button) -> {
                this.currentDisplayCommand++;
                this.currentDisplayCommand = RatUtils.wrapCommand(currentDisplayCommand).ordinal();

            }));
            // Sets the displayed command on the client rat at once and sends its ordinal so the
            // server applies the same command.
            addRenderableWidget( new CommandPressButton(screenLeft + 123, screenTop + 52, (button) -> {
                rat.setCommand(RatCommand.values()[currentDisplayCommand]);
                RatsNetworkHandler.CHANNEL.sendToServer(new RatCommandPacket(rat.getId(), currentDisplayCommand));
            }));
            addRenderableWidget( new CommandPressButton(screenLeft + 123, screenTop + 52, (button) -> {
                rat.setCommand(RatCommand.values()[currentDisplayCommand]);
                RatsNetworkHandler.CHANNEL.sendToServer(new RatCommandPacket(rat.getId(), currentDisplayCommand));
            }));
            // Each toggle starts from the rat's current visibility for its slot, flips itself,
            // mirrors the new value onto the local rat and then sends it. The three slots sit 18
            // px apart vertically.
            addRenderableWidget( new UpgradeVisibilityButton(screenLeft + 39, screenTop + 15, rat.isSlotVisible(EquipmentSlot.CHEST), (button) -> {
                ((UpgradeVisibilityButton)button).toggleVisibility();
                rat.setSlotVisibility(EquipmentSlot.CHEST, ((UpgradeVisibilityButton)button).getUpgradeVisibility());
                RatsNetworkHandler.CHANNEL.sendToServer(new RatUpgradeVisibilityPacket(rat.getId(), EquipmentSlot.CHEST, ((UpgradeVisibilityButton)button).getUpgradeVisibility()));
            }));
            addRenderableWidget( new UpgradeVisibilityButton(screenLeft + 39, screenTop + 33, rat.isSlotVisible(EquipmentSlot.LEGS), (button) -> {
                ((UpgradeVisibilityButton)button).toggleVisibility();
                rat.setSlotVisibility(EquipmentSlot.LEGS, ((UpgradeVisibilityButton)button).getUpgradeVisibility());
                RatsNetworkHandler.CHANNEL.sendToServer(new RatUpgradeVisibilityPacket(rat.getId(), EquipmentSlot.LEGS, ((UpgradeVisibilityButton)button).getUpgradeVisibility()));
            }));
            addRenderableWidget( new UpgradeVisibilityButton(screenLeft + 39, screenTop + 51, rat.isSlotVisible(EquipmentSlot.FEET), (button) -> {
                ((UpgradeVisibilityButton)button).toggleVisibility();
                rat.setSlotVisibility(EquipmentSlot.FEET, ((UpgradeVisibilityButton)button).getUpgradeVisibility());
                RatsNetworkHandler.CHANNEL.sendToServer(new RatUpgradeVisibilityPacket(rat.getId(), EquipmentSlot.FEET, ((UpgradeVisibilityButton)button).getUpgradeVisibility()));
            }));
        }
	}

	protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
		// Unlike init, this centres on imageWidth, and both texture layers are drawn 8 px left of
		// that origin.
		int screenLeft = (this.width - this.imageWidth) / 2;
		int screenTop = (this.height - this.imageHeight) / 2;
		graphics.blit(TEXTURE_BACKDROP, screenLeft - 8, screenTop, 0, 0, this.imageWidth, this.imageHeight);
		// The last two offsets are a fixed screen point minus the mouse position, so they change
		// as the cursor moves.
		EntityRenderingUtil.drawEntityOnScreen(graphics, screenLeft + 42, screenTop + 64, 70, screenLeft + 51 - mouseX, screenTop + 75 - 50 - mouseY, rat, false);
		graphics.blit(TEXTURE, screenLeft - 8, screenTop, 0, 0, this.imageWidth, this.imageHeight);
        // Sex icon: a 16 by 16 cell at v 209, taken from u 0 for a male rat and u 16 otherwise.
        graphics.blit(TEXTURE, screenLeft + 52, screenTop + 20, rat.isMale() ? 0 : 16, 209, 16, 16);
        // Drawn in the background pass, so the name box and buttons added in init render over the
        // panel.
        if (statsTab) {
            renderStatsPanel(graphics);
        }
	}

	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
		// Labels use coordinates relative to the container origin; each one is centred with
		// imageWidth / 2 - textWidth / 2, and the +36 or +38 shifts the command texts right into
		// the command area.
		graphics.drawString(font,  this.getTitle(), (this.imageWidth / 2) - (font.width(this.getTitle()) / 2), 6, 4210752, false);
        Component command_desc = Component.translatable("entity.rats.rat.current_command");
		graphics.drawString(font, command_desc, (this.imageWidth / 2) - (font.width(command_desc) / 2) + 38, 19, 4210752, false);
        Component command = Component.translatable(this.rat.getCommand().getTranslateName());
		graphics.drawString(font, command, (this.imageWidth / 2) - (font.width(command) / 2) + 36, 31, 16777215, false);
        Component command_to_set = Component.translatable("entity.rats.rat.command_set");
		graphics.drawString(font, command_to_set, (this.imageWidth / 2) - (font.width(command_to_set) / 2) + 36, 44, 4210752, false);
        // Passed through wrapCommand again so the label always names a real command.
        RatCommand displayedCommand = RatUtils.wrapCommand(currentDisplayCommand);
        Component command_displayed = Component.translatable(displayedCommand.getTranslateName());
		graphics.drawString(font, command_displayed, (this.imageWidth / 2) - (font.width(command_displayed) / 2) + 36, 56, 16777215, false);
		int screenLeft = (this.width - 248) / 2;
		int screenTop = (this.height - this.imageHeight) / 2;
		// Hovering over the current-command area shows the description of the command the rat is
		// carrying out now, not of the one in the selector.
		if(mouseX > screenLeft + 116 && mouseX < screenLeft + 198 && mouseY > screenTop + 22 && mouseY < screenTop + 45)
		{
            MutableComponent cmd = Component.translatable(this.rat.getCommand().getTranslateDescription());
			// Words are split on single spaces, and each word's width is counted with its trailing
			// space. A line closes only after it reaches 95 px, so the word that crosses the limit
			// stays on that line. For example, words 40, 40 and 30 px wide make one 110 px line.
			String[] everySpace = cmd.getString().split(" ");
			int currentStrLength = 0;
			StringBuilder builtString = new StringBuilder();
			ArrayList<String> list = new ArrayList<>();
			// wrap the description into lines roughly 95 pixels wide
			for (String string : everySpace) {

				builtString.append(string).append(" ");
				currentStrLength += font.width(string + " ");
				if (currentStrLength >= 95) {
					list.add(builtString.toString());
					builtString = new StringBuilder();
					currentStrLength = 0;
				}
			}
			// Keeps a last line that never reached the width limit.
			if (builtString.length() > 0) {
				list.add(builtString.toString());
			}
            List<MutableComponent> convertedList = new ArrayList<>();
			for (String str : list) {
				convertedList.add(Component.literal(str));
			}
            // Lists.transform gives a view that converts each line to the character sequence
            // renderTooltip takes.
            graphics.renderTooltip(font, Lists.transform(convertedList, Component::getVisualOrderText), mouseX - screenLeft - 30, mouseY - screenTop + 10);
		}
		// Hovering over the selector row describes the candidate command; font.split wraps it at
		// 110 px instead of the manual loop above.
		if(mouseX > screenLeft + 116 && mouseX < screenLeft + 198 && mouseY > screenTop + 53 && mouseY < screenTop + 69)
		{
            MutableComponent cmd = Component.translatable(displayedCommand.getTranslateDescription());
			graphics.renderTooltip(font, font.split(cmd, 110), mouseX - screenLeft - 30, mouseY - screenTop + 10);
		}
	}

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 257 and 335 are the GLFW codes for Enter and keypad Enter, so either key commits the
        // typed name.
        if (nameBox != null && nameBox.isFocused() && (keyCode == 257 || keyCode == 335)) {
            applyRatName();
            return true;
        }
        // Every other key but Escape (256) stays with the focused box, so a letter or digit typed
        // into the name is not taken by the container screen as the inventory or a hotbar key.
        if (nameBox != null && nameBox.isFocused() && keyCode != 256) {
            nameBox.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private String getCurrentName() {
        try {
            // Returns an empty string when there is no custom name, so the box starts blank
            // instead of showing the default entity name.
            return rat.hasCustomName() && rat.getCustomName() != null ? rat.getCustomName().getString() : "";
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось получить текущее имя крысы {} для GUI", rat.getUUID(), exception);
            throw exception;
        }
    }

    private void applyRatName() {
        try {
            if (nameBox == null) {
                throw new IllegalStateException("Поле имени крысы не создано");
            }
            // Only surrounding whitespace is trimmed, so an all-space entry is sent as an empty
            // name. The local rat is not changed here; only the packet carries the name.
            String name = nameBox.getValue().trim();
            RatsNetworkHandler.CHANNEL.sendToServer(new SetRatNamePacket(rat.getId(), name));
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось применить имя крысы {} из GUI", rat.getUUID(), exception);
            throw exception;
        }
    }

    private void pickRandomName() {
        try {
            if (nameBox == null) {
                throw new IllegalStateException("Поле имени крысы не создано");
            }
            // Both pools are chosen by sex, so first and last names always match grammatically.
            String[] firstNames = rat.isMale() ? RANDOM_MALE_FIRST_NAMES : RANDOM_FEMALE_FIRST_NAMES;
            String[] lastNames = rat.isMale() ? RANDOM_MALE_LAST_NAMES : RANDOM_FEMALE_LAST_NAMES;
            String name = firstNames[random.nextInt(firstNames.length)] + " " + lastNames[random.nextInt(lastNames.length)];
            // The name is put into the box before it is applied, so the player sees it and a
            // single click renames the rat.
            nameBox.setValue(name);
            applyRatName();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось выбрать случайное имя крысы {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    private void renderStatsPanel(GuiGraphics graphics) {
        try {
            int panelX = getStatsPanelX();
            int panelY = getStatsPanelY();
            // The background fill comes first, then four 1 px strips along the top, bottom, left
            // and right edges draw the border over it.
            graphics.fill(panelX, panelY, panelX + STATS_PANEL_WIDTH, panelY + STATS_PANEL_HEIGHT, STATS_PANEL_BACKGROUND);
            graphics.fill(panelX, panelY, panelX + STATS_PANEL_WIDTH, panelY + 1, STATS_PANEL_BORDER);
            graphics.fill(panelX, panelY + STATS_PANEL_HEIGHT - 1, panelX + STATS_PANEL_WIDTH, panelY + STATS_PANEL_HEIGHT, STATS_PANEL_BORDER);
            graphics.fill(panelX, panelY, panelX + 1, panelY + STATS_PANEL_HEIGHT, STATS_PANEL_BORDER);
            graphics.fill(panelX + STATS_PANEL_WIDTH - 1, panelY, panelX + STATS_PANEL_WIDTH, panelY + STATS_PANEL_HEIGHT, STATS_PANEL_BORDER);
            graphics.drawString(font, "Статы крысы", panelX + 10, panelY + 8, STATS_PANEL_TEXT, false);
            graphics.drawString(font, "Имя", panelX + 10, panelY + 22, STATS_PANEL_MUTED_TEXT, false);
            graphics.drawString(font, "Параметры", panelX + 10, panelY + 79, STATS_PANEL_MUTED_TEXT, false);
            // Stat rows start at offset 92, 9 px apart; the tenth row starts at 173 and ends
            // inside the 184 px panel.
            int lineY = panelY + 92;
            // Locale.ROOT keeps a dot as the decimal mark whatever the system locale, for example
            // 12.5 / 20.0.
            drawStatLine(graphics, panelX, "Здоровье", String.format(Locale.ROOT, "%.1f / %.1f", rat.getHealth(), rat.getMaxHealth()), lineY);
            lineY += 9;
            // Each combat stat shows the current attribute value and then the gene multiplier, as
            // in 0.300 x1.10.
            drawStatLine(graphics, panelX, "Скорость", String.format(Locale.ROOT, "%.3f x%.2f", rat.getAttributeValue(Attributes.MOVEMENT_SPEED), rat.getRatSpeedGeneForDisplay()), lineY);
            lineY += 9;
            drawStatLine(graphics, panelX, "Урон", String.format(Locale.ROOT, "%.2f x%.2f", rat.getAttributeValue(Attributes.ATTACK_DAMAGE), rat.getRatDamageGeneForDisplay()), lineY);
            lineY += 9;
            drawStatLine(graphics, panelX, "Броня", String.format(Locale.ROOT, "%.2f x%.2f", rat.getAttributeValue(Attributes.ARMOR), rat.getRatArmorGeneForDisplay()), lineY);
            lineY += 9;
            drawStatLine(graphics, panelX, "Реген", String.format(Locale.ROOT, "x%.2f", rat.getRatRegenGeneForDisplay()), lineY);
            lineY += 9;
            drawStatLine(graphics, panelX, "Размер", String.format(Locale.ROOT, "x%.2f", rat.getRatModelScaleFromGenes()), lineY);
            lineY += 9;
            // Shows cheese eaten today against the daily requirement, then the stored reserve
            // against its cap.
            drawStatLine(graphics, panelX, "Голод", String.format(Locale.ROOT, "%d/%d сыр, запас %d/%d",
                    rat.getCheeseEatenToday(), rat.getDailyCheeseRequirement(),
                    rat.getCheeseReserveCount(), rat.getMaxCheeseReserve()), lineY);
            lineY += 9;
            // The schedule enum's constant name is shown lower-cased, with no translation.
            drawStatLine(graphics, panelX, "Фаза", RatDaySchedule.getPhase(rat.level()).name().toLowerCase(Locale.ROOT), lineY);
            lineY += 9;
            drawStatLine(graphics, panelX, "Дом", formatGlobalPos(rat.getBoundHousePos()), lineY);
            lineY += 9;
            drawStatLine(graphics, panelX, "Работа", formatGlobalPos(rat.getWorkAnchorPoint()), lineY);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось отрисовать боковую плашку статов крысы {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    private void drawStatLine(GuiGraphics graphics, int panelX, String label, String value, int y) {
        try {
            // plainSubstrByWidth cuts the joined text at 152 px, so a long value such as a
            // coordinate is clipped instead of running past the panel border.
            String line = font.plainSubstrByWidth(label + ": " + value, STATS_PANEL_WIDTH - 20);
            graphics.drawString(font, line, panelX + 10, y, STATS_PANEL_TEXT, false);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось отрисовать строку статов '{}'='{}' для крысы {}", label, value, rat.getUUID(), exception);
            throw exception;
        }
    }

    private int getStatsPanelX() {
        try {
            // Same left edge that renderBg uses for the textures: the centred origin minus 8.
            int inventoryLeft = (this.width - this.imageWidth) / 2 - 8;
            int leftPanelX = inventoryLeft - STATS_PANEL_WIDTH - STATS_PANEL_GAP;
            // The panel goes left of the inventory if it keeps at least 4 px from the screen edge,
            // otherwise to the right, never closer than 4 px to the right edge. For example, at
            // width 800 with imageWidth 192, inventoryLeft = 296 and the left position is
            // 296 - 172 - 8 = 116. At width 480, inventoryLeft = 136, left would be -44, and right
            // at 136 + 192 + 8 = 336 would end past the edge, so the panel starts at 480 - 176 = 304.
            if (leftPanelX >= 4) {
                return leftPanelX;
            }
            return Math.min(inventoryLeft + this.imageWidth + STATS_PANEL_GAP, this.width - STATS_PANEL_WIDTH - 4);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось рассчитать x боковой плашки статов крысы {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    private int getStatsButtonX() {
        try {
            // Right edge of the drawn texture. At width 800 this is 296 + 192 = 488, so rightX is
            // 496; the button fits (560 ≤ 796) and the panel at 116 ends at 288, so the button
            // goes right. At width 480 the panel sits at 304 and ends at 476, past rightX 336, so
            // the button goes left at 144 - 64 - 8 = 64.
            int inventoryRight = (this.width - this.imageWidth) / 2 - 8 + this.imageWidth;
            int rightX = inventoryRight + STATS_PANEL_GAP;
            // The button prefers the right side when it fits with a 4 px margin and the panel is
            // not there. Otherwise it goes left of the inventory, never closer than 4 px to the edge.
            if (rightX + STATS_BUTTON_WIDTH <= this.width - 4 && getStatsPanelX() + STATS_PANEL_WIDTH <= rightX) {
                return rightX;
            }
            return Math.max(4, (this.width - this.imageWidth) / 2 - 8 - STATS_BUTTON_WIDTH - STATS_PANEL_GAP);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось рассчитать x кнопки статов крысы {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    private int getStatsButtonY() {
        try {
            // Puts the button 8 px below the inventory top, clamped to 4; at height 240 the top is
            // 37, so the button's y is 45.
            return Math.max(4, (this.height - this.imageHeight) / 2 + 8);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось рассчитать y кнопки статов крысы {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    private int getStatsPanelY() {
        try {
            int inventoryTop = (this.height - this.imageHeight) / 2;
            // The panel starts 9 px above the inventory top, clamped to 4. At height 240 that
            // gives 28, and because the panel is 18 px taller than the image it also reaches below
            // the inventory.
            return Math.max(4, inventoryTop - 9);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось рассчитать y боковой плашки статов крысы {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    private String formatGlobalPos(Optional<GlobalPos> pos) {
        try {
            // An empty Optional is shown as a placeholder word instead of coordinates.
            if (pos.isEmpty()) {
                return "нет";
            }
            GlobalPos globalPos = pos.get();
            // Only block x, y and z are shown, separated by spaces; the dimension of the GlobalPos
            // is not printed.
            return globalPos.pos().getX() + " " + globalPos.pos().getY() + " " + globalPos.pos().getZ();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось отформатировать позицию крысы {}", rat.getUUID(), exception);
            throw exception;
        }
    }
}
