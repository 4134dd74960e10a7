// Stand-in for the game's mod loader: the one setup shared by host.Main and the test listener (loader, mixins, mods, entrypoints).
package host;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Sets up, once per JVM: the {@link HostClassLoader}, sponge-mixin (service, bootstrap, every mixin config
 * the fabric.mod.json files on the class path name for this side, then the DEFAULT phase) and hands the
 * mixin transformer to the loader. After {@link #get()} every class loaded through {@link #classLoader()}
 * has its mixins applied. The entrypoints are run separately ({@link #runMainEntrypoints()},
 * {@link #runClientEntrypoints()}) so the game side decides when, as the game does.
 */
public final class Host {
    private static Host instance;

    private final HostClassLoader classLoader;
    private final List<ModMetadata> mods;
    private final String side;
    private boolean mainDone;
    private boolean clientDone;

    private Host() throws IOException {
        ClassLoader parent = Host.class.getClassLoader();
        classLoader = new HostClassLoader(parent);
        HostMixinService.loader = classLoader;
        mods = List.copyOf(ModMetadata.findAll(parent));

        MixinBootstrap.init();
        // The game's loader ships MixinExtras and starts it with mixin, so mods' mixins may use its injectors and @Local.
        MixinExtrasBootstrap.init();
        side = MixinEnvironment.getDefaultEnvironment().getSide().name();
        for (ModMetadata mod : mods) {
            for (ModMetadata.MixinConfig config : mod.mixins()) {
                if (config.appliesTo(side)) {
                    Mixins.addConfiguration(config.config());
                    decorate(config.config(), mod.id());
                }
            }
        }
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);

        IMixinTransformer transformer = HostMixinService.transformer;
        if (transformer == null) {
            throw new IllegalStateException("sponge-mixin offered no transformer to the host's mixin service");
        }
        classLoader.setTransformer(transformer);
    }

    /** The host, set up on first use. */
    public static synchronized Host get() {
        if (instance == null) {
            try {
                instance = new Host();
            } catch (IOException e) {
                throw new IllegalStateException("Host set up failed: " + e.getMessage(), e);
            }
        }
        return instance;
    }

    /** Names the owning mod in mixin's messages and asks for the current injector behaviour, as the game's loader does. */
    private static void decorate(String configName, String modId) {
        for (Config config : Mixins.getConfigs()) {
            if (config.getName().equals(configName)) {
                config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
                config.getConfig().decorate(FabricUtil.KEY_COMPATIBILITY, FabricUtil.COMPATIBILITY_LATEST);
            }
        }
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            m.setAccessible(true);
            m.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move mixin to phase " + phase, e);
        }
    }

    /** The transforming class loader the game, the mods and the tests are loaded through. */
    public ClassLoader classLoader() {
        return classLoader;
    }

    /** Loads (and links) a class through the transforming loader. */
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, classLoader);
    }

    /** Every mod whose fabric.mod.json is on the class path. */
    public List<ModMetadata> mods() {
        return mods;
    }

    /** The mod with this id, or null. */
    public ModMetadata mod(String id) {
        for (ModMetadata mod : mods) {
            if (mod.id().equals(id)) {
                return mod;
            }
        }
        return null;
    }

    /** "CLIENT" or "SERVER": which mixin lists and entrypoints apply. */
    public String side() {
        return side;
    }

    /** Calls {@code onInitialize()} of every "main" entrypoint (once). */
    public synchronized void runMainEntrypoints() {
        if (!mainDone) {
            mainDone = true;
            runEntrypoints("main", "onInitialize");
        }
    }

    /** Calls {@code onInitializeClient()} of every "client" entrypoint (once; on the CLIENT side only). */
    public synchronized void runClientEntrypoints() {
        if (!clientDone && side.equals("CLIENT")) {
            clientDone = true;
            runEntrypoints("client", "onInitializeClient");
        }
    }

    private void runEntrypoints(String kind, String methodName) {
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(classLoader);
        try {
            for (ModMetadata mod : mods) {
                for (String className : mod.entrypoints(kind)) {
                    Object entrypoint;
                    try {
                        entrypoint = loadClass(className).getDeclaredConstructor().newInstance();
                        entrypoint.getClass().getMethod(methodName).invoke(entrypoint);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException("Mod " + mod.id() + ": " + className + "." + methodName
                                + " failed: " + e.getCause(), e.getCause());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Mod " + mod.id() + ": cannot run " + kind
                                + " entrypoint " + className + ": " + e, e);
                    }
                }
            }
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }
}
