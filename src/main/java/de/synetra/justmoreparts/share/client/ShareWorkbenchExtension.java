package de.synetra.justmoreparts.share.client;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.propwash.api.client.WorkbenchContext;
import de.synetra.propwash.api.client.WorkbenchExtension;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Drone-code section of the workbench: a text button when it fits into the
 * header space, otherwise an icon button. Either opens the share screen.
 */
public final class ShareWorkbenchExtension implements WorkbenchExtension {

    public static final Identifier ID = JustMoreParts.id("share_code");

    /** The icon texture under assets/justmoreparts/textures/workbench/. */
    public static final Identifier ICON = JustMoreParts.id("workbench/share_code");
    public static final String LABEL_KEY = "justmoreparts.workbench.code";
    /** The shortened text variant, used to decide whether the text button fits. */
    public static final String SHORT_KEY = "justmoreparts.workbench.code.short";
    public static final String TOOLTIP_KEY = "justmoreparts.workbench.code.tooltip";
    public static final String ICON_TOOLTIP_KEY = "justmoreparts.workbench.code.icon_tooltip";

    /** The label keys of the button variants. */
    public static final List<String> LABEL_KEYS = List.of(
            LABEL_KEY, SHORT_KEY, ICON_TOOLTIP_KEY);

    /** The context of the most recently initialized workbench. */
    private static @Nullable WorkbenchContext lastContext;

    /**
     * Null until the first init. After that it holds the context of the latest init, overwriting
     * earlier ones.
     */
    public static @Nullable WorkbenchContext lastContext() {
        return lastContext;
    }

    @Override
    public Identifier id() {
        return ID;
    }

    @Override
    public void init(WorkbenchContext context) {
        lastContext = context;
        // Both button variants run the same action, bound to this context.
        Runnable open = () -> open(context);
        // Text only when the shortened button fits into the free header space.
        if (asText(context)) {
            context.addButton(
                    Component.translatable(LABEL_KEY),
                    Component.translatable(SHORT_KEY),
                    Component.translatable(TOOLTIP_KEY),
                    open);
        } else {
            context.addIconButton(ICON, Component.translatable(ICON_TOOLTIP_KEY), open);
        }
    }

    /** Whether the text variant fits into the free header space. */
    public static boolean asText(WorkbenchContext context) {
        // Keeps a 3-pixel margin. With a short-label width of 40, the text button needs at least
        // 43 of header space.
        return context.headerSpace()
                >= context.buttonWidth(Component.translatable(SHORT_KEY)) + 3;
    }

    public static void open(WorkbenchContext context) {
        // A bench with a result opens in export mode, an empty one in import mode.
        ShareScreen.open(context, context.result().isPresent()
                ? ShareScreen.Mode.EXPORT
                : ShareScreen.Mode.IMPORT, false);
    }
}
