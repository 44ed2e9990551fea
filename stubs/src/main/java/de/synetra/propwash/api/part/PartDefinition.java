// Stand-in for the host mod's PartDefinition (de.synetra.propwash.api.part); only what this project calls.
package de.synetra.propwash.api.part;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * A registered part: its id, kind, mass and the numbers the build check and stats use. Stacks carry
 * {@code maxCells}, batteries {@code cells}, {@code capacityMah} and a chemistry; the others 0 / empty.
 * Motors are {@link MotorDefinition}s.
 */
public class PartDefinition {
    private final Identifier id;
    private final PartKind kind;
    private final double massGrams;
    private final int maxCells;
    private final int cells;
    private final int capacityMah;
    private final Optional<Identifier> chemistry;

    public PartDefinition(Identifier id, PartKind kind, double massGrams, int maxCells, int cells,
                          int capacityMah, Optional<Identifier> chemistry) {
        this.id = Objects.requireNonNull(id, "id");
        this.kind = Objects.requireNonNull(kind, "kind");
        this.massGrams = massGrams;
        this.maxCells = maxCells;
        this.cells = cells;
        this.capacityMah = capacityMah;
        this.chemistry = Objects.requireNonNull(chemistry, "chemistry");
    }

    /** A part with only a kind and a mass (frames, props, video, accessories). */
    public static PartDefinition plain(Identifier id, PartKind kind, double massGrams) {
        return new PartDefinition(id, kind, massGrams, 0, 0, 0, Optional.empty());
    }

    public Identifier id() { return id; }
    public PartKind kind() { return kind; }
    public double massGrams() { return massGrams; }
    /** Most battery cells a stack takes. */
    public int maxCells() { return maxCells; }
    /** Cells of a battery. */
    public int cells() { return cells; }
    public int capacityMah() { return capacityMah; }
    /** Cell chemistry of a battery. */
    public Optional<Identifier> chemistry() { return chemistry; }

    @Override
    public String toString() {
        return kind.key() + " " + id + " " + massGrams + " g";
    }
}
