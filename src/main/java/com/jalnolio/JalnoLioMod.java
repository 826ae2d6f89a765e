package com.jalnolio;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reading Tutor Mod - Main entry point
 *
 * A Minecraft mod that helps children read by prompting them
 * to read aloud during gameplay.
 */
public class JalnoLioMod implements ModInitializer {
	public static final String MOD_ID = "jalnolio";
	/**
	 * Shared logger for all mod classes, named by the mod id so its output can be filtered.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Reading Tutor initializing...");
	}
}
