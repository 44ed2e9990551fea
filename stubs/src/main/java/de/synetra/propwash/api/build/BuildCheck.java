// Stand-in for the host mod's BuildCheck (de.synetra.propwash.api.build); only what this project calls.
package de.synetra.propwash.api.build;

import java.util.List;

/** Problems (the build cannot be assembled) and warnings, as keys. */
public record BuildCheck(List<String> problems, List<String> warnings) {

    public BuildCheck {
        problems = List.copyOf(problems);
        warnings = List.copyOf(warnings);
    }

    public boolean buildable() {
        return problems.isEmpty();
    }

    public static String translationKey(String key) {
        return "propwash.api.check." + key;
    }
}
