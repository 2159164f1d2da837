/*
 * Edits a duration as hours, minutes and seconds in three spinners and converts it to and from
 * milliseconds. getTime and setTime round-trip down to whole seconds, and setEnabled forwards the
 * enabled state to every spinner.
 */
package com.dorlatro.client.gui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import net.miginfocom.swing.MigLayout;

public class TimeSelectorPanel extends JPanel {

    private static final long serialVersionUID = -4799275987191262753L;

    private JSpinner spnHours;
    private JSpinner spnMinutes;
    private JSpinner spnSeconds;

    private void initComponents() {
        // Hours range from 0 to 23, and minutes and seconds from 0 to 59, in steps of 1. The "00"
        // pattern pads to two digits, so 7 shows as 07.
        spnHours = new JSpinner(new CyclingSpinnerNumberModel(0, 0, 23, 1));
        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(spnHours,
                "00");
        editor.getTextField().addFocusListener(new SelectAllTextFocusListener());
        spnHours.setEditor(editor);

        spnMinutes = new JSpinner(new CyclingSpinnerNumberModel(0, 0, 59, 1));
        editor = new JSpinner.NumberEditor(spnMinutes, "00");
        editor.getTextField().addFocusListener(new SelectAllTextFocusListener());
        spnMinutes.setEditor(editor);

        spnSeconds = new JSpinner(new CyclingSpinnerNumberModel(0, 0, 59, 1));
        editor = new JSpinner.NumberEditor(spnSeconds, "00");
        editor.getTextField().addFocusListener(new SelectAllTextFocusListener());
        spnSeconds.setEditor(editor);

        // Zero insets on both axes keep the panel flush with neighbouring fields.
        setLayout(new MigLayout("", "0[][][][][]0", "0[]0"));
        add(spnHours);
        add(new JLabel(":"));
        add(spnMinutes);
        add(new JLabel(":"));
        add(spnSeconds);
    }

    public TimeSelectorPanel() {
        initComponents();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // JPanel.setEnabled does not cascade to child components, so each spinner is set
        // explicitly.
        super.setEnabled(enabled);

        spnHours.setEnabled(enabled);
        spnMinutes.setEnabled(enabled);
        spnSeconds.setEnabled(enabled);
    }

    public long getTime() {
        int hours = (Integer) spnHours.getValue();
        int minutes = (Integer) spnMinutes.getValue();
        int seconds = (Integer) spnSeconds.getValue();

        // The largest value, 23:59:59, is 86,399 s, which gives 86,399,000 ms and stays within int
        // range before widening to long. For example, 1:02:03 is 3723 s, or 3,723,000 ms.
        return (hours * 60 * 60 + minutes * 60 + seconds) * 1000;
    }

    /**
     * Splits the value by repeated division and drops leftover milliseconds. For 3,723,456: 456 is
     * dropped, leaving 3723 s, so ss is 3. That leaves 62 min, so mm is 2 and hh is 1.
     */
    public void setTime(long time) {
        // time is in milliseconds
        int ms = (int) (time % 1000); // throw away
        time = (time - ms) / 1000;

        int ss = (int) (time % 60);
        time = (time - ss) / 60;

        int mm = (int) (time % 60);
        time = (time - mm) / 60;

        int hh = (int) time;

        spnHours.setValue(hh);
        spnMinutes.setValue(mm);
        spnSeconds.setValue(ss);
    }

}
