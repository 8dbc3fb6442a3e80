// Stand-in for the maker's commons Reflections: only what this project calls.
package pl.galretra.commons.reflection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Finds the classes under a package, in jars and in directories, through this class's loader. */
public class Reflections<T> {

    private final String packageName;

    public Reflections(String packageName) {
        this.packageName = packageName;
    }

    /** Classes that fail to load are skipped. */
    @SuppressWarnings("unchecked")
    public Set<Class<? extends T>> getClassesAnnotatedWith(Class<? extends Annotation> annotation) {
        ClassLoader loader = Reflections.class.getClassLoader();
        Set<Class<? extends T>> classes = new LinkedHashSet<>();
        for (String name : this.classNames(loader)) {
            try {
                Class<?> type = Class.forName(name, false, loader);
                if (type.isAnnotationPresent(annotation)) {
                    classes.add((Class<? extends T>) type);
                }
            } catch (Throwable ignored) {
                // not loadable here, skipped
            }
        }
        return classes;
    }

    private List<String> classNames(ClassLoader loader) {
        String path = this.packageName.replace('.', '/');
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : jar.stream().toList()) {
                            if (entry.getName().startsWith(path + "/")) {
                                addClassName(names, entry.getName());
                            }
                        }
                    }
                } else if (url.getProtocol().equals("file")) {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.forEach(file -> addClassName(names, path + "/" + root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/")));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return names;
    }

    private static void addClassName(List<String> names, String entry) {
        if (entry.endsWith(".class")) {
            names.add(entry.substring(0, entry.length() - ".class".length()).replace('/', '.'));
        }
    }

}
