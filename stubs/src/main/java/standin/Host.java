// Stand-in for the game with its mod loader: boots the mod the way NeoForge does and ticks one level.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    public static final int FLOOR_RADIUS = 16;
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final byte[] MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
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
            IEventBus bus = BusBuilder.builder().build();
            constructMods(bus);
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
                bus.post(new RegisterEvent(registry));
            }
            modBus = bus;
        }
        ServerLevel level = new ServerLevel(Level.OVERWORLD, new HashMap<>());
        for (int x = -FLOOR_RADIUS; x <= FLOOR_RADIUS; x++) {
            for (int z = -FLOOR_RADIUS; z <= FLOOR_RADIUS; z++) {
                level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        return level;
    }

    public static IEventBus modBus() {
        return modBus;
    }

    // Like the loader: each mods.toml names a mod id, and the class annotated @Mod(id) beside it is constructed with the mod bus.
    private static void constructMods(IEventBus bus) {
        try {
            for (URL url : java.util.Collections.list(Host.class.getClassLoader().getResources(MODS_TOML))) {
                String toml;
                try (InputStream in = url.openStream()) {
                    toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Matcher matcher = MOD_ID.matcher(toml);
                if (!matcher.find()) {
                    throw new IllegalStateException("No modId in " + url);
                }
                Class<?> modClass = findModClass(root(url.toURI()), matcher.group(1));
                Constructor<?> constructor = modClass.getConstructor(IEventBus.class);
                constructor.newInstance(bus);
            }
        } catch (ReflectiveOperationException | IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Failed to load mods", e);
        }
    }

    private static Path root(URI toml) throws IOException {
        if (toml.getScheme().equals("jar")) {
            FileSystem fs;
            try {
                fs = FileSystems.getFileSystem(toml);
            } catch (FileSystemNotFoundException e) {
                fs = FileSystems.newFileSystem(toml, Map.of());
            }
            return fs.getPath("/");
        }
        return Path.of(toml).getParent().getParent();
    }

    private static Class<?> findModClass(Path root, String modId) throws IOException, ClassNotFoundException {
        List<Path> candidates;
        try (Stream<Path> files = Files.walk(root)) {
            candidates = files.filter(path -> path.toString().endsWith(".class")).filter(Host::mentionsMod).toList();
        }
        for (Path path : candidates) {
            String name = root.relativize(path).toString().replace('/', '.').replace('\\', '.');
            Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, Host.class.getClassLoader());
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                return type;
            }
        }
        throw new ClassNotFoundException("No @Mod(\"" + modId + "\") class under " + root);
    }

    // A cheap scan of the constant pool, so classes are loaded only when they name @Mod.
    private static boolean mentionsMod(Path classFile) {
        try {
            byte[] bytes = Files.readAllBytes(classFile);
            outer:
            for (int i = 0; i <= bytes.length - MOD_ANNOTATION.length; i++) {
                for (int j = 0; j < MOD_ANNOTATION.length; j++) {
                    if (bytes[i + j] != MOD_ANNOTATION[j]) {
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
