package de.synetra.justmoreparts.share;

import de.synetra.propwash.api.build.BuildSpec;
import de.synetra.propwash.api.part.AccessorySlot;
import de.synetra.propwash.api.part.PartKind;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.ToIntFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

/**
 * Gemeinsame Darstellung von Teilen, Ebenen, Zahlen und Codes.
 */
public final class ShareFormat {

    private ShareFormat() {
    }

    /** Ein Sprachcode aus den Clienteinstellungen als {@link Locale}. */
    public static Locale locale(String languageCode) {
        // Null or blank gives ROOT. Underscores become hyphens for language tags, e.g. "de_de"
        // becomes "de-de".
        return languageCode == null || languageCode.isBlank()
            ? Locale.ROOT
            : Locale.forLanguageTag(languageCode.replace('_', '-'));
    }

    /**
     * Zahl mit fester Zahl an Nachkommastellen im Format von {@code locale}.
     * Nicht endliche Werte werden als Strich gezeigt.
     */
    public static String number(double value, int decimals, Locale locale) {
        // NaN and both infinities show as an en dash.
        if (!Double.isFinite(value)) return "\u2013";
        // Zero or negative decimals give whole numbers. With 2 decimals the pattern is "0.00", so
        // 3.14159 gives "3.14" with ROOT and "3,14" with German symbols.
        DecimalFormat format = new DecimalFormat(
            decimals <= 0 ? "0" : "0." + "0".repeat(decimals),
            DecimalFormatSymbols.getInstance(locale));
        return format.format(value);
    }

    /**
     * Anzeigename eines Teils für {@code id}.
     *
     * <p>Teile aus unbekannten Namensräumen erscheinen als lesbarer Text,
     * alle anderen über den Schlüssel {@code part.<namespace>.<path>} mit der
     * ID als Rückfall.
     */
    public static MutableComponent partName(Identifier id) {
        // Unknown namespaces get literal text and no translation lookup.
        if (ShareTables.unknownNamespaceIndex(id).isPresent()
            || id.getNamespace().equals(Pw2Tables.UNKNOWN_NAMESPACE)) {
            return Component.literal(ShareTables.display(id));
        }
        return Component.translatableWithFallback(
            "part." + id.getNamespace() + "." + id.getPath(), id.toString());
    }

    /** Name einer Lackierungsfarbe. */
    public static MutableComponent dyeName(String dye) {
        // Other dyes use the vanilla dye item key, e.g. "red" gives item.minecraft.red_dye,
        // falling back to the raw name.
        if ("custom".equals(dye)) return Component.translatable("justmoreparts.share.dye.custom");
        return Component.translatableWithFallback("item.minecraft." + dye + "_dye", dye);
    }

    /** Name eines Teiletyps. */
    public static MutableComponent kindName(PartKind kind) {
        return Component.translatable("justmoreparts.share.kind." + kind.key());
    }

    /**
     * Ob der Name den Typ schon selbst nennt — "Motorset" enthält "Motor".
     * Dann steht er ohne Typwort da.
     */
    public static boolean namesKind(PartKind kind, Component name) {
        String kindText = kindName(kind).getString().toLowerCase(Locale.ROOT);
        // A blank kind text would match every name, so it never counts as named.
        return !kindText.isBlank() && name.getString().toLowerCase(Locale.ROOT).contains(kindText);
    }

    /** Zeile für ein Teil: "Mehrzahl ×", Typ, Name — zusammengezogen, wo der Name trägt. */
    public static MutableComponent partLine(Slot slot, MutableComponent name, String formatKey) {
        if (namesKind(slot.kind(), name)) {
            // The count prefix appears only above 1, e.g. motors get "4× " before the name.
            return slot.count() > 1 ? Component.literal(slot.count() + "× ").append(name) : name;
        }
        MutableComponent label = slot.count() > 1
            ? Component.literal(slot.count() + "× ").append(kindName(slot.kind()))
            : kindName(slot.kind());
        // formatKey receives two arguments: the label first, then the name.
        return Component.translatable(formatKey, label, name);
    }

    /** Aktive Ebenen als kommagetrennte Liste in fester Reihenfolge. */
    public static MutableComponent layerList(Collection<ShareLayer> layers) {
        MutableComponent out = Component.empty();
        boolean first = true;
        // Output follows enum order, whatever the order of the collection.
        for (ShareLayer layer : ShareLayer.values()) {
            if (!layers.contains(layer)) continue;
            if (!first) out.append(", ");
            out.append(Component.translatable(layer.translationKey()));
            first = false;
        }
        return out;
    }

    /** Teilenamen als kommagetrennte Liste. */
    public static MutableComponent idList(Collection<Identifier> ids) {
        List<String> names = new ArrayList<>();
        for (Identifier id : ids) names.add(ShareTables.display(id));
        return Component.literal(String.join(", ", names));
    }

    /**
     * Bricht den Code an Bindestrichen in Zeilen von höchstens {@code width}
     * um; zu breite Gruppen werden zeichenweise umgebrochen.
     */
    public static List<String> wrapCode(String code, int width, ToIntFunction<String> measure) {
        List<String> rows = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        // Jeder Bindestrich bleibt an seiner Gruppe.
        String[] groups = code.split("-", -1);
        for (int i = 0; i < groups.length; i++) {
            String piece = i < groups.length - 1 ? groups[i] + "-" : groups[i];
            // The current row is closed before a piece that would overflow it.
            if (!row.isEmpty() && measure.applyAsInt(row + piece) > width) {
                rows.add(row.toString());
                row.setLength(0);
            }
            if (measure.applyAsInt(piece) <= width) {
                row.append(piece);
            } else {
                // Ein Stück, das alleine nicht in die Breite passt, wird
                // Zeichen für Zeichen gesetzt — der Code wird nie abgeschnitten.
                for (int c = 0; c < piece.length(); c++) {
                    // A single character wider than width still gets a row of its own.
                    if (!row.isEmpty() && measure.applyAsInt(row.toString() + piece.charAt(c)) > width) {
                        rows.add(row.toString());
                        row.setLength(0);
                    }
                    row.append(piece.charAt(c));
                }
            }
        }
        // An empty code yields no rows.
        if (!row.isEmpty()) rows.add(row.toString());
        return rows;
    }

    /**
     * Die Baulistenzeilen eines Baustands in Anzeigereihenfolge.
     *
     * <p>Leere Zusatzteil-Slots entfallen.
     */
    public static List<Slot> slots(BuildSpec build) {
        List<Slot> out = new ArrayList<>();
        // The display order is fixed. Motor and prop rows count 4.
        out.add(new Slot(PartKind.FRAME, Optional.empty(), build.frame(), 1));
        out.add(new Slot(PartKind.STACK, Optional.empty(), build.stack(), 1));
        out.add(new Slot(PartKind.MOTOR, Optional.empty(), build.motor(), 4));
        out.add(new Slot(PartKind.PROP, Optional.empty(), build.prop(), 4));
        out.add(new Slot(PartKind.VIDEO, Optional.empty(), build.video(), 1));
        out.add(new Slot(PartKind.BATTERY, Optional.empty(), build.battery(), 1));
        // Accessory rows follow the ShareTables.ACCESSORY_SLOTS order.
        for (AccessorySlot slot : ShareTables.ACCESSORY_SLOTS) {
            build.accessory(slot).ifPresent(id ->
                out.add(new Slot(PartKind.ACCESSORY, Optional.of(slot), id, 1)));
        }
        return out;
    }

    /** Eine Baulistenzeile zum Setzen unter einem übersetzten Namen. */
    public record Slot(PartKind kind, Optional<AccessorySlot> accessory, Identifier id, int count) {
    }
}
