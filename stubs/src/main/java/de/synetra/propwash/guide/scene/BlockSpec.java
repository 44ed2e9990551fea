// Stand-in for the host mod's guide scene block (de.synetra.propwash.guide.scene); only what this project calls.
package de.synetra.propwash.guide.scene;

/** A block shown in a scene, by block id. */
public record BlockSpec(String block) {

    public static BlockSpec of(String block) {
        if (block == null || block.indexOf(':') < 1) {
            throw new IllegalArgumentException("block id needs a namespace: " + block);
        }
        return new BlockSpec(block);
    }
}
