// Stand-in for Minecraft's client Main: a small host example, not the game. It loads the mod from
// fabric.mod.json as the Fabric loader does (main entrypoints, then client ones), ticks the client
// 20 times a second (queued tasks, then END_CLIENT_TICK) and takes typed commands
// from standard input.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.lwjgl.glfw.GLFW;

public class Main {
    public static final String HELP = "Commands: press KEY (R, F8, ESC), click LABEL, type TEXT,"
        + " look block ID | look entity ID | look nothing, biome ID, dimension overworld|the_nether|the_end,"
        + " time TICKS, weather clear|rain|thunder, screen, quit";
    private static final class_2338 TARGET_POS = new class_2338(0, 64, 3);

    public static void main(String[] args) throws Exception {
        // Only a first argument of --gameDir is read here, and its value must be the second
        // argument; the real client parses --gameDir among its other options at any place in the
        // list.
        Path gameDir = Path.of(args.length > 1 && args[0].equals("--gameDir") ? args[1] : ".");
        class_310 client = start(gameDir);
        System.out.println("Game started in " + gameDir.toAbsolutePath() + ". " + HELP);
        // One typed command a tick, run on the game thread after the tick
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                in.lines().forEach(commands::add);
            } catch (Exception e) {
                e.printStackTrace();
            }
            commands.add("quit");
        }, "Input");
        input.setDaemon(true);
        input.start();
        while (true) {
            tick(client);
            String command = commands.poll();
            if (command != null) {
                System.out.print(run(client, command));
            }
            Thread.sleep(50);
        }
    }

    /** Starts a new game: a player in a world, then the mod's entrypoints as fabric.mod.json names them. */
    public static class_310 start(Path gameDir) throws Exception {
        FabricLoader.setGameDir(gameDir);
        KeyBindingHelper.KEYS.clear();
        ClientTickEvents.END_CLIENT_TICK.handlers.clear();
        class_310 client = new class_310();
        client.field_1687 = new class_638();
        client.field_1724 = new class_746(new class_2338(0, 64, 0));
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        // Both the main and client arrays are read here, and every entry is taken as a plain class
        // name. Fabric also accepts entry objects that give a value and an adapter, and it lets
        // either array be left out.
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        return client;
    }

    public static void tick(class_310 client) {
        client.runTasks();
        for (ClientTickEvents.EndTick handler : ClientTickEvents.END_CLIENT_TICK.handlers) {
            handler.onEndTick(client);
        }
    }

    /** Runs one typed command on the game thread and returns what it prints. */
    public static String run(class_310 client, String line) {
        String[] words = line.stripLeading().split(" ", 2);
        // type keeps its text as typed, spaces included
        String typed = words.length > 1 ? words[1] : "";
        String arg = typed.trim();
        class_638 world = client.field_1687;
        switch (words[0].toLowerCase()) {
            case "press":
                return press(client, arg.toUpperCase());
            case "click":
                if (client.field_1755 != null) {
                    for (class_4068 child : client.field_1755.method_25396()) {
                        if (child instanceof class_4185 button && button.field_22763
                                && button.method_25369().toString().startsWith(arg)) {
                            button.method_25306();
                            return "";
                        }
                    }
                }
                return "No button \"" + arg + "\" to click\n";
            case "type":
                if (client.field_1755 != null) {
                    for (class_4068 child : client.field_1755.method_25396()) {
                        if (child instanceof class_342 field) {
                            field.method_1852(typed);
                            return "";
                        }
                    }
                }
                return "No text field to type into\n";
            case "look":
                String[] target = arg.split("\\s+");
                if (target[0].equals("block") && target.length > 1) {
                    world.blocks.put(TARGET_POS, new class_2680(new class_2248("block.minecraft." + target[1])));
                    client.field_1765 = new class_3965(TARGET_POS);
                } else if (target[0].equals("entity") && target.length > 1) {
                    client.field_1765 = new class_3966(new class_1297(new class_1299("entity.minecraft." + target[1]), TARGET_POS));
                } else {
                    client.field_1765 = null;
                }
                return "";
            case "biome":
                world.biome = new class_5321<>(new class_2960("minecraft", arg));
                return "";
            case "dimension":
                world.dimension = switch (arg) {
                    case "overworld" -> class_1937.field_25179;
                    case "the_nether" -> class_1937.field_25180;
                    case "the_end" -> class_1937.field_25181;
                    default -> new class_5321<>(new class_2960("minecraft", arg));
                };
                return "";
            case "time":
                world.timeOfDay = Long.parseLong(arg);
                return "";
            case "weather":
                world.raining = !arg.equals("clear");
                world.thundering = arg.equals("thunder");
                return "";
            case "screen":
                if (client.field_1755 == null) {
                    return "No screen open\n";
                }
                StringBuilder out = new StringBuilder();
                client.field_1755.method_25394(new class_332(out), 0, 0, 0f);
                return out.toString();
            case "quit":
                System.exit(0);
            default:
                return HELP + "\n";
        }
    }

    /** A key goes to the open screen, where Escape closes it, or else to the key bindings. */
    private static String press(class_310 client, String key) {
        if (client.field_1755 != null) {
            if (key.equals("ESC") || key.equals("ESCAPE")) {
                // Escape here closes any open screen, and every other key is dropped. In the real
                // game, the screen's key handler gets every key, and Escape closes the screen only
                // when that screen allows closing on Escape.
                client.field_1755.method_25419();
            }
            return "";
        }
        int code = key.matches("F\\d+") ? GLFW.GLFW_KEY_F1 + Integer.parseInt(key.substring(1)) - 1
            : key.length() == 1 ? key.charAt(0) : -1;
        for (class_304 binding : KeyBindingHelper.KEYS) {
            if (binding.code == code) {
                binding.timesPressed++;
                return "";
            }
        }
        return "No key binding on " + key + "\n";
    }
}
