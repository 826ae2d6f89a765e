package com.jalnolio.client;

import com.jalnolio.JalnoLioMod;

import java.util.Random;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side reading tutor logic
 * Handles timing, triggering prompts, and UI
 */
@Environment(EnvType.CLIENT)
public class JalnoLioClient implements ClientModInitializer {
    
    // Key binding to manually trigger a prompt
    private static class_304 triggerKey;
    // Key binding to open config screen
    private static class_304 configKey;
    
    // Timing
    private final Random random = new Random();
    /**
     * lastPromptTime and nextPromptInterval are wall-clock milliseconds and keep counting while
     * the tick handler returns early. A prompt that came due behind an open screen therefore fires
     * on the first eligible tick afterwards.
     */
    private long lastPromptTime = 0;
    private long nextPromptInterval = 0;
    /**
     * readingActive stays true from triggerReading until onReadingComplete runs, and while it is
     * set no new reading is requested.
     */
    private boolean readingActive = false;
    private boolean poolRefreshed = false; // Track if we've refreshed the pool for this prompt
    
    // Refresh pool 6 seconds (6000ms) before prompt appears
    private static final long REFRESH_BEFORE_PROMPT = 6000;
    
    // Heartbeat timing - sends game context every 30 seconds
    private long lastHeartbeatTime = 0;
    private static final long HEARTBEAT_INTERVAL = 30000; // 30 seconds
    
    // Config values (loaded from TutorConfig)
    private static String apiKey = "";  // Will be loaded from config
    private static String serverUrl = "https://app.example";  // Default server, replaced from config
    private static int minIntervalMinutes = 3;
    private static int maxIntervalMinutes = 7;
    private static boolean enabled = true;
    
    @Override
    public void onInitializeClient() {
        JalnoLioMod.LOGGER.info("Reading Tutor Client initializing...");
        
        // Register key binding for manual trigger (R key by default)
        triggerKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.jalnolio.trigger",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_R,
            class_304.class_11900.field_62556
        ));
        
        // Config key (F8 by default)
        configKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.jalnolio.config",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_F8,
            class_304.class_11900.field_62556
        ));
        
        // Load config from file
        TutorConfig.load();
        
        // Load API key and server URL from config
        apiKey = TutorConfig.getApiKey();
        serverUrl = TutorConfig.getServerUrl();
        
        // Load timing from config
        minIntervalMinutes = TutorConfig.getMinInterval();
        maxIntervalMinutes = TutorConfig.getMaxInterval();
        enabled = TutorConfig.isEnabled();
        
        // Initialize CloudApiClient with loaded config
        CloudApiClient.initialize(serverUrl, apiKey);
        
        // Schedule first prompt
        scheduleNextPrompt();
        
        // Register tick event for timing checks
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);
        
        JalnoLioMod.LOGGER.info("Reading Tutor Client ready! Press R to trigger reading, F8 for config.");
    }
    
    private void onClientTick(class_310 client) {
        // Skip if no player yet
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        
        // Check for config key
        while (configKey.method_1436()) {
                // The config key is drained before the API key check, so F8 still opens the
                // settings when no key is set.
                client.method_1507(new ConfigScreen());
        }
        
        // Skip if API key not set
        if (apiKey.isEmpty()) {
            return;
        }
        
        // Skip if reading is already active or a screen is open
        if (readingActive || (client.field_1755 != null && !(client.field_1755 instanceof ReadingOverlayScreen))) {
            // The reading overlay itself does not block ticks. Any other open screen pauses
            // heartbeats, the manual key and automatic prompts.
            return;
        }
        
        long now = System.currentTimeMillis();
        
        // Send periodic context updates (heartbeat every 30 seconds)
        // This keeps the server aware of player activity even when not reading
        if (now - lastHeartbeatTime >= HEARTBEAT_INTERVAL) {
            // lastHeartbeatTime starts at 0, so the first eligible tick sends a heartbeat at once.
            lastHeartbeatTime = now;
            CloudApiClient.sendHeartbeat(GameContext.capture(client), this::applyHeartbeatResponse);
        }
        
        // Check for manual trigger
        while (triggerKey.method_1436()) {
                // Every queued press sends a heartbeat, but only the first starts a reading, since
                // triggerReading returns early once readingActive is set.
                CloudApiClient.sendHeartbeat(GameContext.capture(client), this::applyHeartbeatResponse);
            triggerReading(client);
        }
        
        // Check if time for automatic prompt
        long timeSincePrompt = System.currentTimeMillis() - lastPromptTime;
        long timeUntilPrompt = nextPromptInterval - timeSincePrompt;
        
        // Refresh pool 6 seconds before prompt will appear
        if (enabled && !poolRefreshed && timeUntilPrompt <= REFRESH_BEFORE_PROMPT && timeUntilPrompt > 0) {
                CloudApiClient.sendHeartbeat(GameContext.capture(client), this::applyHeartbeatResponse);
                poolRefreshed = true;
                JalnoLioMod.LOGGER.debug("Pool refreshed, prompt in {} seconds", timeUntilPrompt / 1000);
            }
        
        // While disabled, the elapsed time still grows, so re-enabling after the interval has
        // passed triggers a prompt on the next eligible tick.
        if (enabled && timeSincePrompt >= nextPromptInterval) {
            triggerReading(client);
        }
    }
    
    /**
     * Show the reading overlay screen.
     * Captures game context so the requested sentence can relate to it.
     */
    private void triggerReading(class_310 client) {
        if (readingActive || apiKey.isEmpty()) {
            return;
        }
        
        JalnoLioMod.LOGGER.info("Triggering reading session...");
        // Set before the asynchronous request so later ticks do not start a second one while
        // waiting.
        readingActive = true;
        
        // Capture current game context and send to API
        final GameContext context = GameContext.capture(client);
        
        // Request a sentence for the captured context
        CloudApiClient.generateSentence(context, response -> {
            if (response != null) {
                // Update frequency settings from server
                if (response.settings != null && response.settings.promptFrequencyMin > 0 && response.settings.promptFrequencyMax > 0
                        && response.settings.promptFrequencyMin <= response.settings.promptFrequencyMax) {
                    minIntervalMinutes = response.settings.promptFrequencyMin;
                    maxIntervalMinutes = response.settings.promptFrequencyMax;
                    TutorConfig.setInterval(minIntervalMinutes, maxIntervalMinutes);
                    JalnoLioMod.LOGGER.debug("Updated frequency from server: {}-{} min", minIntervalMinutes, maxIntervalMinutes);
                }
                
                // The screen is set through client.execute rather than directly inside the
                // response callback.
                client.execute(() -> {
                    client.method_1507(new ReadingOverlayScreen(
                        response.sentence,
                        response.keyWords,
                        response.difficultyLevel,
                        this::onReadingComplete
                    ));
                });
            } else {
                // Failed to get sentence - use fallback
                JalnoLioMod.LOGGER.warn("Failed to get sentence, using fallback");
                // A null response still opens an overlay, with a fixed sentence and difficulty 1,
                // wired to the same onReadingComplete callback.
                String fallback = "I am playing Minecraft!";
                client.execute(() -> {
                    client.method_1507(new ReadingOverlayScreen(
                        fallback,
                        new String[]{"playing", "Minecraft"},
                        1,
                        this::onReadingComplete
                    ));
                });
            }
        });
    }
    
    private void onReadingComplete(boolean success, String spokenText) {
        readingActive = false;
        scheduleNextPrompt();
        
        if (success) {
            JalnoLioMod.LOGGER.info("Reading successful!");
        } else {
            JalnoLioMod.LOGGER.info("Reading attempt completed");
        }
    }
    
    private void scheduleNextPrompt() {
        lastPromptTime = System.currentTimeMillis();
        // Example: min 3 and max 7 give nextInt(5), i.e. 0 to 4, so 3 to 7 minutes inclusive.
        // maxIntervalMinutes must not be below minIntervalMinutes, or the bound is not positive
        // and nextInt throws IllegalArgumentException.
        int intervalMinutes = minIntervalMinutes + random.nextInt(maxIntervalMinutes - minIntervalMinutes + 1);
        // The 1000L makes the product long; 5 minutes gives 300000 ms.
        nextPromptInterval = intervalMinutes * 60 * 1000L;
        poolRefreshed = false; // Reset for next prompt cycle
        JalnoLioMod.LOGGER.debug("Next reading in {} minutes", intervalMinutes);
    }
    
    /**
     * Apply settings from heartbeat response
     */
    private void applyHeartbeatResponse(CloudApiClient.HeartbeatResponse response) {
        if (response == null) return;
        
        // Update font size from server if it changed
        if (response.fontSize != null && !response.fontSize.equals(TutorConfig.getFontSize())) {
            TutorConfig.setFontSize(response.fontSize);
            JalnoLioMod.LOGGER.info("Font size updated from server: {}", response.fontSize);
        }
    }
    
    /**
     * Update configuration (called from settings screen)
     */
    public static void setApiKey(String key) {
        apiKey = key;
        // CloudApiClient is re-initialized with both values whenever either one changes.
        CloudApiClient.initialize(serverUrl, apiKey);
        TutorConfig.setApiKey(key);
    }
    
    public static void setServerUrl(String url) {
        serverUrl = url;
        CloudApiClient.initialize(serverUrl, apiKey);
        TutorConfig.setServerUrl(url);
    }
    
    public static void setEnabled(boolean value) {
        enabled = value;
        TutorConfig.setEnabled(value);
    }
    
    public static String getApiKey() {
        return apiKey;
    }
    
    public static boolean isEnabled() {
        return enabled;
    }
}
