/*
 * Registers /jmp with a code subtree, plus /justmoreparts redirecting to the same node, and runs
 * each subcommand against the share codec and the Propwash build API. export reads the drone the
 * player holds, turns it into share content and then a code, and rejects codes that are too long.
 * import, info and give first decode through decodeOrReport. import either builds a new drone
 * through createFor for players with infinite materials, or applies layers to the held drone. give
 * always goes through createFor. Handlers return SUCCESS, FAILURE or, for created drones, the
 * number of targets, and report through sendSuccess or sendFailure.
 */
package de.synetra.justmoreparts.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.LiteralCommandNode;

import de.synetra.justmoreparts.share.PartAliases;
import de.synetra.justmoreparts.share.ShareCodec;
import de.synetra.justmoreparts.share.ShareContent;
import de.synetra.justmoreparts.share.ShareDecoded;
import de.synetra.justmoreparts.share.ShareException;
import de.synetra.justmoreparts.share.ShareFormat;
import de.synetra.justmoreparts.share.ShareLayer;
import de.synetra.justmoreparts.share.ShareServer;
import de.synetra.justmoreparts.share.ShareTables;
import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.BuildCheck;
import de.synetra.propwash.api.build.BuildStats;
import de.synetra.propwash.api.build.DroneData;
import de.synetra.propwash.api.build.ImportResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Die Befehle von JMP: {@code /jmp code export|import|info|give}, dazu
 * {@code /justmoreparts} als Umleitung auf dieselbe Wurzel.
 */
public final class JmpCommands {

    /** Der Wurzelbefehl. */
    public static final String ROOT = "jmp";

    /** Der Zweitname, der auf {@link #ROOT} umleitet. */
    public static final String ALIAS = "justmoreparts";

    /** Rueckgabe bei Erfolg. */
    public static final int SUCCESS = 1;

    /** Rueckgabe bei Fehlschlag ohne Syntaxfehler. */
    public static final int FAILURE = 0;

    /**
     * Holds only static members; the private constructor prevents instances.
     */
    private JmpCommands() {
    }

    /**
     * Registriert {@code /jmp} und den Zweitnamen {@code /justmoreparts}.
     */
    public static void register(
            final CommandDispatcher<CommandSourceStack> dispatcher,
            final CommandBuildContext context,
            final Commands.CommandSelection selection) {
        // The node returned by register is kept so the alias can redirect to it. Only give
        // requires gamemaster permission. Without targets, give serves the executing player and
        // fails with an exception for sources that have no player. The greedy arguments take the
        // rest of the input, so export specs and import or info codes may contain spaces. give
        // reads a single word so that a targets selector can follow it.
        final LiteralCommandNode<CommandSourceStack> root = dispatcher.register(
                Commands.literal(ROOT)
                        .then(Commands.literal("code")
                                .then(Commands.literal("export")
                                        .executes(c -> export(c.getSource(), ShareLayer.DEFAULT_EXPORT))
                                        .then(Commands.argument("layers", StringArgumentType.greedyString())
                                                .suggests(LAYER_SUGGESTIONS)
                                                .executes(c -> exportWith(c,
                                                        StringArgumentType.getString(c, "layers")))))
                                .then(Commands.literal("import")
                                        .then(Commands.argument("code", StringArgumentType.greedyString())
                                                .executes(c -> importCode(c.getSource(),
                                                        StringArgumentType.getString(c, "code")))))
                                .then(Commands.literal("info")
                                        .then(Commands.argument("code", StringArgumentType.greedyString())
                                                .executes(c -> info(c.getSource(),
                                                        StringArgumentType.getString(c, "code")))))
                                .then(Commands.literal("give")
                                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                        .then(Commands.argument("code", StringArgumentType.word())
                                                .executes(c -> give(c.getSource(),
                                                        StringArgumentType.getString(c, "code"),
                                                        List.of(c.getSource().getPlayerOrException())))
                                                .then(Commands.argument("targets", EntityArgument.players())
                                                        .executes(c -> give(c.getSource(),
                                                                StringArgumentType.getString(c, "code"),
                                                                EntityArgument.getPlayers(c, "targets")))))))
        );
        // Zweitname: dieselbe Wurzel unter dem Modnamen.
        dispatcher.register(Commands.literal(ALIAS).redirect(root));
    }

    // ---------- helpers ----------

    /** Die Sprache des Aufrufers; Quellen ohne Spieler bekommen {@link Locale#ROOT}. */
    static Locale locale(final CommandSourceStack source) {
        // getPlayer yields null when the source's entity is not a server player. Such sources get
        // Locale.ROOT, while players get a locale mapped by ShareFormat from their client language
        // setting.
        final ServerPlayer player = source.getPlayer();
        return player == null ? Locale.ROOT : ShareFormat.locale(player.clientInformation().language());
    }

    // ---------- /jmp code export ----------

    /** Vorschlaege fuer Schicht-Kombinationen. */
    private static final SuggestionProvider<CommandSourceStack> LAYER_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    List.of("parts,paint,tune,name", "parts,tune", "parts,paint", "parts", "parts,paint,tune"),
                    builder);

    /** Liest die Schichten, getrennt durch Komma, Semikolon oder Leerraum; PARTS ist immer dabei. */
    private static int exportWith(
            final CommandContext<CommandSourceStack> context, final String spec) throws CommandSyntaxException {
        // PARTS is seeded first, so a blank spec still exports parts, and naming parts again has
        // no effect in a set.
        final EnumSet<ShareLayer> layers = EnumSet.of(ShareLayer.PARTS);
        // Any run of commas, semicolons or whitespace counts as one separator, so "parts,
        // tune;paint" yields parts, tune and paint. A leading separator produces an empty first
        // token, which the blank check skips.
        for (final String token : spec.split("[,;\\s]+")) {
            if (token.isBlank()) {
                continue;
            }
            // The first token that is unknown or names OSD aborts the whole command with FAILURE
            // and names that token; nothing is exported.
            final Optional<ShareLayer> layer = ShareLayer.byKey(token);
            // Unbekannte Schichten und OSD lassen sich nicht exportieren.
            if (layer.isEmpty() || layer.get() == ShareLayer.OSD) {
                context.getSource().sendFailure(Component.translatable(
                        "justmoreparts.command.code.bad_layer", Component.literal(token)));
                return FAILURE;
            }
            layers.add(layer.get());
        }
        // The chosen set still passes through export, which removes OSD again and checks for a
        // held drone.
        return export(context.getSource(), layers);
    }

    private static int export(
            final CommandSourceStack source, final Collection<ShareLayer> wanted) throws CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException for sources without a player, and
        // that exception propagates out of the command instead of becoming FAILURE.
        final ServerPlayer player = source.getPlayerOrException();
        // An empty result means the player holds no drone, so there is nothing to export.
        final Optional<DroneData> held = ShareServer.held(player);
        if (held.isEmpty()) {
            source.sendFailure(Component.translatable("justmoreparts.command.code.no_drone"));
            return FAILURE;
        }
        // OSD wird nie exportiert.
        final EnumSet<ShareLayer> layers = EnumSet.copyOf(wanted);
        // Copying leaves the caller's collection untouched. Both the default export set and the
        // sets built by exportWith go through this removal.
        layers.remove(ShareLayer.OSD);
        final ShareContent content;
        final String code;
        // ShareContent.of and encode reject content they cannot share with
        // IllegalArgumentException, and the reason goes to the caller instead of an error.
        try {
            content = ShareContent.of(held.get(), layers, Optional.empty());
            // encode runs only when ShareContent.of succeeded. Both failures lead to the same
            // not_shareable message, with the reason taken from the exception.
            code = ShareCodec.encode(content);
        } catch (final IllegalArgumentException e) {
            source.sendFailure(Component.translatable(
                    "justmoreparts.command.code.not_shareable", ShareException.reason(e)));
            return FAILURE;
        }
        // The code is built in full before the length check. When it is rejected, the message
        // gives its actual length next to ShareTables.MAX_INPUT_CHARS.
        if (!ShareCodec.fits(code)) {
            source.sendFailure(Component.translatable(
                    "justmoreparts.command.code.too_long", code.length(), ShareTables.MAX_INPUT_CHARS));
            return FAILURE;
        }

        // The header counts the characters of the code and lists the layers read back from content
        // rather than the requested set.
        final MutableComponent header = Component.translatable("justmoreparts.command.code.export",
                code.length(), ShareFormat.layerList(content.layers()));
        // Both lines go only to the caller (the broadcast flag is false), so the code is not
        // echoed to operators.
        source.sendSuccess(() -> header, false);
        source.sendSuccess(() -> codeLine(code), false);
        return SUCCESS;
    }

    /** Die klickbare Zeile mit dem Code: ein Klick kopiert ihn in die Zwischenablage. */
    public static MutableComponent codeLine(final String code) {
        // A click copies exactly the string the line shows; the hover text tells the player that
        // clicking copies it.
        return Component.literal(code).withStyle(style -> style
                .withColor(ChatFormatting.AQUA)
                .withUnderlined(true)
                .withClickEvent(new ClickEvent.CopyToClipboard(code))
                .withHoverEvent(new HoverEvent.ShowText(
                        Component.translatable("justmoreparts.command.code.click_to_copy"))));
    }

    // ---------- /jmp code import ----------

    /** Decodiert den Code oder meldet, warum das nicht ging. */
    private static Optional<ShareDecoded> decodeOrReport(
            final CommandSourceStack source, final String code) {
        // decode returns a result object instead of throwing; when ok() is false, its status
        // supplies the translation key for the reason.
        final ShareDecoded decoded = ShareCodec.decode(code);
        if (!decoded.ok()) {
            source.sendFailure(Component.translatable(decoded.status().translationKey()));
            return Optional.empty();
        }
        return Optional.of(decoded);
    }

    /**
     * Meldet unbekannte oder nicht mehr passende Teile.
     *
     * @return true, wenn solche Teile vorkommen (die Rueckmeldung ist geschickt)
     */
    private static boolean reportUnknown(
            final CommandSourceStack source, final ShareDecoded decoded) {
        // Unknown parts are checked before wrong-kind parts, so when both occur only the unknown
        // list is reported. Only the paths that build a new drone call this; info marks the same
        // parts inline instead.
        if (!decoded.unknownParts().isEmpty()) {
            source.sendFailure(Component.translatable("justmoreparts.command.code.unknown_parts",
                    ShareFormat.idList(decoded.unknownParts())));
            return true;
        }
        if (!decoded.wrongKind().isEmpty()) {
            source.sendFailure(Component.translatable("justmoreparts.command.code.wrong_kind",
                    ShareFormat.idList(decoded.wrongKind())));
            return true;
        }
        return false;
    }

    private static int importCode(final CommandSourceStack source, final String code) throws CommandSyntaxException {
        // The player is required before decoding, so a source without a player fails with an
        // exception even for a valid code.
        final ServerPlayer player = source.getPlayerOrException();
        final Optional<ShareDecoded> decoded = decodeOrReport(source, code);
        if (decoded.isEmpty()) {
            return FAILURE;
        }
        final ShareDecoded shared = decoded.get();
        // require is only reached after decodeOrReport confirmed ok().
        final ShareContent content = shared.require();

        // Zuschauer duerfen nicht importieren; mit unbegrenztem Material
        // entsteht direkt eine fertige Drohne.
        if (player.isSpectator()) {
            source.sendFailure(Component.translatable("propwash.api.import.not_allowed"));
            return FAILURE;
        }
        // Players with infinite materials get a complete new drone through createFor, which checks
        // the build first. Unknown or wrong-kind parts block only this path; the held-drone path
        // below does not call reportUnknown.
        if (player.hasInfiniteMaterials()) {
            if (reportUnknown(source, shared)) {
                return FAILURE;
            }
            return createFor(source, content, List.of(player));
        }

        // Sonst gehen nur die Schichten auf die gehaltene Drohne, die dort
        // anwendbar sind; die Teile bleiben der Werkbank vorbehalten.
        if (ShareServer.heldLayers(content).isEmpty()) {
            // heldLayers gives the layers of the content that can be applied to a held drone; when
            // there are none, the player is pointed to the workbench.
            source.sendFailure(Component.translatable("justmoreparts.command.code.parts_at_workbench"));
            return FAILURE;
        }
        // Applicable layers are checked before checking for a held drone, so a code with no
        // applicable layer reports the workbench message even when the player holds nothing.
        if (ShareServer.held(player).isEmpty()) {
            source.sendFailure(Component.translatable("justmoreparts.command.code.no_drone"));
            return FAILURE;
        }
        // The result carries a status whose key is shown in either case. On failure it can also
        // carry the dyes still missing, as counts keyed by dye name key.
        final ImportResult applied = ShareServer.applyToHeld(player, content);
        final MutableComponent outcome = Component.translatable("justmoreparts.command.code.held",
                Component.translatable(applied.status().translationKey()));
        // On success a grey second line reminds the player that the parts themselves are changed
        // only at the workbench.
        if (applied.status().success()) {
            source.sendSuccess(() -> outcome, false);
            source.sendSuccess(() -> Component.translatable(
                    "justmoreparts.command.code.parts_at_workbench").withStyle(ChatFormatting.GRAY), false);
            return SUCCESS;
        }
        source.sendFailure(outcome);
        // The dye line is an extra failure message and is sent only when the result names missing
        // dyes.
        if (!applied.missingDyes().isEmpty()) {
            source.sendFailure(Component.translatable("justmoreparts.command.code.missing_dyes",
                    dyes(applied.missingDyes())));
        }
        return FAILURE;
    }

    /** Die fehlenden Farbstoffe als Liste der Form "8× Name, 2× Name". */
    static MutableComponent dyes(final Map<String, Integer> missing) {
        // An empty map gives an empty component. Each entry except the first is preceded by ", ",
        // and entries appear in the map's iteration order.
        final MutableComponent out = Component.empty();
        boolean first = true;
        for (final var entry : missing.entrySet()) {
            if (!first) {
                out.append(", ");
            }
            // The count and the "× " sign are joined as plain text, then the translated dye name
            // is appended; a count of 8 gives "8× " followed by the name.
            out.append(entry.getValue() + "× ").append(ShareFormat.dyeName(entry.getKey()));
            first = false;
        }
        return out;
    }

    // ---------- /jmp code give ----------

    private static int give(
            final CommandSourceStack source, final String code, final Collection<ServerPlayer> targets) {
        // reportUnknown runs only when decoding succeeded. give has no held-drone fallback, so
        // unknown or wrong-kind parts always stop it.
        final Optional<ShareDecoded> decoded = decodeOrReport(source, code);
        if (decoded.isEmpty() || reportUnknown(source, decoded.get())) {
            return FAILURE;
        }
        // The result of createFor becomes the command's return value: the number of players
        // served, or FAILURE.
        return createFor(source, decoded.get().require(), targets);
    }

    /**
     * Prueft den Bau, erzeugt die Drohne und gibt jedem Ziel eine Kopie.
     *
     * @return die Zahl der Ziele, oder {@link #FAILURE}
     */
    private static int createFor(
            final CommandSourceStack source,
            final ShareContent content,
            final Collection<ServerPlayer> targets) {
        // The build check runs before any item is made; a non-buildable build lists each problem
        // through issues and gives no one anything.
        final BuildCheck check = PropwashApi.builds().check(content.build());
        if (!check.buildable()) {
            source.sendFailure(Component.translatable("justmoreparts.command.code.not_buildable",
                    issues(check.problems())));
            return FAILURE;
        }
        final ItemStack drone;
        try {
            // createDrone can still refuse the content with IllegalArgumentException; that refusal
            // is reported the same way as in export.
            drone = ShareServer.createDrone(content);
        } catch (final IllegalArgumentException e) {
            source.sendFailure(Component.translatable(
                    "justmoreparts.command.code.not_shareable", ShareException.reason(e)));
            return FAILURE;
        }
        for (final ServerPlayer target : targets) {
            // The single created stack is copied for each target, so no two players receive the
            // same ItemStack instance and the original drone itself is never handed out.
            ShareServer.give(target, drone.copy());
        }
        // Der Name aus dem Code, sonst der Name des Rahmens.
        final Component label = content.name()
                .<Component>map(Component::literal)
                .orElseGet(() -> ShareFormat.partName(content.build().frame()));
        // A single target is named in the message; otherwise the count is shown. The broadcast
        // flag true also informs operators. With zero targets, the else branch reports 0 and the
        // method returns 0, which equals FAILURE.
        if (targets.size() == 1) {
            final Component who = targets.iterator().next().getDisplayName();
            source.sendSuccess(() -> Component.translatable(
                    "justmoreparts.command.code.created", label, who), true);
        } else {
            source.sendSuccess(() -> Component.translatable(
                    "justmoreparts.command.code.created_many", label, targets.size()), true);
        }
        // For a selector that matches three players, this returns 3.
        return targets.size();
    }

    // ---------- /jmp code info ----------

    /** Problem-Keys als uebersetzte, mit Semikolon getrennte Liste. */
    static MutableComponent issues(final List<String> keys) {
        // An empty list gives an empty component. Keys are separated by "; ", and each raw key is
        // turned into a translation key by BuildCheck.translationKey. info also uses this for the
        // check's warnings.
        final MutableComponent out = Component.empty();
        boolean first = true;
        for (final String key : keys) {
            if (!first) {
                out.append("; ");
            }
            out.append(Component.translatable(BuildCheck.translationKey(key)));
            first = false;
        }
        return out;
    }

    /**
     * Analyse-Warn-Keys als uebersetzte, mit Semikolon getrennte Liste —
     * symmetrisch zu {@link #issues}.
     */
    static MutableComponent warnings(final List<String> keys) {
        final MutableComponent out = Component.empty();
        boolean first = true;
        for (final String key : keys) {
            if (!first) {
                out.append("; ");
            }
            // Analysis warning keys are mapped through BuildStats.warningTranslationKey instead of
            // BuildCheck, which is the only difference from issues.
            out.append(Component.translatable(BuildStats.warningTranslationKey(key)));
            first = false;
        }
        return out;
    }

    /**
     * info needs no player, so it also works for other sources, whose number formatting then falls
     * back to Locale.ROOT.
     */
    private static int info(final CommandSourceStack source, final String code) {
        final Optional<ShareDecoded> decoded = decodeOrReport(source, code);
        if (decoded.isEmpty()) {
            return FAILURE;
        }
        // Each line is sent as its own message, only to the caller.
        for (final Component line : infoLines(decoded.get(), locale(source))) {
            source.sendSuccess(() -> line, false);
        }
        return SUCCESS;
    }

    /**
     * Die Zeilen fuer {@code /jmp code info}: Schichten, Name, Teile, weitere
     * Schichten, Umbenennungen, Bauprüfung und Kennwerte.
     */
    public static List<Component> infoLines(final ShareDecoded decoded, final Locale locale) {
        final List<Component> lines = new ArrayList<>();
        // infoLines assumes a decoded result on which require succeeds. The command path
        // guarantees that through decodeOrReport.
        final ShareContent content = decoded.require();
        lines.add(Component.translatable("justmoreparts.command.code.info.layers",
                ShareFormat.layerList(decoded.layers())).withStyle(ChatFormatting.GOLD));
        content.name().ifPresent(name -> lines.add(Component.translatable(
                "justmoreparts.command.code.info.name", Component.literal(name))));
        for (final ShareFormat.Slot slot : ShareFormat.slots(content.build())) {
            MutableComponent what = ShareFormat.partName(slot.id());
            // Unknown parts are checked first: they show the raw id from ShareTables.display with
            // an unknown note in red. Wrong-kind parts keep their translated name with a yellow
            // note.
            if (decoded.unknownParts().contains(slot.id())) {
                what = Component.literal(ShareTables.display(slot.id())).append(" ")
                        .append(Component.translatable("justmoreparts.share.part.unknown"))
                        .withStyle(ChatFormatting.RED);
            } else if (decoded.wrongKind().contains(slot.id())) {
                what = what.append(" ")
                        .append(Component.translatable("justmoreparts.share.part.wrong_kind"))
                        .withStyle(ChatFormatting.YELLOW);
            }
            lines.add(ShareFormat.partLine(slot, what, "justmoreparts.command.code.info.part"));
        }
        content.paint().ifPresent(paint -> lines.add(Component.translatable(
                "justmoreparts.command.code.info.paint", paint.colors().size())));
        content.tune().ifPresent(tune -> lines.add(Component.translatable(
                "justmoreparts.command.code.info.tune", tune.values().size())));
        // The OSD line shows the version and the length of the JSON string, even though this
        // class's export always drops that layer.
        content.osd().ifPresent(osd -> lines.add(Component.translatable(
                "justmoreparts.command.code.info.osd", osd.version(), osd.json().length())));
        for (final PartAliases.Rename rename : decoded.renamed()) {
            lines.add(Component.translatable("justmoreparts.command.code.info.renamed",
                    Component.literal(rename.from().toString()), Component.literal(rename.to().toString())));
        }
        // Skipped entries are joined with ", " on one grey line.
        if (!decoded.skipped().isEmpty()) {
            lines.add(Component.translatable("justmoreparts.command.code.info.skipped",
                    Component.literal(String.join(", ", decoded.skipped()))).withStyle(ChatFormatting.GRAY));
        }
        // Ohne Kenntnis der Teile gibt es kein Urteil ueber den Bau.
        if (!decoded.partsKnown()) {
            // When the parts are not all known, the list ends here with no build verdict, warnings
            // or stats.
            lines.add(Component.translatable("justmoreparts.command.code.info.not_checked")
                    .withStyle(ChatFormatting.RED));
            return lines;
        }
        // Problems give a red line; otherwise a green buildable line follows.
        final BuildCheck check = PropwashApi.builds().check(content.build());
        if (!check.problems().isEmpty()) {
            lines.add(Component.translatable("justmoreparts.command.code.info.problems",
                    issues(check.problems())).withStyle(ChatFormatting.RED));
        } else {
            lines.add(Component.translatable("justmoreparts.command.code.info.buildable")
                    .withStyle(ChatFormatting.GREEN));
        }
        // The check's warnings are BuildCheck keys, so they go through issues; the analysis
        // warnings below use warnings instead.
        if (!check.warnings().isEmpty()) {
            lines.add(Component.translatable("justmoreparts.command.code.info.warnings",
                    issues(check.warnings())).withStyle(ChatFormatting.YELLOW));
        }
        // An empty analysis adds no stats line. Mass and top speed are formatted with 0 decimals,
        // and thrust-to-weight and mixed flight time with 1, all in the caller's locale.
        PropwashApi.builds().analyze(content.build()).ifPresent(stats -> {
            lines.add(Component.translatable("justmoreparts.command.code.info.stats",
                    ShareFormat.number(stats.massGrams(), 0, locale),
                    ShareFormat.number(stats.thrustToWeight(), 1, locale),
                    ShareFormat.number(stats.mixedFlightTimeMin(), 1, locale),
                    ShareFormat.number(stats.topSpeedKmh(), 0, locale)));
            if (!stats.warnings().isEmpty()) {
                lines.add(Component.translatable("justmoreparts.command.code.info.analysis_warnings",
                        warnings(stats.warnings())).withStyle(ChatFormatting.YELLOW));
            }
        });
        return lines;
    }
}
