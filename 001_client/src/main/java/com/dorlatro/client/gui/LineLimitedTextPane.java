package com.dorlatro.client.gui;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

/**
 * The Class LineLimitedTextPane.
 */
public class LineLimitedTextPane extends JTextPane {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 2413370356612728837L;

    /** The maximum number of lines. */
    private int maxLines;

    /**
     * Document listener that trims the oldest lines once the document exceeds the maximum number of lines.
     */
    private class MaxLinesDocumentListener implements DocumentListener {

        /** Set while a removal of lines is pending. */
        private boolean isRemoving = false;

        /**
         * Removes the lines in excess of the maximum from the start of the document.
         * @param e
         *            the event
         */
        private void removeLines(DocumentEvent e) {
            int numLines;
            int rmvLines;
            Document document = e.getDocument();
            Element line;
            Element root = document.getDefaultRootElement();
            // Each line is one child element of the root.
            if (root.getElementCount() <= maxLines) {
                isRemoving = false;
                return;
            }
            numLines = root.getElementCount();
            rmvLines = numLines - maxLines;
            for (; rmvLines > 0; rmvLines--) {
                line = root.getElement(0);
                // Remove the first line
                try {
                    // Removing up to the end offset includes the newline, so the next line becomes
                    // element 0.
                    document.remove(0, line.getEndOffset());
                } catch (BadLocationException e1) {
                }
            }
            isRemoving = false;
        }

        /**
         * Called when text is inserted into the styled document. Defers {@link #removeLines(DocumentEvent)} via
         * {@link SwingUtilities#invokeLater(Runnable)}.
         */
        @Override
        public void insertUpdate(final DocumentEvent e) {

            // Only one deferred trim is queued at a time; inserts made before it runs are covered
            // when it counts the lines.
            if (isRemoving) {
                return;
            }

            // The document must not be modified from within its own notification, so the removal is deferred
            isRemoving = true;
            final DocumentEvent event = e;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    removeLines(event);
                }
            });
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            // no implementation
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            // no implementation
        }
    }

    public LineLimitedTextPane(StyledDocument doc, int maxLines) {
        super(doc);
        // Zero is accepted.
        if (maxLines < 0) {
            throw new IllegalArgumentException("Maximim lines must be 0 or more");
        }
        this.maxLines = maxLines;
        // Automatically add the listener if the document is given here. Don't forget if there are subsequent changes of
        // document, install it properly!
        if (doc != null) {
            // The listener is attached only when a document exists; setDocument attaches one for
            // any later document.
            getDocument().addDocumentListener(new MaxLinesDocumentListener());
        }
    }

    public void setMaxLines(int maxLines) {
        if (maxLines < 0) {
            throw new IllegalArgumentException("Maximim lines must be 0 or more");
        }
        this.maxLines = maxLines;
    }

    @Override
    public void setDocument(Document doc) {
        super.setDocument(doc);
        // have to re-add the listener here
        if (doc != null) {
            getDocument().addDocumentListener(new MaxLinesDocumentListener());
        }
    }

}
