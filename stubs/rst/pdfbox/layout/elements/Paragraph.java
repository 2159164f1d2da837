/*
 * Stand-in for rst.pdfbox.layout.elements.Paragraph of the pdfbox-layout library (Ralf Stuckert),
 * which is not served. Only the members MetaDataExportPdfUtility calls: it keeps the text runs with
 * their fonts and sizes; it does not lay out or render them.
 */
package rst.pdfbox.layout.elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.font.PDFont;

/**
 * A paragraph of text runs, each with its own font and font size, in the order added.
 */
public class Paragraph
{
	/**
	 * One run of text in one font and size.
	 */
	public static class TextRun
	{
		public final String text;
		public final float fontSize;
		public final PDFont font;

		TextRun(String text, float fontSize, PDFont font)
		{
			this.text = text;
			this.fontSize = fontSize;
			this.font = font;
		}
	}

	private final List<TextRun> textRuns = new ArrayList<TextRun>();

	public Paragraph()
	{
		super();
	}

	/**
	 * Adds a run of text; newlines in it end lines. Declared as in the library, nothing is read here.
	 */
	public void addText(String text, float fontSize, PDFont font) throws IOException
	{
		textRuns.add(new TextRun(text, fontSize, font));
	}

	/**
	 * The runs in the order added.
	 */
	public List<TextRun> getTextRuns()
	{
		return Collections.unmodifiableList(textRuns);
	}
}
