// Stand-in for the host mod's guide scene anchor (de.synetra.propwash.guide.scene); only what this project calls.
package de.synetra.propwash.guide.scene;

/** A point fixed to an actor, offset from its position. */
public record Anchor(String actor, float dx, float dy, float dz) {

    public static Anchor on(String actor, float dx, float dy, float dz) {
        return new Anchor(actor, dx, dy, dz);
    }
}
