// Stand-in for the mod's cloud backend, which can't be had here: a small HTTP server (JDK
// com.sun.net.httpserver) for one account, with the /api/mod endpoints CloudApiClient calls.
// Sentences come from the game context, readings are checked word by word, speech is made by
// espeak-ng and transcribed by pocketsphinx (Debian packages). GET /link is a plain page standing
// in for the account sign-in.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class Backend {
    private static final Gson GSON = new Gson();
    private static final String LINK_PAGE = "<!DOCTYPE html><title>Link Account</title>"
        + "<h1>Link your Reading Tutor account</h1><p>This backend stand-in has no sign-in: its one account"
        + " uses the API key it was started with.</p>";

    private final String apiKey;
    private final Map<String, String> settings;
    /** The latest heartbeat's game context: the pool sentences are made from when a request has none. */
    private volatile JsonObject latestContext;

    private Backend(String apiKey, Map<String, String> settings) {
        this.apiKey = apiKey;
        this.settings = settings;
    }

    /** Backend HOST PORT API_KEY [fontSize=medium] [promptFrequencyMin=3] [promptFrequencyMax=7] */
    public static void main(String[] args) throws IOException {
        Map<String, String> settings = new HashMap<>();
        for (String setting : Arrays.asList(args).subList(3, args.length)) {
            String[] pair = setting.split("=", 2);
            settings.put(pair[0], pair[1]);
        }
        HttpServer server = start(args[0], Integer.parseInt(args[1]), args[2], settings);
        System.out.println("Backend listening on http://" + args[0] + ":" + server.getAddress().getPort());
    }

    public static HttpServer start(String host, int port, String apiKey, Map<String, String> settings) throws IOException {
        Backend backend = new Backend(apiKey, settings);
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/api/mod/", backend::handle);
        server.createContext("/link", exchange -> {
            System.out.println("GET /link from " + exchange.getRequestHeaders().getFirst("User-Agent"));
            reply(exchange, 200, "text/html", LINK_PAGE);
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
            reply(exchange, 401, "application/json", "{\"error\":\"Invalid API key\"}");
            return;
        }
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            JsonObject answer = switch (path) {
                case "/api/mod/heartbeat" -> heartbeat(json(body));
                case "/api/mod/sentence" -> sentence(json(body));
                case "/api/mod/validate" -> validate(json(body));
                case "/api/mod/transcribe" -> transcribe(body);
                case "/api/mod/tts" -> tts(json(body));
                default -> null;
            };
            if (answer == null) {
                reply(exchange, 404, "application/json", "{\"error\":\"Unknown endpoint\"}");
            } else {
                reply(exchange, 200, "application/json", answer.toString());
            }
        } catch (Exception e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", e.toString());
            reply(exchange, 500, "application/json", error.toString());
        }
    }

    private JsonObject heartbeat(JsonObject request) {
        if (request.has("gameContext")) {
            latestContext = request.getAsJsonObject("gameContext");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("state", "active");
        answer.addProperty("fontSize", settings.getOrDefault("fontSize", "medium"));
        return answer;
    }

    /** A sentence about what the player looks at and where, its context words as key words. */
    private JsonObject sentence(JsonObject request) {
        JsonObject context = request.has("gameContext") ? request.getAsJsonObject("gameContext") : latestContext;
        String target = field(context, "targetBlock");
        if (target == null) {
            target = field(context, "targetEntity");
        }
        String place = field(context, "biome");
        if (place == null) {
            place = field(context, "dimension");
        }
        List<String> keyWords = new ArrayList<>();
        String sentence = "I am exploring";
        if (target != null) {
            sentence = "I can see " + ("aeiou".indexOf(target.charAt(0)) >= 0 ? "an " : "a ") + target;
            keyWords.add(target);
        }
        if (place != null) {
            sentence += " in the " + place;
            keyWords.add(place);
        }
        sentence += ".";
        JsonObject frequency = new JsonObject();
        frequency.addProperty("promptFrequencyMin", Integer.parseInt(settings.getOrDefault("promptFrequencyMin", "3")));
        frequency.addProperty("promptFrequencyMax", Integer.parseInt(settings.getOrDefault("promptFrequencyMax", "7")));
        JsonObject answer = new JsonObject();
        answer.addProperty("sentence", sentence);
        answer.add("keyWords", GSON.toJsonTree(keyWords));
        // One level for every two words, from 1 up to 5
        answer.addProperty("difficultyLevel", Math.max(1, Math.min(5, (words(sentence).size() - 2) / 2)));
        answer.add("settings", frequency);
        return answer;
    }

    /** Word by word, lower-cased, punctuation dropped: each word of the sentence must be spoken. */
    private JsonObject validate(JsonObject request) {
        List<String> expected = words(request.get("sentence").getAsString());
        List<String> spoken = words(request.get("spokenText").getAsString());
        List<String> missed = new ArrayList<>();
        for (String word : expected) {
            if (!spoken.remove(word)) {
                missed.add(word);
            }
        }
        int confidence = expected.isEmpty() ? 0 : Math.round(100f * (expected.size() - missed.size()) / expected.size());
        JsonObject answer = new JsonObject();
        answer.addProperty("correct", missed.isEmpty());
        answer.addProperty("confidence", confidence);
        answer.add("missedWords", GSON.toJsonTree(missed));
        answer.addProperty("feedback", missed.isEmpty() ? "Great job! You read every word!"
            : confidence >= 50 ? "Good try! Practise the missed words." : "Let's read it again together.");
        return answer;
    }

    /** pocketsphinx prints the words it heard, then each word with its time and posterior. */
    private JsonObject transcribe(byte[] wav) throws IOException, InterruptedException {
        Path file = Files.createTempFile("jalnolio-speech", ".wav");
        List<String> lines;
        try {
            Files.write(file, wav);
            Process process = new ProcessBuilder("pocketsphinx_continuous", "-infile", file.toString(),
                "-time", "yes", "-logfn", "/dev/null").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (InputStream out = process.getInputStream()) {
                lines = new String(out.readAllBytes(), StandardCharsets.UTF_8).lines().toList();
            }
            process.waitFor();
        } finally {
            Files.deleteIfExists(file);
        }
        StringBuilder text = new StringBuilder();
        float posteriors = 0;
        int words = 0;
        for (String line : lines) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 4 && parts[3].matches("[0-9.]+")) {
                if (Character.isLetter(parts[0].charAt(0))) {
                    posteriors += Float.parseFloat(parts[3]);
                    words++;
                }
            } else if (!line.isBlank()) {
                text.append(text.length() > 0 ? " " : "").append(line.trim());
            }
        }
        JsonObject answer = new JsonObject();
        if (text.length() == 0) {
            answer.addProperty("error", "No speech recognised");
        } else {
            answer.addProperty("text", text.toString());
            answer.addProperty("confidence", words > 0 ? posteriors / words : 0);
        }
        return answer;
    }

    /** espeak-ng speaks the sentence into a WAV file, sent on as its raw 16-bit mono PCM. */
    private JsonObject tts(JsonObject request) throws Exception {
        Path file = Files.createTempFile("jalnolio-tts", ".wav");
        try {
            Process process = new ProcessBuilder("espeak-ng", "-w", file.toString(), "--stdin")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (OutputStream in = process.getOutputStream()) {
                in.write(request.get("sentence").getAsString().getBytes(StandardCharsets.UTF_8));
            }
            if (process.waitFor() != 0) {
                throw new IOException("espeak-ng failed");
            }
            try (AudioInputStream speech = AudioSystem.getAudioInputStream(file.toFile())) {
                byte[] pcm = speech.readAllBytes();
                float sampleRate = speech.getFormat().getSampleRate();
                JsonObject answer = new JsonObject();
                answer.addProperty("audio", Base64.getEncoder().encodeToString(pcm));
                answer.addProperty("sampleRate", (int) sampleRate);
                answer.addProperty("durationSeconds", pcm.length / 2f / sampleRate);
                return answer;
            }
        } finally {
            Files.deleteIfExists(file);
        }
    }

    private static JsonObject json(byte[] body) {
        return GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    /** A context field with underscores as spaces, or null when missing. */
    private static String field(JsonObject context, String name) {
        JsonElement value = context == null ? null : context.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString().replace('_', ' ');
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}\\s']", "").split("\\s+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
