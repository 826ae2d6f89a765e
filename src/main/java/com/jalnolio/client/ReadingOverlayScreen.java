/*
 * Runs one reading prompt as a screen: it lays out Listen, Read Aloud and Skip/Done buttons, draws
 * the sentence with key words highlighted, and drives two asynchronous chains. Listen asks
 * CloudApiClient for speech and hands it to AudioPlayer. Read Aloud toggles AudioCapture, and Stop
 * sends the recording to transcribeAudio, whose text goes on to validateReading. Every reply is
 * moved onto the game thread with client.execute and dropped once completed is set, so late
 * replies never change a closed overlay. The flags listening and checking and the stored result
 * decide both the button states in updateButtons and what the render pass prints.
 */
package com.jalnolio.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.joml.Matrix3x2fStack;

/**
 * Reading overlay shown for each prompt
 * Shows the sentence, plays it aloud on request, records the child reading it and shows feedback
 */
@Environment(EnvType.CLIENT)
public class ReadingOverlayScreen extends class_437 {

    private final String sentence;
    /**
     * Never null after construction, because a null argument becomes an empty array, so isKeyWord
     * can loop without a check.
     */
    private final String[] keyWords;
    /**
     * Only shown as the "Level N" label; nothing in this screen changes layout or checking by it.
     */
    private final int difficultyLevel;
    /**
     * Called with (success, spokenText) exactly once, when the overlay is removed for any reason:
     * Done, Skip, Escape or another screen replacing it.
     */
    private final BiConsumer<Boolean, String> callback;

    /**
     * Kept so updateButtons can switch active flags and labels after each state change; they are
     * created in method_25426, so updateButtons must not run before it.
     */
    private class_4185 listenButton;
    private class_4185 readButton;
    private class_4185 doneButton;

    // Replies arrive on pool threads and are handed to the game thread, so these fields are only
    // touched there.
    private boolean listening = false;
    /**
     * True from Stop until the validation reply or a failed transcription arrives; it disables
     * both Listen and Read Aloud, so a second recording cannot overlap the pending requests.
     */
    private boolean checking = false;
    /**
     * Set once in method_25432 and never cleared; replies that arrive afterwards check it and
     * return without touching state.
     */
    private boolean completed = false;
    private String status = "Press Listen to hear the sentence, or Read Aloud to read it";
    /**
     * Stays empty unless a transcript had non-blank text, so the callback gets "" after a Skip or
     * an early close.
     */
    private String spokenText = "";
    /**
     * Non-null only after a validation reply: it replaces the status line with feedback, relabels
     * Skip as Done and decides the success passed to the callback. It is cleared when a new
     * recording starts.
     */
    private CloudApiClient.ValidationResponse result;

    public ReadingOverlayScreen(String sentence, String[] keyWords, int difficultyLevel, BiConsumer<Boolean, String> callback) {
        super(class_2561.method_43470("Reading Time"));
        this.sentence = sentence;
        this.keyWords = keyWords != null ? keyWords : new String[0];
        this.difficultyLevel = difficultyLevel;
        this.callback = callback;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // The three 100-wide buttons start at centerX - 155, - 50 and + 55, leaving 5 between
        // each; with centerX 320 they span 165-265, 270-370 and 375-475.
        int centerX = this.field_22789 / 2;
        int bottomY = this.field_22790 - 40;

        this.listenButton = this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Listen"), button -> listen())
                .method_46434(centerX - 155, bottomY, 100, 20)
                .method_46431()
        );
        this.readButton = this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Read Aloud"), button -> toggleRecording())
                .method_46434(centerX - 50, bottomY, 100, 20)
                .method_46431()
        );
        // Skip before a result, Done after one: either closes the overlay
        this.doneButton = this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Skip"), button -> this.method_25419())
                .method_46434(centerX + 55, bottomY, 100, 20)
                .method_46431()
        );
        // Applies the starting state, so Listen is disabled if the shared microphone is already
        // recording.
        updateButtons();
    }

    private void updateButtons() {
        // The recording state comes from the AudioCapture singleton rather than from a field of
        // this screen.
        boolean recording = AudioCapture.getInstance().isRecording();
        this.listenButton.field_22763 = !listening && !recording && !checking;
        // Read Aloud stays enabled while recording so it can act as Stop; Listen is off then, so
        // playback and capture are never started together from here.
        this.readButton.field_22763 = !listening && !checking;
        this.readButton.method_25355(class_2561.method_43470(recording ? "Stop" : "Read Aloud"));
        this.doneButton.method_25355(class_2561.method_43470(result != null ? "Done" : "Skip"));
    }

    /**
     * Play the sentence aloud with the server's speech
     */
    private void listen() {
        // Listen is disabled before the request goes out, so repeated clicks cannot queue a second
        // playback.
        listening = true;
        status = "Loading the sentence...";
        updateButtons();
        class_310 client = this.field_22787;
        CloudApiClient.requestTts(sentence, tts -> client.execute(() -> {
            // The screen may have been removed while the request was in flight; without this check
            // a closed overlay would change state and start playback.
            if (completed) {
                return;
            }
            // A null reply is treated as a failed request, and listening is reset so the player
            // can try again.
            if (tts == null) {
                listening = false;
                status = "Could not play the sentence. Try again!";
                updateButtons();
                return;
            }
            status = "Listen carefully...";
            // The completion runnable is also moved onto the game thread; it clears listening so
            // the Read Aloud step is offered next.
            AudioPlayer.getInstance().play(tts.audio, tts.sampleRate, () -> client.execute(() -> {
                listening = false;
                status = "Now press Read Aloud and read it yourself!";
                updateButtons();
            }));
        }));
    }

    /**
     * Read Aloud starts recording, Stop sends the recording to be transcribed and checked
     */
    private void toggleRecording() {
        AudioCapture mic = AudioCapture.getInstance();
        // A click while recording acts as Stop: the audio from mic.stop() goes to transcription,
        // and checking blocks further clicks until a reply arrives.
        if (mic.isRecording()) {
            checking = true;
            status = "Checking your reading...";
            class_310 client = this.field_22787;
            CloudApiClient.transcribeAudio(mic.stop(), transcript -> client.execute(() -> onTranscribed(transcript)));
        } else if (mic.hasMicrophonePermission() && mic.start()) {
            // A new attempt clears the previous result, so the old feedback disappears and Done
            // goes back to Skip.
            result = null;
            status = "Read the sentence, then press Stop";
        } else {
            status = "No microphone found. Check that one is plugged in.";
        }
        updateButtons();
    }

    private void onTranscribed(CloudApiClient.TranscribeResponse transcript) {
        if (completed) {
            return;
        }
        if (transcript == null || transcript.error != null || transcript.text == null || transcript.text.isBlank()) {
            checking = false;
            status = "I couldn't hear that" + (transcript != null && transcript.error != null ? " (" + transcript.error + ")" : "") + ". Try again!";
            updateButtons();
            return;
        }
        // Stored before validation, so "You said:" and the callback carry the transcript even if
        // validation then fails.
        spokenText = transcript.text;
        class_310 client = this.field_22787;
        // The game context is captured on the game thread at this moment and sent along with the
        // sentence and the transcript.
        CloudApiClient.validateReading(sentence, spokenText, GameContext.capture(client),
            validation -> client.execute(() -> onValidated(validation)));
    }

    private void onValidated(CloudApiClient.ValidationResponse validation) {
        if (completed) {
            return;
        }
        // checking ends here rather than in onTranscribed, so the buttons stay locked through both
        // requests.
        checking = false;
        // On failure result keeps its value, which is null because starting the recording cleared
        // it, so the status line is shown instead.
        if (validation == null) {
            status = "Could not check your reading. Try again!";
        } else {
            result = validation;
        }
        updateButtons();
    }

    @Override
    public void method_25432() {
        // Playback is only stopped while this screen's Listen is still running.
        if (listening) {
            AudioPlayer.getInstance().stop();
        }
        // A recording still in progress is cancelled, and no transcription request is made for it.
        if (AudioCapture.getInstance().isRecording()) {
            AudioCapture.getInstance().cancel();
        }
        // The guard keeps the callback to a single call even if removal runs again.
        if (!completed) {
            completed = true;
            // Values are copied into locals now, so the deferred callback sees the state at
            // removal; success needs a validation reply marked correct, so Skip, Escape or
            // replacement before one reports false.
            boolean success = result != null && result.correct;
            String spoken = spokenText;
            // Run on the next tick: the callback may open another screen, which must not happen
            // while this one is still being replaced.
            this.field_22787.execute(() -> callback.accept(success, spoken));
        }
    }

    /**
     * Draws in layers: the full-area fill, then the card, then the buttons through super, then the
     * text on top. The card height follows the wrapped line count: at scale 1.0 with two lines,
     * lineHeight is 12 and cardBottom is 60 + 24 + 10 = 94.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // 0 background, 1 card, 2 sentence, 3 accent, 4 success, 5 secondary
        int[] colors = TutorConfig.getThemeColors();
        float scale = TutorConfig.getFontScale();
        int centerX = this.field_22789 / 2;
        List<String> lines = wrapSentence(scale);
        // The cast truncates, so 12 * 1.5 gives 18 and 12 * 1.3 gives 15.
        int lineHeight = (int) (12 * scale);
        int cardBottom = 60 + lines.size() * lineHeight + 10;

        context.method_25294(0, 0, this.field_22789, this.field_22790, colors[0]);
        context.method_25294(30, 45, this.field_22789 - 30, cardBottom, colors[1]);
        super.method_25394(context, mouseX, mouseY, delta);

        context.method_25300(this.field_22793, "Read this sentence out loud!", centerX, 20, colors[3]);
        String level = "Level " + difficultyLevel;
        // Right-aligned so the label ends 30 in from the edge, level with the card's right side.
        context.method_25303(this.field_22793, level, this.field_22789 - 30 - this.field_22793.method_1727(level), 20, colors[5]);

        // The sentence is drawn word by word in scaled space, key words in the accent color
        Matrix3x2fStack matrices = context.method_51448();
        matrices.pushMatrix();
        matrices.scale(scale, scale);
        int y = 60;
        for (String line : lines) {
            // x is worked out in screen pixels and divided by scale because drawing happens inside
            // the scaled matrix: with centerX 320, line width 100 and scale 2, x = (320 - 100) / 2
            // = 110, which the matrix maps to 220, centring the 200-pixel line.
            int x = (int) ((centerX - this.field_22793.method_1727(line) * scale / 2) / scale);
            for (String word : line.split(" ")) {
                // y advances in screen pixels and is divided by scale at draw time for the same
                // reason.
                context.method_25303(this.field_22793, word, x, (int) (y / scale), isKeyWord(word) ? colors[3] : colors[2]);
                // Advancing by the word plus a space keeps the spacing equal to what wrapSentence
                // measured.
                x += this.field_22793.method_1727(word + " ");
            }
            y += lineHeight;
        }
        matrices.popMatrix();

        // Feedback starts 12 below the card, and the feedback lines are 12 apart.
        y = cardBottom + 12;
        if (result != null) {
            // Feedback from the server wins; otherwise the fallback text is chosen by correct.
            String feedback = result.feedback != null ? result.feedback : (result.correct ? "Great reading!" : "Good try!");
            context.method_25300(this.field_22793, feedback, centerX, y, result.correct ? colors[4] : colors[3]);
            if (result.missedWords != null && result.missedWords.length > 0) {
                context.method_25300(this.field_22793, "Missed words: " + String.join(", ", result.missedWords), centerX, y + 12, colors[3]);
            }
            context.method_25300(this.field_22793, "You said: " + spokenText, centerX, y + 24, colors[5]);
        } else {
            context.method_25300(this.field_22793, status, centerX, y, colors[5]);
        }

        // Microphone level while recording, playback progress while listening
        float bar = AudioCapture.getInstance().isRecording() ? AudioCapture.getInstance().getCurrentLevel()
            : listening ? AudioPlayer.getInstance().getProgress() : -1;
        // -1 means no bar; the fill is 200 * bar wide, so a value of 0.25 fills 50 of the
        // 200-pixel track.
        if (bar >= 0) {
            context.method_25294(centerX - 100, y + 14, centerX + 100, y + 20, colors[5]);
            context.method_25294(centerX - 100, y + 14, centerX - 100 + (int) (200 * bar), y + 20, colors[4]);
        }
    }

    /**
     * Split the sentence into lines that fit the card at the given scale
     */
    private List<String> wrapSentence(float scale) {
        // Text is measured unscaled, so the available width is divided by scale: at 640 across and
        // scale 2 a line may be (640 - 80) / 2 = 280 wide.
        int maxWidth = (int) ((this.field_22789 - 80) / scale);
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : sentence.split(" ")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            // The check is skipped while the line is empty, so a word wider than maxWidth still
            // gets a line of its own instead of being split.
            if (!line.isEmpty() && this.field_22793.method_1727(longer) > maxWidth) {
                lines.add(line);
                line = word;
            } else {
                line = longer;
            }
        }
        // The last line is always added, so an empty sentence gives one empty line.
        lines.add(line);
        return lines;
    }

    private boolean isKeyWord(String word) {
        // Punctuation is stripped and case is folded, so "Log." matches the key word "log";
        // apostrophes and digits are kept.
        String plain = word.replaceAll("[^\\p{L}\\p{N}']", "").toLowerCase(Locale.ROOT);
        for (String keyWord : keyWords) {
            // Multi-word key words are split, so "oak log" highlights "oak" and "log" separately
            // wherever either appears.
            for (String part : keyWord.toLowerCase(Locale.ROOT).split("\\s+")) {
                if (part.equals(plain)) {
                    return true;
                }
            }
        }
        return false;
    }
}
