// Stand-in for Fabric Loader's FabricLoader: which mods are loaded, the side, the game/config folders; plain state the host sets.
package net.fabricmc.loader.api;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.metadata.ModMetadata;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Host side: {@link #addMod} for each mod found (the mod's own fabric.mod.json and the other mods'
 * stand-ins), {@link #setGameDir}, {@link #setEnvironmentType}, {@link #setDevelopmentEnvironment}.
 * Defaults: game folder from the system property {@code fabric.gameDir} (else the working folder),
 * development environment from {@code fabric.development}, side CLIENT (single-player).
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private Path gameDir = Paths.get(System.getProperty("fabric.gameDir", ".")).toAbsolutePath().normalize();
    private boolean developmentEnvironment = Boolean.getBoolean("fabric.development");
    private EnvType environmentType = EnvType.CLIENT;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(final String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(final String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods.values());
    }

    public boolean isDevelopmentEnvironment() {
        return developmentEnvironment;
    }

    public EnvType getEnvironmentType() {
        return environmentType;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    // ---- host side ----

    /** Records a loaded mod; a second call with the same id replaces the first. */
    public ModContainer addMod(final String id, final String name, final String version) {
        final Version parsed = Version.of(version);
        final ModMetadata metadata = new ModMetadata() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public Version getVersion() {
                return parsed;
            }
        };
        final ModContainer container = () -> metadata;
        mods.put(id, container);
        return container;
    }

    public void removeMod(final String id) {
        mods.remove(id);
    }

    public void setGameDir(final Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
    }

    public void setDevelopmentEnvironment(final boolean developmentEnvironment) {
        this.developmentEnvironment = developmentEnvironment;
    }

    public void setEnvironmentType(final EnvType environmentType) {
        this.environmentType = environmentType;
    }
}
