package com.jalnolio.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.jalnolio.JalnoLioMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Configuration management for Reading Tutor
 * Saves settings to a JSON file
 */
@Environment(EnvType.CLIENT)
public class TutorConfig {
    
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once at class load, inside the Fabric config directory.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
        .getConfigDir()
        .resolve("jalnolio.json");
    
    /**
     * Holds defaults until load() runs, so getters called earlier return ConfigData's initial
     * values.
     */
    private static ConfigData config = new ConfigData();
    
    // Production server URL
    private static final String PRODUCTION_URL = "https://app.example";
    
    /**
     * Configuration data class
     */
    @Environment(EnvType.CLIENT)
    public static class ConfigData {
        /**
         * Gson builds ConfigData through its no-argument constructor, so a key missing from the
         * file keeps the initial value given here.
         */
        public String apiKey = "";
        public String serverUrl = PRODUCTION_URL;
        public int minIntervalMinutes = 3;
        public int maxIntervalMinutes = 7;
        public boolean enabled = true;
        public String fontSize = "medium"; // small, medium, large, huge
        public String colorTheme = "default"; // default, ocean, forest, sunset, candy, night
    }
    
    /**
     * Get font scale based on config setting
     */
    public static float getFontScale() {
        // Any unrecognized size, including one sent by the server, scales like "medium" at 2.0.
        switch (config.fontSize) {
            case "small": return 1.5f;
            case "medium": return 2.0f;
            case "large": return 2.5f;
            case "huge": return 3.0f;
            default: return 2.0f;
        }
    }
    
    /**
     * Get font size setting
     */
    public static String getFontSize() {
        return config.fontSize;
    }
    
    public static void setFontSize(String size) {
        config.fontSize = size;
        save();
    }
    
    /**
     * Get current color theme
     */
    public static String getColorTheme() {
        return config.colorTheme;
    }
    
    /**
     * Set color theme (default, ocean, forest, sunset, candy, night)
     */
    public static void setColorTheme(String theme) {
        config.colorTheme = theme;
        save();
    }
    
    /**
     * Get colors for current theme
     * The first entry is a translucent background color
     */
    public static int[] getThemeColors() {
        // Each call builds a new array. Entry 0 is the background with alpha 0xEE, and entry 3
        // must match THEME_COLORS in ConfigScreen. "night" puts the dark color in entry 1 and the
        // light one in entry 2, the reverse of the other themes. Unknown theme names get the
        // default palette.
        switch (config.colorTheme) {
            case "ocean":
                return new int[]{
                    0xEE1A3A5C, // Translucent dark blue background
                    0xFFE8F4FC, // Pale blue
                    0xFF1A3A5C, // Dark blue
                    0xFF00CED1, // Turquoise
                    0xFF00FA9A, // Spring green
                    0xFF87CEEB  // Sky blue
                };
            case "forest":
                return new int[]{
                    0xEE1A3320, // Translucent dark green background
                    0xFFF0FFF0, // Honeydew
                    0xFF1A3320, // Dark green
                    0xFF90EE90, // Light green
                    0xFF32CD32, // Lime green
                    0xFF98FB98  // Pale green
                };
            case "sunset":
                return new int[]{
                    0xEE4A2030, // Translucent dark red-brown background
                    0xFFFFF5EE, // Seashell
                    0xFF4A2030, // Dark red-brown
                    0xFFFF6347, // Tomato
                    0xFFFFA500, // Orange
                    0xFFFFDAB9  // Peach
                };
            case "candy":
                return new int[]{
                    0xEE8B008B, // Translucent magenta background
                    0xFFFFF0F5, // Lavender blush
                    0xFF8B008B, // Dark magenta
                    0xFFFF69B4, // Hot pink
                    0xFFDA70D6, // Orchid
                    0xFFDDA0DD  // Plum
                };
            case "night":
                return new int[]{
                    0xEE0A0A15, // Translucent near-black background
                    0xFF1A1A2E, // Dark navy
                    0xFFE0E0E0, // Light gray
                    0xFF9370DB, // Medium purple
                    0xFF00FF7F, // Spring green
                    0xFF696969  // Dim gray
                };
            case "default":
            default:
                return new int[]{
                    0xEE1A1A2E, // Translucent dark navy background
                    0xFFFFFFFF, // White
                    0xFF2D3436, // Charcoal
                    0xFFF39C12, // Orange
                    0xFF27AE60, // Green
                    0xFF7F8C8D  // Gray
                };
        }
    }
    
    /**
     * Load configuration from file
     */
    public static void load() {
        try {
            if (Files.exists(CONFIG_PATH)) {
                String json = Files.readString(CONFIG_PATH);
                ConfigData loaded = GSON.fromJson(json, ConfigData.class);
                // An empty file parses to null, and the config in memory stays in use
                if (loaded != null) config = loaded;
                JalnoLioMod.LOGGER.info("Config loaded from {}", CONFIG_PATH);
                
                // Fix old configs that might have localhost URL
                if (config.serverUrl.contains("localhost") || config.serverUrl.contains("127.0.0.1")) {
                    JalnoLioMod.LOGGER.warn("Config had localhost URL, resetting to production: {}", PRODUCTION_URL);
                    config.serverUrl = PRODUCTION_URL;
                    save();
                }
            } else {
                // On first run the defaults are written out so the file exists for editing.
                save(); // Save default config
                JalnoLioMod.LOGGER.info("Created default config at {}", CONFIG_PATH);
            }
        } catch (IOException | JsonParseException e) {
            // On a read or parse failure the previous in-memory config stays in use (the defaults,
            // on first load).
            JalnoLioMod.LOGGER.error("Failed to load config: {}", e.getMessage());
        }
    }
    
    /**
     * Save configuration to file
     */
    public static void save() {
        try {
            // Creates the config directory if absent so the first write does not fail.
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(config));
        } catch (IOException e) {
            // A failed write is only logged, and the new value stays in memory for this session.
            JalnoLioMod.LOGGER.error("Failed to save config: {}", e.getMessage());
        }
    }
    
    // === Getters and setters ===
    
    public static String getApiKey() {
        return config.apiKey;
    }
    
    public static void setApiKey(String key) {
        config.apiKey = key;
        save();
    }
    
    public static String getServerUrl() {
        return config.serverUrl;
    }
    
    public static void setServerUrl(String url) {
        config.serverUrl = url;
        save();
    }
    
    public static int getMinInterval() {
        return config.minIntervalMinutes;
    }
    
    public static int getMaxInterval() {
        return config.maxIntervalMinutes;
    }
    
    public static void setInterval(int min, int max) {
        // Both bounds are set before a single save. No ordering between min and max is enforced
        // here.
        config.minIntervalMinutes = min;
        config.maxIntervalMinutes = max;
        save();
    }
    
    public static boolean isEnabled() {
        return config.enabled;
    }
    
    public static void setEnabled(boolean enabled) {
        config.enabled = enabled;
        save();
    }
}
