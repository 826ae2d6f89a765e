package com.jalnolio.client;

import com.google.gson.Gson;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_746;

/**
 * Captures the current Minecraft game context to send along with sentence requests.
 * This allows sentences to relate to what the player is doing in the game.
 */
@Environment(EnvType.CLIENT)
public class GameContext {
    // What the player is looking at
    public String targetBlock;      // e.g. "oak log", "stone", "diamond ore"
    /**
     * Gson's toJson omits fields left null, so anything the capture could not determine is absent
     * from the JSON. At most one of targetBlock and targetEntity is set per capture.
     */
    public String targetEntity;     // e.g. "zombie", "creeper", "villager"
    
    // Where the player is
    public String biome;            // e.g. "plains", "forest", "ocean"
    public String dimension;        // "overworld", "nether", "end"
    
    // Environment
    public String timeOfDay;        // "day", "night", "sunset", "morning"
    public String weather;          // "clear", "rain", "thunderstorm"
    
    private static final Gson GSON = new Gson();
    
    /**
     * Capture current game context from Minecraft client
     */
    public static GameContext capture(class_310 client) {
        GameContext ctx = new GameContext();
        
        try {
            class_746 player = client.field_1724;
            class_638 world = client.field_1687;
            
            // With no player or world yet, an empty context with every field null is returned.
            if (player == null || world == null) {
                return ctx;
            }
            
            // What block/entity is the player looking at?
            class_239 hit = client.field_1765;
            if (hit != null) {
                if (hit.method_17783() == class_239.class_240.field_1332) {
                    class_3965 blockHit = (class_3965) hit;
                    class_2338 pos = blockHit.method_17777();
                    class_2680 state = world.method_8320(pos);
                    class_2248 block = state.method_26204();
                    // cleanId strips only the minecraft prefixes. A key from another namespace
                    // keeps its prefix and just loses underscores, e.g.
                    // "block.othermod.copper_pipe" becomes "block.othermod.copper pipe".
                    ctx.targetBlock = cleanId(block.method_63499());
                } else if (hit.method_17783() == class_239.class_240.field_1331) {
                    class_3966 entityHit = (class_3966) hit;
                    class_1297 entity = entityHit.method_17782();
                    ctx.targetEntity = cleanId(entity.method_5864().method_5882());
                }
            }
            
            // Biome (simplified - just get some info)
            class_2338 playerPos = player.method_24515();
            class_6880<class_1959> biomeEntry = world.method_23753(playerPos);
            Optional<class_5321<class_1959>> biomeKey = biomeEntry.method_40230();
            if (biomeKey.isPresent()) {
                ctx.biome = biomeKey.get().method_29177().method_12832();
            }
            
            // Dimension
            class_5321<class_1937> dim = world.method_27983();
            // Any other dimension leaves dimension null.
            if (dim == class_1937.field_25179) {
                ctx.dimension = "overworld";
            } else if (dim == class_1937.field_25180) {
                ctx.dimension = "nether";
            } else if (dim == class_1937.field_25181) {
                ctx.dimension = "end";
            }
            
            // Time of day (0-24000 ticks)
            long time = world.method_8532() % 24000;
            // Example: 36500 % 24000 = 12500, which falls in 12000–12999 and gives "sunset".
            if (time < 6000) {
                ctx.timeOfDay = "morning";
            } else if (time < 12000) {
                ctx.timeOfDay = "day";
            } else if (time < 13000) {
                ctx.timeOfDay = "sunset";
            } else {
                ctx.timeOfDay = "night";
            }
            
            // Weather
            if (world.method_8546()) {
                ctx.weather = "thunderstorm";
            } else if (world.method_8419()) {
                ctx.weather = "rain";
            } else {
                ctx.weather = "clear";
            }
            
        } catch (Exception e) {
            // Don't crash if we can't capture context
        }
        
        // If an exception is thrown part-way, fields filled before it are kept and the partial
        // context is returned.
        return ctx;
    }
    
    /**
     * Clean a translation key to a readable name
     */
    private static String cleanId(String id) {
        // "block.minecraft.oak_log" -> "oak log"
        // "entity.minecraft.zombie" -> "zombie"
        return id.replace("block.minecraft.", "")
                 .replace("entity.minecraft.", "")
                 .replace("minecraft:", "")
                 .replace("_", " ");
    }
    
    /**
     * Convert to JSON string for API call
     */
    public String toJson() {
        // Serializes the six public instance fields. The static GSON is not part of the output.
        return GSON.toJson(this);
    }
}
