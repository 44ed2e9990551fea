// Stand-in for the host mod's paint cost in dyes (PropwashApi.builds().paintCost and survival paint imports).
package de.synetra.propwash.api.build;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * One dye per changed paint slot: the vanilla dye of that colour, or "custom" for any other colour.
 * A custom colour is paid with any one vanilla dye left over after the named ones.
 */
final class Dyes {
    static final String CUSTOM = "custom";
    /** The vanilla dye colours and their names. */
    private static final Map<Integer, String> VANILLA = new LinkedHashMap<>();

    static {
        int[] rgb = {0xF9FFFE, 0x9D9D97, 0x474F52, 0x1D1D21, 0x835432, 0xB02E26, 0xF9801D, 0xFED83D,
                0x80C71F, 0x5E7C16, 0x169C9C, 0x3AB3DA, 0x3C44AA, 0x8932B8, 0xC74EBD, 0xF38BAA};
        String[] names = {"white", "light_gray", "gray", "black", "brown", "red", "orange", "yellow",
                "lime", "green", "cyan", "light_blue", "blue", "purple", "magenta", "pink"};
        for (int i = 0; i < rgb.length; i++) VANILLA.put(rgb[i], names[i]);
    }

    private Dyes() {}

    static String dyeOf(int rgb) {
        return VANILLA.getOrDefault(rgb & 0xFFFFFF, CUSTOM);
    }

    /** Dyes needed to turn {@code current} into {@code wanted}'s colours, by dye name. */
    static Map<String, Integer> cost(PaintSpec current, PaintSpec wanted) {
        Map<String, Integer> out = new LinkedHashMap<>();
        wanted.colors().forEach((slot, rgb) -> {
            if (!current.color(slot).equals(java.util.Optional.of(rgb))) out.merge(dyeOf(rgb), 1, Integer::sum);
        });
        return out;
    }

    /** What the inventory lacks to pay {@code cost}; empty when it can pay. */
    static Map<String, Integer> missing(Inventory inventory, Map<String, Integer> cost) {
        Map<String, Integer> have = new LinkedHashMap<>();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            String dye = dyeName(stack);
            if (dye != null) have.merge(dye, stack.getCount(), Integer::sum);
        }
        Map<String, Integer> out = new LinkedHashMap<>();
        cost.forEach((dye, count) -> {
            if (dye.equals(CUSTOM)) return;
            int used = Math.min(count, have.getOrDefault(dye, 0));
            have.merge(dye, -used, Integer::sum);
            if (count > used) out.put(dye, count - used);
        });
        int custom = cost.getOrDefault(CUSTOM, 0);
        int spare = have.values().stream().mapToInt(Integer::intValue).sum();
        if (custom > spare) out.put(CUSTOM, custom - spare);
        return out;
    }

    /** Takes {@code cost} from the inventory; call only when {@link #missing} is empty. */
    static void take(Inventory inventory, Map<String, Integer> cost) {
        cost.forEach((dye, count) -> {
            if (!dye.equals(CUSTOM)) take(inventory, dye, count);
        });
        take(inventory, null, cost.getOrDefault(CUSTOM, 0));
    }

    /** Takes {@code count} dyes named {@code dye} (any dye when null), slot by slot. */
    private static void take(Inventory inventory, String dye, int count) {
        for (int slot = 0; slot < inventory.getContainerSize() && count > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            String name = dyeName(stack);
            if (name != null && (dye == null || dye.equals(name))) {
                int used = Math.min(count, stack.getCount());
                stack.shrink(used);
                count -= used;
            }
        }
    }

    /** The dye name of a vanilla dye stack, else null. */
    private static String dyeName(ItemStack stack) {
        if (stack.isEmpty() || !stack.itemId().getNamespace().equals("minecraft")) return null;
        String path = stack.itemId().getPath();
        String name = path.endsWith("_dye") ? path.substring(0, path.length() - 4) : null;
        return name != null && VANILLA.containsValue(name) ? name : null;
    }
}
