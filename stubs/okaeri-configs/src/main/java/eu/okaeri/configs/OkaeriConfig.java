// Stand-in for okaeri-configs' OkaeriConfig: only what this project calls.
package eu.okaeri.configs;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import eu.okaeri.configs.annotation.Comment;
import eu.okaeri.configs.annotation.CustomKey;
import eu.okaeri.configs.annotation.Header;
import eu.okaeri.configs.annotation.Names;
import eu.okaeri.configs.configurer.Configurer;
import eu.okaeri.configs.serdes.GenericsDeclaration;
import eu.okaeri.configs.serdes.OkaeriSerdesPack;
import eu.okaeri.configs.serdes.SerdesRegistry;

/**
 * A config: its public non-static fields are its keys, in declaration order, named by @CustomKey,
 * else by the class's @Names rule, else as written. A field whose type is a config is a nested
 * section. Keys the file has and the class lacks are kept on save unless orphans are removed.
 */
public abstract class OkaeriConfig {
    private Configurer configurer;
    private final SerdesRegistry registry = new SerdesRegistry();
    private File bindFile;
    private boolean removeOrphans;
    private Map<Object, Object> orphans = new LinkedHashMap<>();

    public OkaeriConfig withConfigurer(Configurer configurer, OkaeriSerdesPack... packs) {
        this.configurer = configurer;
        for (OkaeriSerdesPack pack : packs) pack.register(this.registry);
        return this;
    }

    public OkaeriConfig withBindFile(File bindFile) {
        this.bindFile = bindFile;
        return this;
    }

    public OkaeriConfig withRemoveOrphans(boolean removeOrphans) {
        this.removeOrphans = removeOrphans;
        return this;
    }

    /** Writes the file with the current (default) values when it does not exist yet. */
    public OkaeriConfig saveDefaults() {
        // With no bind file set, this line fails with a NullPointerException in this stub, whereas
        // okaeri-configs checks the bind file first and throws its own initialization error.
        return this.bindFile.exists() ? this : this.save();
    }

    public OkaeriConfig save() {
        Map<String, List<String>> comments = new HashMap<>();
        Map<String, Object> data = this.write("", comments, this.registry, this.removeOrphans);
        Header header = this.getClass().getAnnotation(Header.class);
        try {
            File parent = this.bindFile.getAbsoluteFile().getParentFile();
            if (parent != null) Files.createDirectories(parent.toPath());
            try (Writer writer = Files.newBufferedWriter(this.bindFile.toPath(), StandardCharsets.UTF_8)) {
                this.configurer.write(writer, header == null ? List.of() : List.of(header.value()), data, comments);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot write " + this.bindFile, exception);
        }
        return this;
    }

    /** Reads the file into this config; with update, writes it back with the keys of the class. */
    public OkaeriConfig load(boolean update) {
        this.load();
        return update ? this.save() : this;
    }

    /** Reads the file into this config; keys the file lacks keep their current values. */
    public OkaeriConfig load() {
        Map<String, Object> data;
        // A missing bind file likewise fails here with a NullPointerException in this stub,
        // whereas okaeri-configs rejects it with its own initialization error before reading.
        try (Reader reader = Files.newBufferedReader(this.bindFile.toPath(), StandardCharsets.UTF_8)) {
            data = this.configurer.load(reader);
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read " + this.bindFile, exception);
        }
        this.read(data, "", this.registry);
        return this;
    }

    private Map<String, Object> write(String path, Map<String, List<String>> comments, SerdesRegistry registry, boolean removeOrphans) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Field field : this.fields()) {
            String key = this.key(field);
            Comment comment = field.getAnnotation(Comment.class);
            if (comment != null) comments.put(path + key, List.of(comment.value()));
            Object value = this.value(field);
            data.put(key, value instanceof OkaeriConfig section
                    ? section.write(path + key + ".", comments, registry, removeOrphans)
                    : registry.serialize(value));
        }
        if (!removeOrphans) this.orphans.forEach((key, value) -> data.putIfAbsent(String.valueOf(key), value));
        return data;
    }

    private void read(Map<?, ?> data, String path, SerdesRegistry registry) {
        Map<Object, Object> orphans = new LinkedHashMap<>(data);
        for (Field field : this.fields()) {
            String key = this.key(field);
            if (!data.containsKey(key)) continue;
            orphans.remove(key);
            Object raw = data.get(key);
            try {
                if (OkaeriConfig.class.isAssignableFrom(field.getType())) {
                    if (!(raw instanceof Map<?, ?> section)) throw new IllegalArgumentException(path + key + ": expected a section of keys, got " + raw);
                    OkaeriConfig config = (OkaeriConfig) this.value(field);
                    if (config == null) field.set(this, config = (OkaeriConfig) field.getType().getDeclaredConstructor().newInstance());
                    config.read(section, path + key + ".", registry);
                    continue;
                }
                Object value = registry.deserialize(raw, GenericsDeclaration.of(field.getGenericType()), path + key);
                if (value == null && field.getType().isPrimitive()) throw new IllegalArgumentException(path + key + ": a value is required");
                field.set(this, value);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(path + key + ": " + exception, exception);
            }
        }
        this.orphans = orphans;
    }

    private List<Field> fields() {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type = this.getClass(); type != OkaeriConfig.class; type = type.getSuperclass()) {
            List<Field> declared = new ArrayList<>();
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) declared.add(field);
            }
            fields.addAll(0, declared);
        }
        return fields;
    }

    private String key(Field field) {
        CustomKey customKey = field.getAnnotation(CustomKey.class);
        if (customKey != null) return customKey.value();
        Names names = this.getClass().getAnnotation(Names.class);
        return names == null ? field.getName() : names.modifier().apply(names.strategy().apply(field.getName()));
    }

    private Object value(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
