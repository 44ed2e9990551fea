// Stand-in for Fabric Loader's Version (net.fabricmc.loader.api): a mod version as written.
package net.fabricmc.loader.api;

public record Version(String getFriendlyString) {

    @Override
    public String toString() {
        return getFriendlyString;
    }
}
