// Stand-in for Minecraft's resource-pack manager (not a real class): serves assets/<namespace>/<path> from the
// classpath, so the mod's own resources and any folder added to the classpath are found.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;

import net.minecraft.resources.ResourceLocation;

public final class ClasspathResourceManager implements ResourceManager {
    public static final ClasspathResourceManager INSTANCE = new ClasspathResourceManager("assets");

    private final String root;

    public ClasspathResourceManager(String root) {
        this.root = root;
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        URL url = loader().getResource(root + "/" + location.m_135827_() + "/" + location.m_135815_());
        return Optional.ofNullable(url).map(Resource::new);
    }

    /** Namespaces that have a folder under the root on the classpath. */
    public Set<String> namespaces() {
        Set<String> namespaces = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] children = new File(url.toURI()).listFiles(File::isDirectory);
                    for (File child : children == null ? new File[0] : children) {
                        namespaces.add(child.getName());
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    jar.stream().map(entry -> entry.getName())
                            .filter(name -> name.startsWith(root + "/") && name.indexOf('/', root.length() + 1) > 0)
                            .forEach(name -> namespaces.add(name.substring(root.length() + 1, name.indexOf('/', root.length() + 1))));
                }
            }
        } catch (IOException | java.net.URISyntaxException exception) {
            throw new IllegalStateException("Cannot list " + root + " on the classpath", exception);
        }
        return namespaces;
    }

    private static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ClasspathResourceManager.class.getClassLoader();
    }
}
