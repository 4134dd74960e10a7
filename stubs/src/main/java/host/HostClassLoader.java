// Stand-in for the game's mod loader: the transforming class loader that defines the game, the mods and the tests with the mixins applied.
package host;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Defines every class it can find as a {@code .class} resource of its parent (the JVM's class path), after
 * running it through the mixin transformer, EXCEPT the packages that must be shared with the loader glue:
 * the JDK, the mixin library, ASM, JUnit/Surefire and the host itself ({@code host.*} but not
 * {@code host.game.*}); those come from the parent. So the game stand-ins, the other mods' stand-ins,
 * Fabric API's stand-ins, the libraries they use, the mod and its tests all live in this loader, and a
 * mixin target can never be loaded untransformed by the parent by accident.
 * Extra parent-first prefixes: system property {@code host.parentPackages} (comma separated).
 */
public class HostClassLoader extends ClassLoader {
    private static final List<String> PARENT_FIRST = new ArrayList<>(List.of(
            "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.xml.", "org.w3c.", "org.ietf.",
            "org.spongepowered.", "org.objectweb.asm.", "com.llamalad7.mixinextras.",
            "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.", "org.codehaus.plexus.",
            "host."));
    private static final List<String> CHILD_FIRST = List.of("host.game.");

    static {
        String extra = System.getProperty("host.parentPackages", "");
        for (String prefix : extra.split(",")) {
            if (!prefix.isBlank()) {
                PARENT_FIRST.add(prefix.trim());
            }
        }
    }

    private final ClassLoader parent;
    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    private volatile IMixinTransformer transformer;

    public HostClassLoader(ClassLoader parent) {
        super("host", parent);
        this.parent = parent;
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    /** Whether this loader has already defined (or been asked for) the class. */
    boolean isLoaded(String className) {
        return findLoadedClass(className) != null;
    }

    /** Whether the class is taken from the parent loader instead of being defined (and transformed) here. */
    public static boolean isParentFirst(String className) {
        for (String prefix : CHILD_FIRST) {
            if (className.startsWith(prefix)) {
                return false;
            }
        }
        for (String prefix : PARENT_FIRST) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (isParentFirst(name)) {
                    c = parent.loadClass(name);
                } else {
                    c = defineTransformed(name);
                    if (c == null) {
                        c = parent.loadClass(name);
                    }
                }
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        Class<?> c = defineTransformed(name);
        if (c == null) {
            throw new ClassNotFoundException(name);
        }
        return c;
    }

    /** The untransformed bytes of a class on the class path, or null. Names may use '.' or '/'. */
    public byte[] readClassBytes(String name) throws IOException {
        URL url = parent.getResource(name.replace('.', '/') + ".class");
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    private Class<?> defineTransformed(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = parent.getResource(path);
        byte[] bytes;
        try {
            if (url == null) {
                bytes = null;
            } else {
                try (InputStream in = url.openStream()) {
                    bytes = in.readAllBytes();
                }
            }
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        IMixinTransformer t = transformer;
        if (t != null) {
            if (bytes != null) {
                bytes = t.transformClassBytes(name, name, bytes);
            } else {
                // classes mixin makes up itself (e.g. argument bundles for @ModifyArgs)
                bytes = t.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            }
        }
        if (bytes == null) {
            return null;
        }
        return defineClass(name, bytes, 0, bytes.length, domainFor(url, path));
    }

    private ProtectionDomain domainFor(URL classUrl, String path) {
        if (classUrl == null) {
            return null;
        }
        URL root = codeRoot(classUrl, path);
        if (root == null) {
            return null;
        }
        return domains.computeIfAbsent(root.toString(),
                k -> new ProtectionDomain(new CodeSource(root, (Certificate[]) null), null, this, null));
    }

    /** The jar or directory a class file URL comes from (so getCodeSource() answers like the game's loader). */
    private static URL codeRoot(URL classUrl, String path) {
        try {
            if ("jar".equals(classUrl.getProtocol())) {
                URLConnection connection = classUrl.openConnection();
                if (connection instanceof JarURLConnection jar) {
                    return jar.getJarFileURL();
                }
                return null;
            }
            String s = classUrl.toString();
            if (!s.endsWith(path)) {
                return null;
            }
            return URI.create(s.substring(0, s.length() - path.length())).toURL();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
