/*
 * Shows one editor at a time for a single recording search attribute and offers typed getters and
 * setters for every editor. initComponents builds all the editors up front but adds only the
 * start-time selector, which matches the START_AT default. setAttribute clears the panel and adds
 * the editor for the chosen attribute. Hidden editors keep their values, so a value set for one
 * attribute can still be read after switching to another.
 */
package com.dorlatro.client.gui;

import com.dorlatro.client.db.search.RecordingAttribute;
import com.dorlatro.client.db.search.RecordingFlagsSet;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.BitSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class RecordingAttributePanel extends JPanel {
  private static final long serialVersionUID = -29849580239992550L;

  /**
   * Starts as START_AT to agree with the start-time selector that initComponents places in the
   * panel; setAttribute keeps it in step with the editor on display.
   */
  private RecordingAttribute attribute = RecordingAttribute.START_AT;

  private DateTimeSelectorPanel pnlStartAt;
  private TimeSelectorPanel pnlDuration;
  private JTextField txtFromNumber;
  private JTextField txtToNumber;
  private JTextField txtFromExtension;
  private JTextField txtToExtension;
  private JComboBox cboDirection;
  private JTextField txtAgent;
  private ValidatingTextField txtChannelNo;
  private ValidatingTextField txtDtmf;
  private JTextField txtNotes;
  private JPanel pnlFlags;

  private JCheckBox cbTagged;
  private JCheckBox cbEmergency;
  private JCheckBox cbBroadcast;
  private JCheckBox cbMulticast;
  private JCheckBox cbLocked;
  private JCheckBox cbArchived;
  private JCheckBox cbDamaged;
  private JCheckBox cbContinued;

  private void initComponents() {
    pnlStartAt = new DateTimeSelectorPanel();
    pnlDuration = new TimeSelectorPanel();
    
    txtFromNumber = new JTextField();
    
    txtToNumber = new JTextField();
    
    txtFromExtension = new JTextField();
    
    txtToExtension = new JTextField();
    
    // The labels are built in this order, so the combo index is 0 incoming, 1 outgoing, 2 internal
    // and 3 unknown; getDirection and setDirection use that index as the value.
    String[] possibleDirection =
    {
       LanguageBundle.getInstance().getText("form.value.incoming"), 
       LanguageBundle.getInstance().getText("form.value.outgoing"), 
       LanguageBundle.getInstance().getText("form.value.internal"), 
       LanguageBundle.getInstance().getText("form.value.unknown") 
    };
    cboDirection = new JComboBox();
    cboDirection.setModel(new DefaultComboBoxModel(possibleDirection));
    
    txtAgent = new JTextField();
    
    // Starts at 1, and the focus listener below puts 1 back when the field is left empty, so
    // getChannel reads a number in the usual case.
    txtChannelNo = new ValidatingTextField(3, "\\d");
    txtChannelNo.setText("1");
    txtChannelNo.addFocusListener(
      new FocusListener() {
        public void focusLost(FocusEvent e) {
          String s = txtChannelNo.getText();
          // Only null or the exact empty string is reset to 1.
          if (s == null || "".compareTo(s) == 0) {
            txtChannelNo.setText("1");
          }
        }
        // Selecting everything lets a typed number replace the old one instead of being appended
        // to it.
        public void focusGained(FocusEvent e) {
          txtChannelNo.selectAll();
        }
      }
    );
    
    txtDtmf = new ValidatingTextField("[0-9]|[A-D]|\\*|#|_|%");
    
    txtNotes = new JTextField();
    
    cbTagged = new JCheckBox(LanguageBundle.getInstance().getText("form.value.tagged"));
    cbEmergency = new JCheckBox(LanguageBundle.getInstance().getText("form.value.emergency"));
    cbBroadcast = new JCheckBox(LanguageBundle.getInstance().getText("form.value.broadcast"));
    cbMulticast = new JCheckBox(LanguageBundle.getInstance().getText("form.value.multicast"));
    cbLocked = new JCheckBox(LanguageBundle.getInstance().getText("form.value.locked"));
    cbArchived = new JCheckBox(LanguageBundle.getInstance().getText("form.value.archived"));
    cbDamaged = new JCheckBox(LanguageBundle.getInstance().getText("form.value.damaged"));
    cbContinued = new JCheckBox(LanguageBundle.getInstance().getText("form.value.continued"));
    
    // Five columns with 10-pixel gaps; the wrap after the locked box starts a second row, so the
    // eight boxes sit as five on top and three below.
    pnlFlags = new JPanel(new MigLayout("", "[]10[]10[]10[]10[]", ""));
    pnlFlags.add(cbTagged);
    pnlFlags.add(cbEmergency);
    pnlFlags.add(cbBroadcast);
    pnlFlags.add(cbMulticast);
    pnlFlags.add(cbLocked, "wrap");
    pnlFlags.add(cbArchived);
    pnlFlags.add(cbDamaged);
    pnlFlags.add(cbContinued);
    
    // One column with a minimum of 200 and a preferred width of 220 pixels and no outer gaps; fill
    // lets the single shown editor use the panel's space.
    setLayout(new MigLayout("fill", "0[200:220:]0", ""));
    add(pnlStartAt);
  }

  public RecordingAttributePanel() {
    initComponents();
  }

  /**
   * Removes every child, adds the one editor for the attribute, then calls validate so the panel
   * lays itself out again. Text fields and the combo get growx so they stretch to the column
   * width. Hidden editors are not reset. A null attribute throws NullPointerException at the
   * switch, after the field has already been assigned and the panel cleared.
   */
  public void setAttribute(RecordingAttribute attribute) {
    this.attribute = attribute;
    removeAll();
    switch (attribute) {
    case START_AT:
      add(pnlStartAt);
      break;
    case DURATION:
      add(pnlDuration);
      break;
    case FROM_NUMBER:
      add(txtFromNumber, "growx");
      break;
    case TO_NUMBER:
      add(txtToNumber, "growx");
      break;
    case FROM_EXTENSION:
      add(txtFromExtension, "growx");
      break;
    case TO_EXTENSION:
      add(txtToExtension, "growx");
      break;
    case DIRECTION:
      add(cboDirection, "growx");
      break;
    case AGENT:
      add(txtAgent, "growx");
      break;
    case CHANNEL:
      add(txtChannelNo, "growx");
      break;
    case DTMF:
      add(txtDtmf, "growx");
      break;
    case NOTES:
      add(txtNotes, "growx");
      break;
    case FLAGS:
      add(pnlFlags, "growx");
      break;
    }
    validate();
  }

  public RecordingAttribute getAttribute() {
    return this.attribute;
  }

  public long getStartAt() {
    return pnlStartAt.getTime();
  }

  public void setStartAt(long time) {
    pnlStartAt.setTime(time);
  }

  public long getDuration() {
    return pnlDuration.getTime();
  }

  public void setDuration(long time) {
    pnlDuration.setTime(time);
  }

  public String getFromNumber() {
    return txtFromNumber.getText().trim();
  }

  public void setFromNumber(String number) {
    txtFromNumber.setText(number);
  }

  public String getToNumber() {
    return txtToNumber.getText().trim();
  }

  public void setToNumber(String number) {
    txtToNumber.setText(number);
  }

  public String getFromExtension() {
    return txtFromExtension.getText().trim();
  }

  public void setFromExtension(String number) {
    txtFromExtension.setText(number);
  }

  public String getToExtension() {
    return txtToExtension.getText().trim();
  }

  public void setToExtension(String number) {
    txtToExtension.setText(number);
  }

  /**
   * Returns the index in the order built in initComponents, or -1 when nothing is selected.
   */
  public int getDirection() {
    return cboDirection.getSelectedIndex();
  }

  /**
   * The value goes straight to the combo, which throws IllegalArgumentException for an index below
   * -1 or past the last of its four entries.
   */
  public void setDirection(int direction) {
    cboDirection.setSelectedIndex(direction);
  }

  public String getAgent() {
    return txtAgent.getText().trim();
  }

  public void setAgent(String agent) {
    txtAgent.setText(agent);
  }

  /**
   * Parses the trimmed text, and anything that is not an integer yields -1. For example, " 12 "
   * gives 12 and an empty field gives -1.
   */
  public int getChannel() {
    String text = txtChannelNo.getText().trim();
    int channel = -1;
    try {
      channel = Integer.parseInt(text);
    }
    catch (NumberFormatException e) {
    }
    return channel;
  }

  public void setChannel(int channel) {
    txtChannelNo.setText("" + channel);
  }

  public String getDtmf() {
    return txtDtmf.getText().trim();
  }

  public void setDtmf(String dtmf) {
    txtDtmf.setText(dtmf);
  }

  /**
   * Unlike the other text getters, this returns the notes untrimmed.
   */
  public String getNotes() {
    return txtNotes.getText();
  }

  public void setNotes(String notes) {
    txtNotes.setText(notes);
  }

  /**
   * Builds a new set from the eight check boxes on each call, so later clicks do not change a set
   * that was already returned.
   */
  public RecordingFlagsSet getFlags() {
    RecordingFlagsSet flagsSet = new RecordingFlagsSet();
    flagsSet.setTagged(cbTagged.isSelected());
    flagsSet.setEmergency(cbEmergency.isSelected());
    flagsSet.setBroadcast(cbBroadcast.isSelected());
    flagsSet.setMulticast(cbMulticast.isSelected());
    flagsSet.setLocked(cbLocked.isSelected());
    flagsSet.setArchived(cbArchived.isSelected());
    flagsSet.setDamaged(cbDamaged.isSelected());
    flagsSet.setContinued(cbContinued.isSelected());
    return flagsSet;
  }

  /**
   * Reads the bits at RecordingFlagsSet's index constants; a bit past the BitSet's length reads as
   * false, so an empty BitSet clears all eight boxes.
   */
  public void setFlags(BitSet flags) {
    cbTagged.setSelected(flags.get(RecordingFlagsSet.TAGGED));
    cbEmergency.setSelected(flags.get(RecordingFlagsSet.EMERGENCY));
    cbBroadcast.setSelected(flags.get(RecordingFlagsSet.BROADCAST));
    cbMulticast.setSelected(flags.get(RecordingFlagsSet.MULTICAST));
    cbLocked.setSelected(flags.get(RecordingFlagsSet.LOCKED));
    cbArchived.setSelected(flags.get(RecordingFlagsSet.ARCHIVED));
    cbDamaged.setSelected(flags.get(RecordingFlagsSet.DAMAGED));
    cbContinued.setSelected(flags.get(RecordingFlagsSet.CONTINUED));
  }

  public boolean isArchived() {
    return cbArchived.isSelected();
  }

  public boolean isTagged() {
    return cbTagged.isSelected();
  }

  public boolean isDamaged() {
    return cbDamaged.isSelected();
  }

  /**
   * Passes the flag to every editor, not only the one on display, so an editor that setAttribute
   * shows later already has the right enabled state.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    pnlStartAt.setEnabled(enabled);
    pnlDuration.setEnabled(enabled);
    txtFromNumber.setEnabled(enabled);
    txtToNumber.setEnabled(enabled);
    txtFromExtension.setEnabled(enabled);
    txtToExtension.setEnabled(enabled);
    cboDirection.setEnabled(enabled);
    txtAgent.setEnabled(enabled);
    txtChannelNo.setEnabled(enabled);
    txtDtmf.setEnabled(enabled);
    txtNotes.setEnabled(enabled);
    cbTagged.setEnabled(enabled);
    cbEmergency.setEnabled(enabled);
    cbBroadcast.setEnabled(enabled);
    cbMulticast.setEnabled(enabled);
    cbLocked.setEnabled(enabled);
    cbArchived.setEnabled(enabled);
    cbDamaged.setEnabled(enabled);
    cbContinued.setEnabled(enabled);
  }
}
