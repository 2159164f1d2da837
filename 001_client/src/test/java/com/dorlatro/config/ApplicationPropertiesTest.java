/*
 * Stores a property in a fresh file and checks that a second ApplicationProperties on the same
 * path loads it back, with an equal version.
 */
package com.dorlatro.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationPropertiesTest
{
	@Test
	void storedPropertiesLoadBack(@TempDir Path dir)
	{
		String file = dir.resolve("app.properties").toString();
		ApplicationProperties props = new ApplicationProperties(file);
		// Before anything is stored or loaded, an unset key reads as empty text rather than null.
		assertEquals("", props.getProperty("activation.key"));
		props.setProperty("event.player.email.host", "localhost:2525");
		props.store();

		ApplicationProperties loaded = new ApplicationProperties(file);
		loaded.load();
		assertEquals("localhost:2525", loaded.getProperty("event.player.email.host"));
		assertEquals(props.getProperty("version"), loaded.getProperty("version"));
	}
}
