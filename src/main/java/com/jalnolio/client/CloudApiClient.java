/*
 * Wraps the cloud backend's HTTP endpoints in static methods that share state set up by
 * initialize, which must run first. Each request method checks its preconditions, then builds a
 * JSON or WAV POST to a path under serverUrl with the x-api-key header and sends it inside
 * CompletableFuture.runAsync. Results reach the caller's callback on that background thread, while
 * early-exit failures call back at once on the caller's own thread. Failures produce null, except
 * in transcribeAudio, which returns a TranscribeResponse with its error field set.
 */
package com.jalnolio.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalnolio.JalnoLioMod;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * HTTP client for the cloud backend API
 * Handles sentence generation, validation, heartbeat, and audio (STT/TTS)
 */
@Environment(EnvType.CLIENT)
public class CloudApiClient {

    private static final Gson GSON = new Gson();
    /**
     * Shared by every request method; only initialize assigns these three fields, so until it
     * runs, httpClient and apiKey stay null.
     */
    private static HttpClient httpClient;
    private static String serverUrl;
    private static String apiKey;
    
    public static void initialize(String url, String key) {
        serverUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        apiKey = key;
        // The 10 second connect timeout applies to every request, while each request also sets its
        // own overall timeout.
        httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();
        
        JalnoLioMod.LOGGER.info("Cloud API client initialized: {}", serverUrl);
    }
    
    /**
     * Request a new target sentence from the cloud
     */
    public static void generateSentence(GameContext context, Consumer<SentenceResponse> callback) {
        // In these early returns the callback runs synchronously on the calling thread, before
        // generateSentence returns, so callers must handle a null result on either thread.
        if (httpClient == null) {
            JalnoLioMod.LOGGER.error("generateSentence: httpClient is null - CloudApiClient.initialize() not called!");
            callback.accept(null);
            return;
        }
        if (apiKey == null || apiKey.isEmpty()) {
            JalnoLioMod.LOGGER.warn("generateSentence: No API key set");
            callback.accept(null);
            return;
        }
        // With no executor given, the task runs on the common ForkJoinPool, and httpClient.send
        // blocks that pool thread until the response or the timeout arrives.
        CompletableFuture.runAsync(() -> {
            try {
                JsonObject requestBody = new JsonObject();
                // The gameContext object is attached only when a target block is known, and all
                // four fields are then sent.
                if (context.targetBlock != null) {
                    JsonObject gameContext = new JsonObject();
                    gameContext.addProperty("targetBlock", context.targetBlock);
                    gameContext.addProperty("targetEntity", context.targetEntity);
                    gameContext.addProperty("biome", context.biome);
                    gameContext.addProperty("dimension", context.dimension);
                    requestBody.add("gameContext", gameContext);
                }
                HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(serverUrl + "/api/mod/sentence"))
                    .timeout(Duration.ofSeconds(15))
                    .header("Content-Type", "application/json")
                    .header("x-api-key", apiKey)
                    .POST(HttpRequest.BodyPublishers.ofString(requestBody.toString()))
                    .build();
                HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
                // Only status 200 is accepted, so any other status, including other 2xx codes, is
                // reported as null.
                if (response.statusCode() == 200) {
                    callback.accept(GSON.fromJson(response.body(), SentenceResponse.class));
                } else {
                    JalnoLioMod.LOGGER.warn("Sentence API returned {}", response.statusCode());
                    callback.accept(null);
                }
            } catch (Exception e) {
                JalnoLioMod.LOGGER.error("Error calling sentence API: {}", e.getMessage());
                callback.accept(null);
            }
        });
    }
    
    /**
     * Validate the child's spoken reading against the target sentence
     */
    public static void validateReading(String sentence, String spokenText, GameContext context, Consumer<ValidationResponse> callback) {
        if (httpClient == null) {
            JalnoLioMod.LOGGER.error("validateReading: httpClient is null - CloudApiClient.initialize() not called!");
            callback.accept(null);
            return;
        }
        if (apiKey == null || apiKey.isEmpty()) {
            JalnoLioMod.LOGGER.warn("validateReading: No API key set");
            callback.accept(null);
            return;
        }
        // The target sentence is logged before the request is queued.
        JalnoLioMod.LOGGER.info("validateReading: Sending to {} with sentence '{}'", serverUrl, sentence);
        CompletableFuture.runAsync(() -> {
            try {
                JsonObject requestBody = new JsonObject();
                requestBody.addProperty("sentence", sentence);
                requestBody.addProperty("spokenText", spokenText);
                // Unlike generateSentence, this method tolerates a null context and simply omits
                // gameContext.
                if (context != null) {
                    JsonObject gameContext = new JsonObject();
                    gameContext.addProperty("targetBlock", context.targetBlock);
                    gameContext.addProperty("targetEntity", context.targetEntity);
                    gameContext.addProperty("biome", context.biome);
                    gameContext.addProperty("dimension", context.dimension);
                    requestBody.add("gameContext", gameContext);
                }
                HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(serverUrl + "/api/mod/validate"))
                    .timeout(Duration.ofSeconds(15))
                    .header("Content-Type", "application/json")
                    .header("x-api-key", apiKey)
                    .POST(HttpRequest.BodyPublishers.ofString(requestBody.toString()))
                    .build();
                HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
                JalnoLioMod.LOGGER.info("validateReading: Got response status {}", response.statusCode());
                if (response.statusCode() == 200) {
                    ValidationResponse vr = GSON.fromJson(response.body(), ValidationResponse.class);
                    // This check is needed because Gson returns null for an empty body, so vr can
                    // be null even on a 200 response.
                    JalnoLioMod.LOGGER.info("validateReading: Success! correct={}", vr != null ? vr.correct : "null");
                    callback.accept(vr);
                } else {
                    // The response body is logged to make server-side rejections visible.
                    JalnoLioMod.LOGGER.warn("Validate API returned {} - body: {}", response.statusCode(), response.body());
                    callback.accept(null);
                }
            } catch (Exception e) {
                // The exception class is logged because messages such as those from timeouts can
                // be empty or vague on their own.
                JalnoLioMod.LOGGER.error("Error calling validate API: {} - {}", e.getClass().getSimpleName(), e.getMessage());
                callback.accept(null);
            }
        });
    }
    
    /**
     * Response from sentence generation endpoint
     */
    @Environment(EnvType.CLIENT)
    public static class SentenceResponse {
        /**
         * Gson fills these fields by matching JSON key names, and any missing key leaves the Java
         * default of null or 0.
         */
        public String sentence;
        public String[] keyWords;
        public int difficultyLevel;
        public Settings settings;
        
        @Environment(EnvType.CLIENT)
        public static class Settings {
            public int promptFrequencyMin;
            public int promptFrequencyMax;
        }
    }
    
    /**
     * Response from validation endpoint
     */
    @Environment(EnvType.CLIENT)
    public static class ValidationResponse {
        /**
         * Filled by Gson from the validate response, so correct defaults to false when the key is
         * absent.
         */
        public boolean correct;
        public int confidence;
        public String[] missedWords;
        public String feedback;
    }

    /**
     * Response from heartbeat endpoint
     */
    @Environment(EnvType.CLIENT)
    public static class HeartbeatResponse {
        /**
         * Filled only from a 200 heartbeat response and passed to the optional callback.
         */
        public boolean success;
        public String state;
        public String fontSize;
    }

    /**
     * Response from transcribe endpoint (STT)
     */
    @Environment(EnvType.CLIENT)
    public static class TranscribeResponse {
        /**
         * Parsed directly from the transcribe response by Gson.
         */
        public String text;
        public float confidence;
        /**
         * Set locally by transcribeAudio on every failure path, but on a 200 response it holds
         * only whatever the server sent.
         */
        public String error;
    }

    /**
     * Response from TTS endpoint
     */
    @Environment(EnvType.CLIENT)
    public static class TtsResponse {
        /**
         * Gson never fills these fields, because requestTts builds the object by hand and decodes
         * the Base64 "audio" string into raw bytes.
         */
        public byte[] audio;  // Raw PCM
        public int sampleRate;
        public float durationSeconds;
    }

    /**
     * Send recorded audio (WAV bytes) to cloud for transcription (STT)
     */
    public static void transcribeAudio(byte[] audioData, Consumer<TranscribeResponse> callback) {
        // Failures here are delivered as an object with error set instead of null, so callers
        // should test the error field.
        if (apiKey == null || apiKey.isEmpty()) {
            TranscribeResponse error = new TranscribeResponse();
            error.error = "No API key";
            callback.accept(error);
            return;
        }
        // The 1000-byte floor lines up with AudioCapture.stop, which returns an empty array for
        // short recordings, so that empty result is rejected here as "Audio too short".
        if (audioData == null || audioData.length < 1000) {
            TranscribeResponse error = new TranscribeResponse();
            error.error = "Audio too short";
            callback.accept(error);
            return;
        }
        CompletableFuture.runAsync(() -> {
            try {
                // At 30 seconds, this timeout is the longest in the class, compared with 15 for
                // sentence and validate and 10 for TTS and heartbeat.
                HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(serverUrl + "/api/mod/transcribe"))
                    .timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "audio/wav")
                    .header("x-api-key", apiKey)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(audioData))
                    .build();
                // The request body is WAV, but the response is read as a JSON string.
                HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() == 200) {
                    callback.accept(GSON.fromJson(response.body(), TranscribeResponse.class));
                } else {
                    JalnoLioMod.LOGGER.warn("Transcribe API returned {}", response.statusCode());
                    TranscribeResponse error = new TranscribeResponse();
                    // The status code goes into the message, so a rejected upload yields "API
                    // error: 401", for example.
                    error.error = "API error: " + response.statusCode();
                    callback.accept(error);
                }
            } catch (Exception e) {
                JalnoLioMod.LOGGER.error("Error calling transcribe API: {}", e.getMessage());
                TranscribeResponse error = new TranscribeResponse();
                // The exception message can be null, which would leave error null and make this
                // failure look like a success without text.
                error.error = e.getMessage();
                callback.accept(error);
            }
        });
    }

    /**
     * Request TTS audio for a sentence via the server
     */
    public static void requestTts(String sentence, Consumer<TtsResponse> callback) {
        // Unlike transcribeAudio, this method checks httpClient as well and reports every
        // precondition failure as a plain null.
        if (httpClient == null || apiKey == null || apiKey.isEmpty()) {
            callback.accept(null);
            return;
        }
        CompletableFuture.runAsync(() -> {
            try {
                JsonObject body = new JsonObject();
                body.addProperty("sentence", sentence);
                HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(serverUrl + "/api/mod/tts"))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .header("x-api-key", apiKey)
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
                HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() == 200) {
                    // The response is read into a generic JsonObject because "audio" arrives as a
                    // Base64 string. A missing key makes json.get return null, and invalid Base64
                    // throws IllegalArgumentException; both land in the catch block and yield
                    // null.
                    JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
                    TtsResponse tts = new TtsResponse();
                    tts.audio = Base64.getDecoder().decode(json.get("audio").getAsString());
                    tts.sampleRate = json.get("sampleRate").getAsInt();
                    tts.durationSeconds = json.get("durationSeconds").getAsFloat();
                    // The logged byte count is the decoded PCM length, not the JSON size.
                    JalnoLioMod.LOGGER.info("TTS: received {} bytes audio ({} sec)",
                        tts.audio.length, tts.durationSeconds);
                    callback.accept(tts);
                } else {
                    JalnoLioMod.LOGGER.warn("TTS API returned {}", response.statusCode());
                    callback.accept(null);
                }
            } catch (Exception e) {
                JalnoLioMod.LOGGER.error("Error calling TTS API: {}", e.getMessage());
                callback.accept(null);
            }
        });
    }

    /**
     * Send heartbeat to cloud with game context
     */
    public static void sendHeartbeat(GameContext context) {
        // This fire-and-forget form passes a null callback, so the response is awaited but its
        // result is discarded.
        sendHeartbeat(context, null);
    }

    /**
     * Send heartbeat to cloud and optionally receive state (e.g. font size)
     */
    public static void sendHeartbeat(GameContext context, Consumer<HeartbeatResponse> callback) {
        // With no key, the heartbeat is skipped quietly and nothing is logged.
        if (apiKey == null || apiKey.isEmpty()) {
            if (callback != null) callback.accept(null);
            return;
        }
        
        // Unlike the other requests, heartbeat failures are never logged; they only produce a null
        // callback when a callback is present.
        CompletableFuture.runAsync(() -> {
            try {
                JsonObject requestBody = new JsonObject();
                // A null context sends an empty JSON object, which still counts as a heartbeat.
                if (context != null) {
                    JsonObject gameContext = new JsonObject();
                    gameContext.addProperty("targetBlock", context.targetBlock);
                    gameContext.addProperty("targetEntity", context.targetEntity);
                    gameContext.addProperty("biome", context.biome);
                    gameContext.addProperty("dimension", context.dimension);
                    requestBody.add("gameContext", gameContext);
                }
                
                HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(serverUrl + "/api/mod/heartbeat"))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .header("x-api-key", apiKey)
                    .POST(HttpRequest.BodyPublishers.ofString(requestBody.toString()))
                    .build();
                
                HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
                
                // A non-200 status and a missing callback are separated here so that
                // fire-and-forget calls never touch a null callback.
                if (callback != null && response.statusCode() == 200) {
                    callback.accept(GSON.fromJson(response.body(), HeartbeatResponse.class));
                } else if (callback != null) {
                    callback.accept(null);
                }
            } catch (Exception e) {
                // The catch block also covers a null httpClient, because this method never checks
                // it before calling send.
                if (callback != null) callback.accept(null);
            }
        });
    }
}
