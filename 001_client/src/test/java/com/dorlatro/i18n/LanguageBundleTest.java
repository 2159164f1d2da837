/*
 * Checks the shared language bundle in two ways. It checks text lookup with arguments, unknown
 * keys and null keys. It also scans the client source trees so that each literal key passed to
 * getText resolves to a text.
 */
package com.dorlatro.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class LanguageBundleTest
{
	private final LanguageBundle bundle = LanguageBundle.getInstance();

	@Test
	void textsTakeArgumentsAndUnknownKeysComeBackAsThemselves()
	{
		assertTrue(bundle.getText("error.media.bad.file", "disk full").contains("disk full"));
		assertEquals("no.such.key", bundle.getText("no.such.key"));
		assertEquals("", bundle.getText(null));
		assertEquals(bundle.getText("btn.ok"), bundle.getText("btn.ok", (String[]) null));
		assertEquals(new I18NException("error.media.bad.file", new String[] { "x" }).getLocalizedMessage(),
			bundle.getText("error.media.bad.file", "x"));
	}

	@Test
	void everyLiteralKeyOfTheSourcesHasAText() throws IOException
	{
		// Only a lowercase dotted string literal given as the first argument and followed by a
		// comma or closing parenthesis is caught, so keys built at run time go unchecked.
		Pattern call = Pattern.compile("getText\\(\\s*\"([a-z][a-z0-9.]+)\"\\s*[,)]");
		List<String> missing = new ArrayList<>();
		for (String part : new String[] { "001_client", "002_client", "003_client" })
		{
			// Paths resolve from the working directory, so the test must run where the three
			// folders sit; Files.walk throws if one is absent.
			try (Stream<Path> files = Files.walk(Paths.get("").toAbsolutePath().resolve(part + "/src/main/java")))
			{
				for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator)
				{
					Matcher m = call.matcher(Files.readString(file));
					while (m.find())
						if (bundle.getText(m.group(1)).equals(m.group(1)))
							missing.add(file.getFileName() + ": " + m.group(1));
				}
			}
		}
		// Comparing with an empty list reports every missing key in one failure.
		assertEquals(List.of(), missing);
	}
}
