/*
 * Declares the MP3 and Skyrec file types, obtained by name and extension from the Tritonus type
 * registry. The Skyrec reader and writer test them with equals.
 */
package com.dorlatro.client.media.spi;

import javax.sound.sampled.AudioFileFormat.Type;

import org.tritonus.share.sampled.AudioFileTypes;

public class ClientFileFormatType extends Type {
	public static final Type MP3 = AudioFileTypes.getType("MP3", "mp3");
	public static final Type SKYREC = AudioFileTypes.getType("SKYREC", "skyrec");

	public ClientFileFormatType(String name, String extension) {
		super(name, extension);
	}
}
