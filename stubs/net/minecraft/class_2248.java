// Stand-in for Minecraft's Block (class_2248): a block type known by its translation key.
package net.minecraft;

public class class_2248 {
    private final String translationKey;

    public class_2248(String translationKey) {
        this.translationKey = translationKey;
    }

    /** getTranslationKey */
    public String method_63499() {
        return translationKey;
    }
}
