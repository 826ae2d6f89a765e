package com.jalnolio.client;

import java.awt.Desktop;
import java.net.URI;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Configuration screen for the Reading Tutor mod
 * Allows users to set the API key, toggle reading prompts and pick a color theme
 */
@Environment(EnvType.CLIENT)
public class ConfigScreen extends class_437 {

    private class_342 apiKeyField;
    private int currentThemeIndex = 0;
    /**
     * THEMES, THEME_LABELS and THEME_COLORS are parallel arrays. Index i in each describes the
     * same theme, so all three must keep the same length and order. The strings in THEMES must
     * match the case names in TutorConfig.getThemeColors.
     */
    private static final String[] THEMES = {"default", "ocean", "forest", "sunset", "candy", "night"};
    private static final String[] THEME_LABELS = {"Default", "Ocean", "Forest", "Sunset", "Candy", "Night"};
    /**
     * Each preview color equals entry 3 of the matching TutorConfig.getThemeColors array, e.g.
     * 0xFFF39C12 for "default".
     */
    private static final int[] THEME_COLORS = {0xFFF39C12, 0xFF00CED1, 0xFF90EE90, 0xFFFF6347, 0xFFFF69B4, 0xFF9370DB}; // Preview colors
    
    public ConfigScreen() {
        super(class_2561.method_43470("Reading Tutor Settings"));
        
        // Sync current theme index
        String currentTheme = TutorConfig.getColorTheme();
        // A stored theme not found in THEMES leaves the index at 0. That matches getThemeColors
        // falling back to the default palette.
        for (int i = 0; i < THEMES.length; i++) {
            if (THEMES[i].equals(currentTheme)) {
                this.currentThemeIndex = i;
                break;
            }
        }
    }
    
    @Override
    protected void method_25426() {
        super.method_25426();
        
        int centerX = this.field_22789 / 2;
        int startY = 50;
        
        // API Key input
        this.apiKeyField = new class_342(
            this.field_22793,
            centerX - 150,
            startY + 20,
            300,
            20,
            class_2561.method_43470("API Key")
        );
        this.apiKeyField.method_1880(100);
        this.apiKeyField.method_1852(TutorConfig.getApiKey());
        this.apiKeyField.method_47404(class_2561.method_43470("Enter your API key"));
        this.method_37063(this.apiKeyField);
        
        // Enable/disable toggle
        this.method_37063(
            class_4185.method_46430(
                class_2561.method_43470(TutorConfig.isEnabled() ? "Enabled ✓" : "Disabled ✗"),
                button -> {
                    // The label is read back from TutorConfig after the flip.
                    // JalnoLioClient.setEnabled updates both its own flag and the config, so
                    // the two agree.
                    JalnoLioClient.setEnabled(!TutorConfig.isEnabled());
                    button.method_25355(class_2561.method_43470(TutorConfig.isEnabled() ? "Enabled ✓" : "Disabled ✗"));
                }
            )
                .method_46434(centerX - 75, startY + 60, 150, 20)
                .method_46431()
        );
        
        // Color theme selector - show each theme with preview
        int displayY = startY + 120;
        int themeButtonWidth = 45;
        // Six 45-pixel buttons plus five 5-pixel gaps are 295 wide, and integer division gives
        // centerX - 147 as the left edge. method_25394 repeats this formula to place the swatches
        // and must stay in step with it.
        int themeStartX = centerX - (THEMES.length * themeButtonWidth + (THEMES.length - 1) * 5) / 2;
        
        for (int i = 0; i < THEMES.length; i++) {
            final int index = i;
            this.method_37063(
                class_4185.method_46430(
                    class_2561.method_43470(THEME_LABELS[i]),
                    button -> {
                        this.currentThemeIndex = index;
                        // The theme is saved as soon as it is clicked, not by Save & Close.
                        TutorConfig.setColorTheme(THEMES[index]);
                        refreshButtons();
                    }
                )
                    .method_46434(themeStartX + i * (themeButtonWidth + 5), displayY + 25, themeButtonWidth, 25)
                    .method_46431()
            );
        }
        
        // Links section
        int bottomY = this.field_22790 - 60;
        
        this.method_37063(
            class_4185.method_46430(
                class_2561.method_43470("Link Account"),
                button -> {
                    try {
                        // Any failure is swallowed, including a desktop that cannot browse or a
                        // malformed server URL, so the button then does nothing.
                        Desktop.getDesktop().browse(new URI(TutorConfig.getServerUrl() + "/link"));
                    } catch (Exception e) {
                        // Could not open browser
                    }
                }
            )
                .method_46434(centerX - 155, bottomY, 100, 25)
                .method_46431()
        );
        
        // Preview button to show a sample sentence
        this.method_37063(
            class_4185.method_46430(
                class_2561.method_43470("Preview"),
                button -> {
                    if (this.field_22787 != null) {
                        // Arguments follow the same order as in JalnoLioClient.triggerReading:
                        // sentence, key words, difficulty level. The callback ignores the result
                        // and always opens a fresh ConfigScreen, which re-reads the theme from
                        // TutorConfig.
                        this.field_22787.method_1507(new ReadingOverlayScreen(
                            "This is how your reading will look!",
                            new String[]{"reading", "look"},
                            3,
                            (success, text) -> {
                                // Return to config screen after preview
                                if (this.field_22787 != null) {
                                    this.field_22787.method_1507(new ConfigScreen());
                                }
                            }
                        ));
                    }
                }
            )
                .method_46434(centerX - 50, bottomY, 100, 25)
                .method_46431()
        );
        
        this.method_37063(
            class_4185.method_46430(
                class_2561.method_43470("Save & Close"),
                button -> {
                    saveConfig();
                    this.method_25419();
                }
            )
                .method_46434(centerX + 55, bottomY, 100, 25)
                .method_46431()
        );
    }
    
    private void refreshButtons() {
        // Rebuild all widgets so the theme selection is redrawn, keeping the key typed so far
        String typedKey = this.apiKeyField.method_1882();
        this.method_37067();
        this.method_25426();
        this.apiKeyField.method_1852(typedKey);
    }
    
    private void saveConfig() {
        // Only the API key is written here, because the toggle and theme already persisted when
        // clicked. The key is trimmed, so a blank entry stores an empty key, and
        // JalnoLioClient then skips heartbeats and prompts.
        JalnoLioClient.setApiKey(this.apiKeyField.method_1882().trim());
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        
        int centerX = this.field_22789 / 2;
        // startY and displayY must equal the values in method_25426 so labels and swatches line up
        // with the widgets.
        int startY = 50;
        
        // Title
        context.method_25300(this.field_22793, "Reading Tutor Settings", centerX, 15, 0xFFFFFFFF);
        
        // Settings section
        context.method_25303(this.field_22793, "--- Settings ---", centerX - 45, startY + 5, 0xFFAAAAAA);
        
        // API Key
        context.method_25303(this.field_22793, "API Key:", centerX - 150, startY + 10, 0xFFAAAAAA);
        
        // Label for the enable/disable toggle
        context.method_25303(this.field_22793, "Reading Prompts:", centerX - 150, startY + 48, 0xFFAAAAAA);
        
        // Color theme preview section
        int displayY = startY + 120;
        context.method_25300(this.field_22793, 
            "Color Theme: " + THEME_LABELS[currentThemeIndex], 
            centerX, displayY + 5, 0xFFFFFFFF);
        
        // Draw color swatches for themes - matching actual in-game colors
        int themeButtonWidth = 45;
        int themeStartX = centerX - (THEMES.length * themeButtonWidth + (THEMES.length - 1) * 5) / 2;
        
        for (int i = 0; i < THEMES.length; i++) {
            int swatchX = themeStartX + i * (themeButtonWidth + 5);
            // The 10-pixel-high swatch ends at displayY + 25, directly on top of its theme button.
            int swatchY = displayY + 15;
            
            // Highlight selected theme
            if (i == currentThemeIndex) {
                // Gold border for selected
                int borderColor = 0xFFFFD700;
                // Four 2-pixel bars (top, bottom, left, right) frame the swatch from outside its
                // own area.
                context.method_25294(swatchX - 2, swatchY - 2, swatchX + themeButtonWidth + 2, swatchY, borderColor);
                context.method_25294(swatchX - 2, swatchY + 10, swatchX + themeButtonWidth + 2, swatchY + 12, borderColor);
                context.method_25294(swatchX - 2, swatchY - 2, swatchX, swatchY + 12, borderColor);
                context.method_25294(swatchX + themeButtonWidth, swatchY - 2, swatchX + themeButtonWidth + 2, swatchY + 12, borderColor);
            }
            
            // Draw color preview
            context.method_25294(swatchX, swatchY, swatchX + themeButtonWidth, swatchY + 10, THEME_COLORS[i]);
        }
        
        // Instructions
        context.method_25300(this.field_22793, "Press F8 to open this screen anytime", centerX, this.field_22790 - 25, 0xFF888888);
    }
    
    @Override
    public boolean method_25421() {
        return true;
    }
}
