package com.dorlatro.client.gui;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 * An extension of the {@link JTextArea} class that allows for removal of lines upon an append or insert.
 */
public class LineLimitedTextArea extends JTextArea {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 3008875827674914538L;

    /** The maximum number of lines to be displayed. */
    private int maxLineCnt;

    /**
     * Delete excess lines.
     */
    private void deleteExcessLines() {
        int offset, lineCnt;
        lineCnt = getLineCount();
        if (lineCnt > maxLineCnt) {
            try {
                // Ends at the close of line (lineCnt - maxLineCnt), removing one line more than
                // the excess, so appended text still fits under the limit; e.g. 1002 lines with a
                // max of 1000 removes lines 0-2.
                offset = getLineEndOffset(lineCnt - maxLineCnt);
                // A BadLocationException here leaves the text untouched.
                replaceRange(null, 0, offset);
            } catch (BadLocationException e) {
                // ignore
            }
        }
    }

    /**
     * Constructor for the LineLimitedTextArea object with 1000 the max number of lines.
     */
    public LineLimitedTextArea() {
        this.maxLineCnt = 1000;
    }

    /**
     * Constructor for the LineLimitedTextArea object.
     * @param maxLineCnt
     *            The max number of lines.
     */
    public LineLimitedTextArea(int maxLineCnt) {
        this.maxLineCnt = maxLineCnt;
    }

    /**
     * Delete lines in excess of the maximum prior to inserting the desired string at the end.
     * @see javax.swing.text.JTextComponent#append(java.lang.String)
     */
    @Override
    public void append(String str) {
        // Trimming runs before the insert, so a single long append can still take the area past
        // the limit until the next call.
        deleteExcessLines();
        super.append(str);
    }

    /**
     * Insert the desired string at the given position, then delete lines in excess of the maximum, so
     * that the position still points where the caller computed it.
     * @see javax.swing.text.JTextComponent#insert(java.lang.String, int)
     */
    @Override
    public void insert(String str, int pos) {
        super.insert(str, pos);
        deleteExcessLines();
    }
}
