// Stand-in for Minecraft's Biome (class_1959): only its type is used, through the biome's key.
package net.minecraft;

public class class_1959 {
}
