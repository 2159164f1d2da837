package com.dorlatro.client.context.event.player;

import com.dorlatro.client.app.framework.ContextController;
import com.dorlatro.client.app.framework.ContextView;
import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.gui.DisplayUtility;
import com.dorlatro.client.gui.DynamicTableColumnDialog;
import com.dorlatro.client.gui.DynamicTableColumnModel;
import com.dorlatro.client.gui.RecordingDTOTableModel;
import com.dorlatro.client.gui.TableColumnAdjuster;
import com.dorlatro.client.media.gui.EventTimeLinePanel;
import com.dorlatro.client.media.gui.TimeLineTimeDTO;
import com.dorlatro.client.media.gui.TimeLineTimeTableModel;
import com.dorlatro.client.media.medpro.AudioEvent;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

/**
 * View for the audio player portion of
 * the graphical user interface.
 * 
 * @see EventPlayerContextModel
 * @see EventPlayerContextController
 */
public class EventPlayerContextView extends JSplitPane
        implements ContextView, PropertyChangeListener, ListSelectionListener {
    /**
     * The serial version identifier is fixed so a serialized split pane from this class stays
     * compatible while fields change.
     */
    private static final long serialVersionUID = -936745201327430883L;

    /** Our actual controller driving this view. */
    private EventPlayerContextController controller;

    /** Our actual model driving this view. */
    private EventPlayerContextModel model = new EventPlayerContextModel();

    /** Table containing RecordingDTOs associated with event */
    private JTable tblRecordings;

    /** Table model for tblRecordings */
    private RecordingDTOTableModel mdlRecordingsTable;

    /** Column model for tblRecordings */
    private DynamicTableColumnModel mdlRecordingsTableColumns;

    /** Display the name of the current Event Directory */
    private JTextField txtEventDirName;

    /** Button for opening event */
    private JButton btnOpenEvent;

    /** Button for saving Event As */
    private JButton btnSaveEventAs;

    /** Button for emailing Event As */
    private JButton btnEmailEventAs;

    /** Button for checking Event for errors */
    private JButton btnCheckEvent;

    /** Button for adding segments to the current event */
    private JButton btnAddSegments;

    /** Button for removing segments from the current event */
    private JButton btnRemoveSegments;

    /** Button for showing columns of tblRecordings */
    private JButton btnShowColumns;

    /** Time line panel */
    private EventTimeLinePanel pnlTimeLine;

    /** Table specifying (multiple) cursor times */
    private JTable tblTimeLineTimes;

    /** Model for tblTimeLineTimes */
    private TimeLineTimeTableModel mdlTimeLineTimes;

    /** Button for playing audio */
    private JButton btnPlay;

    /** Button for repeating audio */
    private JButton btnRepeat;

    /** Toggle button to pause audio playing */
    private JToggleButton btnPause;

    /** Button for stopping audio play (and unpausing) */
    private JButton btnStop;

    /** Button to reset back to full time line */
    private JButton btnReset;

    /** Real time duration of currently playing audio */
    private JLabel lblPlayDuration;

    /** Real time of currently playing audio */
    private JLabel lblPlayTime;

    /**
     * Action to show hidden columns for
     * table of file metadata.
     */
    private class ShowColumnsAction extends AbstractAction {
        private static final long serialVersionUID = -967195833611802900L;

        /**
         * Create action to show hidden columns for
         * table of file metadata.
         */
        public ShowColumnsAction() {
            super(null, ResourcesUtility.getColumnsIcon(ImageSize.X16));
        }

        /**
         * Create and display dialog for showing/hiding
         * columns in table of file metadata.
         * @param e Action event
         */
        public void actionPerformed(ActionEvent e) {
            // The dialog is parented to the enclosing frame; if the view is not inside a JFrame
            // the cast yields null and the dialog has no owner.
            JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, EventPlayerContextView.this);
            DynamicTableColumnDialog dlg = new DynamicTableColumnDialog(frame, mdlRecordingsTableColumns);
            dlg.setVisible(true);
        }
    }

    /**
     * Action to reset time line to full time span for event.
     */
    private class ResetTimeLineAction extends AbstractAction {
        private static final long serialVersionUID = 2898511260120429810L;

        /**
         * Create action to reset time line to full time span for event.
         */
        public ResetTimeLineAction() {
            super(null, ResourcesUtility.getMediaResetIcon(ImageSize.X16));
        }

        /**
         * Reset time line to full time span for event.
         * @param e Action event
         */
        public void actionPerformed(ActionEvent e) {
            // Only the decorations are reset; the model positions follow through property change
            // events fired by the time line panel, if any.
            pnlTimeLine.resetDecorations();
        }
    }

    /**
     * Create upper panel to be displayed in
     * this view.
     * 
     * @return The upper panel
     */
    private JPanel getTopPanel() {
        // Create table model for recordings
        mdlRecordingsTable = new RecordingDTOTableModel();

        // Create column model for recordings
        mdlRecordingsTableColumns = new DynamicTableColumnModel();

        // Create table for recordings
        tblRecordings = new JTable();
        // The dynamic column model must be installed before the data model so the columns
        // auto-created from the model land in it and can be hidden or shown later.
        tblRecordings.setColumnModel(mdlRecordingsTableColumns);
        tblRecordings.setAutoCreateColumnsFromModel(true);
        tblRecordings.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tblRecordings.setRowSelectionAllowed(true);
        tblRecordings.setColumnSelectionAllowed(false);
        tblRecordings.setFillsViewportHeight(true);
        tblRecordings.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // Setting the model last makes the table create one column per model column inside the
        // dynamic column model, which the loop below relies on.
        tblRecordings.setModel(mdlRecordingsTable);
        // Each column gets its preferred width and initial visibility from the table model,
        // indexed by model column, so hidden columns keep their settings.
        for (int idx = 0; idx < mdlRecordingsTable.getColumnCount(); idx++) {
            TableColumn tc = mdlRecordingsTableColumns.getColumnByModelIndex(idx);
            tc.setPreferredWidth(mdlRecordingsTable.getColumnWidth(idx));
            mdlRecordingsTableColumns.setColumnVisible(tc, mdlRecordingsTable.isColumnVisible(idx));
        }
        JScrollPane spTable = new JScrollPane(tblRecordings);
        spTable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        spTable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Create panel to contain recordings table
        JPanel pnlTable = new JPanel(new MigLayout("", "[fill, grow 100]", "[fill, grow 100]"));
        pnlTable.add(spTable);

        // Create buttons for recording control panel
        btnSaveEventAs = new JButton(EventPlayerActionFactory.getInstance().getSaveEventAsAction());
        btnEmailEventAs = new JButton(EventPlayerActionFactory.getInstance().getEmailEventAsAction());
        btnCheckEvent = new JButton(EventPlayerActionFactory.getInstance().getCheckEventAction());
        // The directory name is display only; it is set from the model and never typed or tabbed
        // into.
        txtEventDirName = new JTextField();
        txtEventDirName.setEditable(false);
        txtEventDirName.setFocusable(false);
        btnOpenEvent = new JButton(EventPlayerActionFactory.getInstance().getOpenEventAction());
        btnAddSegments = new JButton(EventPlayerActionFactory.getInstance().getAddSegmentsAction());
        btnRemoveSegments = new JButton(EventPlayerActionFactory.getInstance().getRemoveSegmentsAction());

        // Create recording control panel (above the table)
        JPanel pnlRecordControls = new JPanel(new MigLayout("", "0[][][][][][fill, grow 100][][][][]0", "[]0"));
        pnlRecordControls.add(btnSaveEventAs);
        pnlRecordControls.add(btnEmailEventAs);
        pnlRecordControls.add(new JSeparator(SwingConstants.VERTICAL), "growy");
        pnlRecordControls.add(btnCheckEvent);
        pnlRecordControls.add(new JSeparator(SwingConstants.VERTICAL), "growy");
        pnlRecordControls.add(txtEventDirName);
        pnlRecordControls.add(btnOpenEvent);
        pnlRecordControls.add(new JSeparator(SwingConstants.VERTICAL), "growy");
        pnlRecordControls.add(btnAddSegments);
        pnlRecordControls.add(btnRemoveSegments);

        // Create buttons and panel for table controls
        btnShowColumns = new JButton(new ShowColumnsAction());
        JPanel pnlTableControls = new JPanel(new MigLayout("", "push[]", "[]0"));
        pnlTableControls.add(btnShowColumns);

        // Create top panel to be displayed
        JPanel pnl = new JPanel(new MigLayout("", "[fill, grow 70][fill, grow 30]", "[grow 0][][fill, grow 100]"));
        pnl.add(pnlRecordControls);
        pnl.add(pnlTableControls, "wrap");
        pnl.add(new JSeparator(), "span 2, growx, wrap 0");
        pnl.add(pnlTable, "span 2");

        return pnl;
    }

    /**
     * Create lower panel to be displayed in
     * this view.
     * 
     * @return The lower panel
     */
    private JPanel getBottomPanel() {
        // Create time line panel
        pnlTimeLine = new EventTimeLinePanel();

        // Create audio play buttons
        btnPlay = new JButton(EventPlayerActionFactory.getInstance().getPlayAction());
        btnRepeat = new JButton(EventPlayerActionFactory.getInstance().getRepeatAction());
        btnPause = new JToggleButton(EventPlayerActionFactory.getInstance().getPauseAction());
        btnStop = new JButton(EventPlayerActionFactory.getInstance().getStopAction());
        btnReset = new JButton(new ResetTimeLineAction());
        lblPlayDuration = new JLabel(DisplayUtility.getDisplayDurationMs(0L));
        Font f = lblPlayDuration.getFont();
        // Doubling the font size makes the elapsed duration the prominent readout in the control
        // block.
        lblPlayDuration.setFont(new Font(f.getName(), f.getStyle(), f.getSize() * 2));
        lblPlayTime = new JLabel("");

        // Create controls for audio
        JPanel pnlControls = new JPanel(new MigLayout("", "", ""));
        pnlControls.add(btnPlay);
        pnlControls.add(btnRepeat);
        // Separators span two rows so they divide the two-row grid of buttons and labels from top
        // to bottom.
        pnlControls.add(new JSeparator(SwingConstants.VERTICAL), "span 1 2, growy");
        pnlControls.add(lblPlayDuration, "growy, gapleft 10, gapright 10, center");
        pnlControls.add(new JSeparator(SwingConstants.VERTICAL), "span 1 2, growy, wrap");
        pnlControls.add(btnPause);
        pnlControls.add(btnStop);
        pnlControls.add(lblPlayTime, "growy, gapleft 10, gapright 10, center");
        pnlControls.add(btnReset);

        // Create table showing (multiple) cursor times
        mdlTimeLineTimes = new TimeLineTimeTableModel();

        tblTimeLineTimes = new JTable();
        tblTimeLineTimes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblTimeLineTimes.setRowSelectionAllowed(true);
        tblTimeLineTimes.setColumnSelectionAllowed(false);
        tblTimeLineTimes.setFillsViewportHeight(true);
        tblTimeLineTimes.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        tblTimeLineTimes.setModel(mdlTimeLineTimes);
        JScrollPane spTable = new JScrollPane(tblTimeLineTimes);
        spTable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        spTable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // A small preferred height keeps the times table to about two rows, the event and the
        // selection entries.
        spTable.setPreferredSize(new Dimension(500, 60));

        // Create lower panel to be displayed
        JPanel pnl = new JPanel(new MigLayout("", "[fill, grow 10][grow 0][fill, grow 90]", "[fill, grow 100][grow 0]"));
        pnl.add(pnlTimeLine.getDecorated(), "span, wrap");
        pnl.add(spTable, "growy");
        pnl.add(new JSeparator(SwingConstants.VERTICAL), "growy");
        pnl.add(pnlControls, "grow 0");

        return pnl;
    }

    /**
     * Enable/disable controls based on if there is
     * currently an eventDir, whether the event has
     * segments and the current player state.
     */
    private void enableControls() {
        // Test conditions
        boolean hasEventDir = (model.getEventDirName() != null) && ("".compareTo(model.getEventDirName()) != 0);
        boolean hasEvents = (model.getSegmentMetadata() != null) && (model.getSegmentMetadata().size() > 0);

        // Record controls
        EventPlayerActionFactory.getInstance().getSaveEventAsAction().setEnabled(hasEventDir && hasEvents);
        EventPlayerActionFactory.getInstance().getEmailEventAsAction().setEnabled(hasEventDir && hasEvents);
        EventPlayerActionFactory.getInstance().getCheckEventAction().setEnabled(hasEventDir && hasEvents);
        EventPlayerActionFactory.getInstance().getAddSegmentsAction().setEnabled(hasEventDir);
        EventPlayerActionFactory.getInstance().getRemoveSegmentsAction().setEnabled(hasEventDir && hasEvents);

        // Play controls
        EventPlayerContextModel.PlayerState playerState = model.getPlayerState();
        // Each state sets every play control, so the enabled set depends only on the current state
        // and not on prior calls.
        switch (playerState) {
            case IDLE:
                EventPlayerActionFactory.getInstance().getPlayAction().setEnabled(hasEvents);
                EventPlayerActionFactory.getInstance().getRepeatAction().setEnabled(hasEvents);
                EventPlayerActionFactory.getInstance().getPauseAction().setEnabled(false);
                EventPlayerActionFactory.getInstance().getStopAction().setEnabled(false);
                btnReset.setEnabled(hasEvents);
                // The pause toggle is forced to match the model state, so it is never left
                // selected after stopping or resuming.
                btnPause.setSelected(false);
                break;
            case PLAYING:
                EventPlayerActionFactory.getInstance().getPlayAction().setEnabled(false);
                EventPlayerActionFactory.getInstance().getRepeatAction().setEnabled(false);
                EventPlayerActionFactory.getInstance().getPauseAction().setEnabled(true);
                EventPlayerActionFactory.getInstance().getStopAction().setEnabled(true);
                btnReset.setEnabled(false);
                btnPause.setSelected(false);
                break;
            // While paused, play and repeat remain enabled and stop remains available; reset stays
            // disabled until playback returns to idle.
            case PAUSED:
                EventPlayerActionFactory.getInstance().getPlayAction().setEnabled(true);
                EventPlayerActionFactory.getInstance().getRepeatAction().setEnabled(true);
                EventPlayerActionFactory.getInstance().getPauseAction().setEnabled(true);
                EventPlayerActionFactory.getInstance().getStopAction().setEnabled(true);
                btnReset.setEnabled(false);
                btnPause.setSelected(true);
                break;
        }
    }

    /**
     * Initialize display components.
     */
    private void initComponents() {
        // Configure top and bottom panes
        JPanel pnlTop = getTopPanel();
        // Zero minimum sizes let the divider collapse either pane entirely with the one-touch
        // arrows.
        pnlTop.setMinimumSize(new Dimension(0, 0));
        pnlTop.setPreferredSize(new Dimension(950, 300));
        setTopComponent(pnlTop);
        JPanel pnlBottom = getBottomPanel();
        pnlBottom.setMinimumSize(new Dimension(0, 0));
        pnlBottom.setPreferredSize(new Dimension(950, 300));
        setBottomComponent(pnlBottom);
        // Three tenths of extra height goes to the table pane and the rest to the time line pane
        // when the split pane grows.
        setResizeWeight(0.3);
        setOneTouchExpandable(true);

        // Make sure the controls are enabled/disabled when needed
        enableControls();
    }

    /**
     * Create our view.
     * @param appProperties Current application properties
     */
    public EventPlayerContextView(ApplicationProperties appProperties) {
        super(JSplitPane.VERTICAL_SPLIT);

        // Create our controller
        controller = new EventPlayerContextController(this, model, appProperties);

        // Initialize the action factory
        EventPlayerActionFactory.getInstance().setController(controller);

        // Initialize display components
        initComponents();

        // Initialize portion of Drag and Drop support from this side
        tblRecordings.setTransferHandler(controller);
        tblRecordings.setDragEnabled(true);
        pnlTimeLine.setTransferHandler(controller);

        // Add ourselves as the listeners to our components.
        tblRecordings.getSelectionModel().addListSelectionListener(this);

        // Add ourselves as the listeners to our model.
        model.addPropertyChangeListener(this);
        // Events from the time line panel are told apart from model events by source in
        // propertyChange.
        pnlTimeLine.addPropertyChangeListener(this);
    }

    /**
     * Get our actual controller driving this view.
     */
    public ContextController getController() {
        return controller;
    }

    /**
     * Get this view.
     */
    public JComponent getView() {
        return this;
    }

    /**
     * Put focus in the most likely place for data entry.
     */
    public void setInitialFocus() {
        // Put focus on open event button
        btnOpenEvent.requestFocusInWindow();
    }

    /**
     * Get a list of selected segment (row) numbers.
     * 
     * @return List of selected segment numbers (empty if none selected)
     */
    public int[] getSelectedSegmentRows() {
        // Get list of rows currently selected (the view of table is sorted, model is not)
        int[] viewRows = tblRecordings.getSelectedRows();
        if (viewRows.length == 0) {
            return viewRows;
        }

        // Create array of model indexes, note these may be different that the view indexes
        // because the table data may be sorted in a different order from the model order
        int[] modelRows = new int[viewRows.length];
        for (int idx = 0; idx < viewRows.length; idx++) {
            modelRows[idx] = tblRecordings.convertRowIndexToModel(viewRows[idx]);
        }
        return modelRows;
    }

    /**
     * Get a list of selected RecordingDTOs.
     * 
     * @return List of selected RecordingDTOs or null if none selected
     */
    public List<RecordingDTO> getSelectedSegments() {
        // Get list of model rows currently selected
        int[] rows = getSelectedSegmentRows();
        // Null rather than an empty list is returned when nothing is selected.
        if (rows.length == 0) {
            return null;
        }

        // Create list of selcted segments
        List<RecordingDTO> dtoList = new ArrayList<RecordingDTO>(rows.length);
        for (int idx = 0; idx < rows.length; idx++) {
            RecordingDTO dto = mdlRecordingsTable.getEntry(rows[idx]);
            dtoList.add(dto);
        }
        return dtoList;
    }

    /**
     * Called when any property changes.
     * @param event The observed property change event
     */
    public void propertyChange(PropertyChangeEvent event) {
        // Handle events based on whether they originated with our model
        // or with another source (the time line panel)
        boolean updateTimeLineTimes = false;
        // Any source other than the model is treated as the time line panel; its changes are
        // pushed into the model, whose own events then update this view.
        if (event.getSource() != model) {
            // Properties from TimeLine panel
            if ("startPlayPosition".compareTo(event.getPropertyName()) == 0) {
                // Time line has changed start display time
                // Note: Model will set the view display based on new model value
                // (via chain reaction)
                Long playPosition = (Long) event.getNewValue();
                // The model change fires its own event, which updates the labels and times table
                // through the model branch below.
                model.setStartPlayPosition(playPosition);
            }
            else if ("endPlayPosition".compareTo(event.getPropertyName()) == 0) {
                // Time line has changed end display time
                // Note: Model will set the view display based on new model value
                // (via chain reaction)
                Long playPosition = (Long) event.getNewValue();
                model.setEndPlayPosition(playPosition);
            }
            else if ("playPosition".compareTo(event.getPropertyName()) == 0) {
                // Time line has changed cursor time
                // Note: Model will set the view display based on new model value
                // (via chain reaction)
                Long playPosition = (Long) event.getNewValue();
                model.setPlayPosition(playPosition);
            }
        }
        else if ("eventDirName".compareTo(event.getPropertyName()) == 0) {
            String eventDirName = (String) event.getNewValue();
            if (eventDirName == null) {
                txtEventDirName.setText("");
            }
            else {
                txtEventDirName.setText(eventDirName);
            }
            enableControls();
        }
        else if ("segmentMetadata".compareTo(event.getPropertyName()) == 0) {
            @SuppressWarnings("unchecked")
            List<RecordingDTO> segmentMetadata = (List<RecordingDTO>) event.getNewValue();
            mdlRecordingsTable.setDtoList(segmentMetadata);
            enableControls();
        }
        else if ("audioEvent".compareTo(event.getPropertyName()) == 0) {
            AudioEvent audioEvent = (AudioEvent) event.getNewValue();
            pnlTimeLine.setAudioEvent(audioEvent);
            // A new audio event resets the elapsed display to zero and shows the event start as
            // the wall clock time.
            lblPlayDuration.setText(DisplayUtility.getDisplayDurationMs(0L));
            lblPlayTime.setText(
                    (audioEvent == null ? "" : DisplayUtility.getDisplayDateTimeMs(audioEvent.getEventStartTime())));
            updateTimeLineTimes = true;
        }
        else if ("playerState".compareTo(event.getPropertyName()) == 0) {
            EventPlayerContextModel.PlayerState playerState = (EventPlayerContextModel.PlayerState) event.getNewValue();
            // "Lock decorations" (do not allow changes), not during idle (stop) state
            pnlTimeLine.lockDecorations(playerState != EventPlayerContextModel.PlayerState.IDLE);
            enableControls();
        }
        else if ("playPosition".compareTo(event.getPropertyName()) == 0) {
            // Update time line strip position
            Long playPosition = (Long) event.getNewValue();
            pnlTimeLine.setPlayPosition(playPosition);
            // Update panel labels
            lblPlayDuration.setText(DisplayUtility.getDisplayDurationMs(playPosition));
            // If there is no currently active audio event then the real clock time display means nothing
            if (model.getAudioEvent() == null) {
                lblPlayTime.setText("");
            }
            else {
                lblPlayTime.setText(
                        DisplayUtility.getDisplayDateTimeMs(model.getAudioEvent().getEventStartTime() + playPosition));
            }
        }
        else if ("startPlayPosition".compareTo(event.getPropertyName()) == 0) {
            // Update panel labels
            Long playPosition = (Long) event.getNewValue();
            lblPlayDuration.setText(DisplayUtility.getDisplayDurationMs(playPosition));
            // If there is no currently active audio event then the real clock time display means nothing
            if (model.getAudioEvent() == null) {
                lblPlayTime.setText("");
            }
            else {
                lblPlayTime.setText(
                        DisplayUtility.getDisplayDateTimeMs(model.getAudioEvent().getEventStartTime() + playPosition));
            }
            updateTimeLineTimes = true;
        }
        else if ("endPlayPosition".compareTo(event.getPropertyName()) == 0) {
            // Only the times table needs refreshing for a new end position; the labels track start
            // and current positions.
            updateTimeLineTimes = true;
        }

        // If at least a part of the time line has changed
        if (updateTimeLineTimes) {
            // Update contents of time line times table
            List<TimeLineTimeDTO> dtoList = new ArrayList<TimeLineTimeDTO>();
            // Without an audio event the table is cleared by setting an empty list.
            AudioEvent audioEvent = model.getAudioEvent();
            if (audioEvent != null) {
                // Event DTO
                TimeLineTimeDTO dto = new TimeLineTimeDTO(LanguageBundle.getInstance().getText("form.value.event"),
                        audioEvent.getEventStartTime(), audioEvent.getEventDuration());
                dtoList.add(dto);
                // Selection DTO
                dto = new TimeLineTimeDTO(LanguageBundle.getInstance().getText("form.value.selection"),
                        audioEvent.getEventStartTime() + model.getStartPlayPosition(),
                        model.getEndPlayPosition() - model.getStartPlayPosition());
                dtoList.add(dto);
            }
            mdlTimeLineTimes.setDtoList(dtoList);
            // Make sure columns are large enough to hold their data
            TableColumnAdjuster tca = new TableColumnAdjuster(tblTimeLineTimes);
            tca.adjustColumns();
        }
    }

    /**
     * Called when any the file list table selection changed.
     * @param event The observed list selection event
     */
    public void valueChanged(ListSelectionEvent event) {
        // Only the final selection is handled, so dragging a selection triggers one highlight
        // pass.
        if (event.getValueIsAdjusting()) {
            // Not interested in the intermediate steps
            return;
        }

        // If there is no current audio, no strips to highlight
        AudioEvent audioEvent = model.getAudioEvent();
        if (audioEvent == null) {
            return;
        }

        // Highlight all selected strips
        boolean[] selectedFlags = new boolean[audioEvent.getEventSegments().length];
        Arrays.fill(selectedFlags, false);
        int[] rows = getSelectedSegmentRows();
        for (int r : rows) {
            selectedFlags[r] = true;
        }
        // Unselected strips are passed as false so earlier highlights are cleared.
        pnlTimeLine.highlightStrips(selectedFlags);
    }

}
