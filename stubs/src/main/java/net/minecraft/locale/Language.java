// Stand-in for Minecraft's Language: the loaded translations, key to text.
package net.minecraft.locale;

import java.util.Map;

public class Language {
    /**
     * This starts empty until inject, while the game starts with English loaded.
     */
    private static Language instance = new Language(Map.of());
    private final Map<String, String> translations;

    public Language(Map<String, String> translations) {
        this.translations = Map.copyOf(translations);
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
