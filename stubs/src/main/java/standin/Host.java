// Stand-in for the game with its mod loader: boots the mod the way NeoForge does and ticks one level.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.simibubi.create.CreateContent;
import com.google.gson.JsonParser;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import vectorwing.farmersdelight.common.FarmersDelightContent;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

public final class Host {
    private static final int FLOOR_RADIUS = 16;
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static IEventBus modBus;

    private Host() {
    }

    /**
     * Loads the mod once per JVM (registries are global, as in the game) and returns a fresh
     * level with a stone floor at y = 0 and air above.
     */
    public static synchronized ServerLevel boot() {
        if (modBus == null) {
            Bootstrap.bootStrap();
            // The other mods on the classpath come with their content, as the loader runs them beside this one.
            CreateContent.bootstrap();
            FarmersDelightContent.bootstrap();
            IEventBus bus = BusBuilder.builder().build();
            List<Path> modRoots = constructMods(bus);
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
                bus.post(new RegisterEvent(registry));
            }
            bus.post(new EntityAttributeCreationEvent());
            bus.post(new RegisterCapabilitiesEvent());
            bus.post(new RegisterPayloadHandlersEvent());
            // Data loads only on the first boot, not for each new level; the game reloads data
            // packs whenever a server starts.
            loadData();
            loadLanguage();
            loadPlugins(modRoots);
            Minecraft.start(bus);
            modBus = bus;
        }
        ServerLevel level = new ServerLevel(Level.OVERWORLD, new HashMap<>());
        Network.start(level);
        for (int x = -FLOOR_RADIUS; x <= FLOOR_RADIUS; x++) {
            for (int z = -FLOOR_RADIUS; z <= FLOOR_RADIUS; z++) {
                level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        return level;
    }

    // Like a data pack reload: every data/<namespace>/recipe and data/<namespace>/tags/<registry> file on the classpath.
    private static void loadData() {
        Map<ResourceLocation, JsonElement> recipes = new TreeMap<>();
        Map<Registry<?>, Map<ResourceLocation, List<JsonElement>>> tags = new HashMap<>();
        try {
            for (URL url : Collections.list(Host.class.getClassLoader().getResources("data"))) {
                Path data = url.getProtocol().equals("jar") ? root(url.toURI()).resolve("data") : Path.of(url.toURI());
                List<Path> files;
                try (Stream<Path> walk = Files.walk(data)) {
                    files = walk.filter(path -> path.toString().endsWith(".json")).toList();
                }
                for (Path file : files) {
                    String relative = data.relativize(file).toString().replace('\\', '/');
                    String namespace = relative.substring(0, relative.indexOf('/'));
                    String rest = relative.substring(namespace.length() + 1, relative.length() - ".json".length());
                    JsonElement json = JsonParser.parseString(Files.readString(file));
                    if (rest.startsWith("recipe/")) {
                        recipes.put(ResourceLocation.fromNamespaceAndPath(namespace, rest.substring("recipe/".length())), json);
                    } else if (rest.startsWith("tags/")) {
                        String tagPath = rest.substring("tags/".length());
                        Registry<?> registry = registryForTagFolder(tagPath);
                        String name = tagPath.substring(registry.key().location().getPath().length() + 1);
                        tags.computeIfAbsent(registry, key -> new HashMap<>())
                                .computeIfAbsent(ResourceLocation.fromNamespaceAndPath(namespace, name), key -> new ArrayList<>())
                                .addAll(json.getAsJsonObject().getAsJsonArray("values").asList());
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Failed to load data", e);
        }
        tags.forEach(Host::bindTags);
        new ServerLevel().getRecipeManager().apply(recipes);
    }

    private static Registry<?> registryForTagFolder(String tagPath) {
        Registry<?> best = null;
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            String folder = registry.key().location().getPath() + "/";
            if (tagPath.startsWith(folder) && (best == null || folder.length() > best.key().location().getPath().length() + 1)) {
                best = registry;
            }
        }
        if (best == null) {
            throw new IllegalStateException("No registry for tag " + tagPath);
        }
        return best;
    }

    private static <T> void bindTags(Registry<T> registry, Map<ResourceLocation, List<JsonElement>> files) {
        Map<TagKey<T>, Set<T>> bound = new HashMap<>();
        for (ResourceLocation id : files.keySet()) {
            bound.put(TagKey.create(registry.key(), id), resolveTag(registry, files, id, new HashSet<>()));
        }
        registry.bindTags(bound);
    }

    // Entries are ids or #tags, plain or as {"id": ..., "required": false}; a missing required entry fails the load.
    private static <T> Set<T> resolveTag(Registry<T> registry, Map<ResourceLocation, List<JsonElement>> files, ResourceLocation id, Set<ResourceLocation> visiting) {
        if (!visiting.add(id)) {
            throw new IllegalStateException("Tag cycle at " + id);
        }
        Set<T> values = new LinkedHashSet<>();
        for (JsonElement entry : files.get(id)) {
            boolean required = !entry.isJsonObject() || !entry.getAsJsonObject().has("required") || entry.getAsJsonObject().get("required").getAsBoolean();
            String reference = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
            if (reference.startsWith("#")) {
                ResourceLocation tag = ResourceLocation.parse(reference.substring(1));
                if (files.containsKey(tag)) {
                    values.addAll(resolveTag(registry, files, tag, visiting));
                } else if (required) {
                    throw new IllegalStateException("Missing tag " + reference + " in " + id);
                }
            } else {
                T value = registry.get(ResourceLocation.parse(reference));
                if (value != null) {
                    values.add(value);
                } else if (required) {
                    // A missing required entry stops the whole boot; vanilla's tag loader instead
                    // logs the missing references and skips just that tag.
                    throw new IllegalStateException("Missing " + reference + " in tag " + id);
                }
            }
        }
        visiting.remove(id);
        return values;
    }

    // The client's English: every assets/<namespace>/lang/en_us.json on the classpath.
    private static void loadLanguage() {
        Map<String, String> translations = new HashMap<>();
        try {
            for (URL url : Collections.list(Host.class.getClassLoader().getResources("assets"))) {
                Path assets = url.getProtocol().equals("jar") ? root(url.toURI()).resolve("assets") : Path.of(url.toURI());
                try (Stream<Path> walk = Files.walk(assets)) {
                    for (Path file : walk.filter(path -> path.endsWith(Path.of("lang", "en_us.json"))).toList()) {
                        JsonParser.parseString(Files.readString(file)).getAsJsonObject().asMap().forEach((key, value) -> translations.put(key, value.getAsString()));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Failed to load languages", e);
        }
        Language.inject(new Language(translations));
    }

    // Jade and JEI load each mod's @WailaPlugin and @JeiPlugin classes once the game is set up.
    private static void loadPlugins(List<Path> modRoots) {
        try {
            for (Path root : modRoots) {
                for (Class<?> type : annotatedClasses(root, WailaPlugin.class)) {
                    Jade.load((IWailaPlugin) type.getConstructor().newInstance());
                }
                for (Class<?> type : annotatedClasses(root, JeiPlugin.class)) {
                    Jei.load((IModPlugin) type.getConstructor().newInstance());
                }
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Failed to load plugins", e);
        }
    }

    // Like the loader: each mods.toml names a mod id, and the class annotated @Mod(id) beside it is constructed with the mod bus.
    private static List<Path> constructMods(IEventBus bus) {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(Host.class.getClassLoader().getResources(MODS_TOML))) {
                String toml;
                try (InputStream in = url.openStream()) {
                    toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Matcher matcher = MOD_ID.matcher(toml);
                // Only the first modId in the file is used, so a mods.toml listing several mods
                // constructs one here, where NeoForge constructs each listed mod.
                if (!matcher.find()) {
                    throw new IllegalStateException("No modId in " + url);
                }
                Path root = root(url.toURI());
                Class<?> modClass = findModClass(root, matcher.group(1));
                // The @Mod class needs a constructor taking just the mod bus; NeoForge's loader
                // also accepts constructors that take the mod container or the dist, among others.
                Constructor<?> constructor = modClass.getConstructor(IEventBus.class);
                constructor.newInstance(bus);
                roots.add(root);
            }
            return roots;
        } catch (ReflectiveOperationException | IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Failed to load mods", e);
        }
    }

    private static Path root(URI uri) throws IOException {
        if (uri.getScheme().equals("jar")) {
            FileSystem fs;
            try {
                fs = FileSystems.getFileSystem(uri);
            } catch (FileSystemNotFoundException e) {
                fs = FileSystems.newFileSystem(uri, Map.of());
            }
            return fs.getPath("/");
        }
        return Path.of(uri).getParent().getParent();
    }

    private static Class<?> findModClass(Path root, String modId) throws IOException, ClassNotFoundException {
        for (Class<?> type : annotatedClasses(root, Mod.class)) {
            if (type.getAnnotation(Mod.class).value().equals(modId)) {
                return type;
            }
        }
        throw new ClassNotFoundException("No @Mod(\"" + modId + "\") class under " + root);
    }

    private static List<Class<?>> annotatedClasses(Path root, Class<? extends Annotation> annotation) throws IOException, ClassNotFoundException {
        byte[] descriptor = ("L" + annotation.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);
        List<Path> candidates;
        try (Stream<Path> files = Files.walk(root)) {
            candidates = files.filter(path -> path.toString().endsWith(".class")).filter(path -> mentions(path, descriptor)).toList();
        }
        List<Class<?>> found = new ArrayList<>();
        for (Path path : candidates) {
            String name = root.relativize(path).toString().replace('/', '.').replace('\\', '.');
            Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, Host.class.getClassLoader());
            if (type.isAnnotationPresent(annotation)) {
                found.add(type);
            }
        }
        return found;
    }

    // A cheap scan of the constant pool, so classes are loaded only when they name the annotation.
    private static boolean mentions(Path classFile, byte[] descriptor) {
        try {
            byte[] bytes = Files.readAllBytes(classFile);
            outer:
            for (int i = 0; i <= bytes.length - descriptor.length; i++) {
                for (int j = 0; j < descriptor.length; j++) {
                    if (bytes[i + j] != descriptor[j]) {
                        continue outer;
                    }
                }
                return true;
            }
            return false;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        ServerLevel level = boot();
        for (int i = 0; i < 400; i++) {
            level.tick();
        }
        System.out.println("Ticked to day time " + level.getDayTime());
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            registry.keySet().stream().filter(id -> !id.getNamespace().equals("minecraft")).sorted()
                    .forEach(id -> System.out.println(registry.key().location() + " <- " + id));
        }
    }
}
