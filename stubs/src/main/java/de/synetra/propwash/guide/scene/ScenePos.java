// Stand-in for the host mod's guide scene position (de.synetra.propwash.guide.scene); only what this project calls.
package de.synetra.propwash.guide.scene;

/** A point in scene space, in blocks. */
public record ScenePos(float x, float y, float z) {

    public ScenePos add(float dx, float dy, float dz) {
        return new ScenePos(x + dx, y + dy, z + dz);
    }
}
