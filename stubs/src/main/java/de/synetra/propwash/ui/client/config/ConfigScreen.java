// Stand-in for the host mod's config screen (de.synetra.propwash.ui.client.config): shows the tabs
// registered through PropwashClientApi.registerConfigTab, one at a time, by their order.
package de.synetra.propwash.ui.client.config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import de.synetra.propwash.api.client.PropwashClientApi;
import de.synetra.propwash.ui.client.theme.Metrics;
import de.synetra.propwash.ui.client.theme.ThemeDraw;
import de.synetra.propwash.ui.client.theme.ThemeText;
import de.synetra.propwash.ui.client.theme.ThemedScreen;
import de.synetra.propwash.ui.client.widget.FlatButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class ConfigScreen extends Screen implements ThemedScreen, ConfigTab.Host {

    private static final int PAD = 8;
    private static final int HEADER = 24;
    private static final int FOOTER = 24;

    private final @Nullable Screen parent;
    private final List<ConfigTab> tabs = new ArrayList<>();
    /** Tabs laid out at least once: they are saved or discarded on close. */
    private final Set<ConfigTab> built = new LinkedHashSet<>();
    private int selected;
    private int left;
    private int top;
    private int right;
    private int bottom;

    /** Makes one tab from every registered factory. */
    public ConfigScreen(@Nullable Screen parent) {
        super(Component.translatableWithFallback("propwash.config.title", "Propwash Settings"));
        this.parent = parent;
        for (Supplier<? extends ConfigTab> factory : PropwashClientApi.configTabs()) tabs.add(factory.get());
        tabs.sort(Comparator.comparingInt(ConfigTab::order));
    }

    /** Opens the config screen over the open screen (stand-in helper). */
    public static ConfigScreen open() {
        Minecraft minecraft = Minecraft.getInstance();
        ConfigScreen screen = new ConfigScreen(minecraft.screen);
        minecraft.gui.setScreen(screen);
        return screen;
    }

    public List<ConfigTab> tabs() {
        return List.copyOf(tabs);
    }

    public @Nullable ConfigTab selected() {
        return tabs.isEmpty() ? null : tabs.get(selected);
    }

    /** Shows the tab with the id; false if there is none. */
    public boolean select(String id) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).id().equals(id)) {
                selected = i;
                if (minecraft != null) rebuildWidgets();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void init() {
        left = 6;
        top = 6;
        right = width - 6;
        bottom = height - 6;
        int x = left + PAD + font.width(title) + 16;
        for (ConfigTab tab : tabs) {
            int w = font.width(tab.title()) + 16;
            addRenderableWidget(new FlatButton(x, top + 4, w, 16, tab.title(), FlatButton.Style.TAB,
                    () -> selected() == tab, () -> select(tab.id())));
            x += w + 4;
        }
        int footerTop = bottom - FOOTER;
        Component done = Component.translatableWithFallback("gui.done", "Done");
        Component cancel = Component.translatableWithFallback("gui.cancel", "Cancel");
        addRenderableWidget(new FlatButton(right - PAD - 60, footerTop + 5, 60, 14, done,
                FlatButton.Style.PRIMARY, this::saveAndClose));
        addRenderableWidget(new FlatButton(right - PAD - 126, footerTop + 5, 60, 14, cancel,
                FlatButton.Style.NORMAL, this::onClose));
        ConfigTab tab = selected();
        if (tab != null) {
            built.add(tab);
            int tabTop = top + HEADER + PAD;
            tab.layout(this, left + PAD, tabTop, right - left - 2 * PAD, footerTop - PAD - tabTop);
        }
    }

    @Override
    public void tick() {
        ConfigTab tab = selected();
        if (tab != null) tab.tick();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        ConfigTab tab = selected();
        return tab != null && tab.mouseScrolled(mouseX, mouseY, scrollX, scrollY)
                || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** Escape or cancel: every laid-out tab discards, back to the screen below. */
    @Override
    public void onClose() {
        built.forEach(ConfigTab::discard);
        built.clear();
        minecraft.gui.setScreen(parent);
    }

    public void saveAndClose() {
        built.forEach(ConfigTab::save);
        built.clear();
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        ThemeDraw.backdrop(g, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        ThemeDraw.window(g, left, top, right, bottom);
        ThemeDraw.brandedHeader(g, font, left, top, right, HEADER, title, left + PAD + font.width(title) + 8);
        ConfigTab tab = selected();
        int footerTop = bottom - FOOTER;
        if (tab != null) {
            g.enableScissor(tab.x, tab.y, tab.x + tab.width, tab.clipBottom());
            tab.extract(g, mouseX, mouseY, partialTick);
            g.disableScissor();
        }
        ThemeDraw.footerBar(g, left, footerTop, right, bottom);
        if (tab != null) {
            Component note = switch (tab.storage()) {
                case MIXED -> Component.translatable(tab.mixedStorageKey());
                case CLIENT -> Component.translatableWithFallback("propwash.config.storage.client", "Saved on this client");
                case SERVER -> Component.translatableWithFallback("propwash.config.storage.server", "Saved on the server");
            };
            ThemeText.line(g, font, note, left + PAD, right - PAD - 132, Metrics.textY(footerTop, FOOTER),
                    0xFFB0B0B0, ThemeText.Align.LEFT, true);
        }
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        ThemeDraw.windowBorder(g, left, top, right, bottom);
    }

    // --- ConfigTab.Host ---

    @Override
    public Font font() {
        return font;
    }

    @Override
    public <T extends AbstractWidget> T addWidget(T widget) {
        return addRenderableWidget(widget);
    }

    @Override
    public Screen screen() {
        return this;
    }

    @Override
    public Minecraft minecraft() {
        return minecraft;
    }

    @Override
    public void rebuild() {
        rebuildWidgets();
    }
}
