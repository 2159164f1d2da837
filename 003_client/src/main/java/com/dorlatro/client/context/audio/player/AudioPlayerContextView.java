/*
 * Builds the Swing panel of the audio player and keeps it in step with an AudioPlayerContextModel.
 * The constructor creates the controller over the same model and registers it with the shared
 * AudioPlayerActionFactory. It then lays out the widgets, installs the controller as transfer
 * handler, and listens to both the model and the time line panel. Position changes from the time
 * line panel are written into the model, while events from the model update labels, tables, the
 * waveform and the enabled states. Enabled states depend only on the file name and the player
 * state, and enableControls recomputes them.
 */
package com.dorlatro.client.context.audio.player;

import com.dorlatro.client.app.framework.ContextController;
import com.dorlatro.client.app.framework.ContextView;
import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.gui.DisplayUtility;
import com.dorlatro.client.gui.DynamicTableColumnDialog;
import com.dorlatro.client.gui.DynamicTableColumnModel;
import com.dorlatro.client.gui.RecordingDTOTableModel;
import com.dorlatro.client.gui.TableColumnAdjuster;
import com.dorlatro.client.media.gui.AudioFileTimeLinePanel;
import com.dorlatro.client.media.gui.AudioFileWaveForm;
import com.dorlatro.client.media.gui.TimeLineTimeDTO;
import com.dorlatro.client.media.gui.TimeLineTimeTableModel;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.file.TrcFileUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

public class AudioPlayerContextView extends
        JPanel implements
            ContextView,
            PropertyChangeListener {
    private static final long serialVersionUID = 3533537678515070886L;
    /**
     * Preferred viewport width in pixels for both tables; each table's viewport height is derived
     * from its row height.
     */
    private final static int WIDTH = 900;

    /**
     * Created in the constructor with this view and the model, then registered with the action
     * factory and used as the transfer handler.
     */
    private AudioPlayerContextController controller;
    /**
     * The one model shared with the controller; it is created at field initialisation, so it
     * exists before the constructor hands it to the controller.
     */
    private AudioPlayerContextModel model = new AudioPlayerContextModel();

    private JTextField txtFileName;
    private JButton btnOpenRecording;
    private JButton btnSaveRecordingAs;
    private JButton btnEmailRecordingAs;
    private JButton btnCheckRecording;

    private JButton btnShowColumns;

    private JTable tblRecordings;

    private RecordingDTOTableModel mdlRecordingsTable;
    /**
     * Installed on tblRecordings before its table model is set, so the columns the JTable creates
     * land here, where the show-columns dialog can change their visibility.
     */
    private DynamicTableColumnModel mdlRecordingsTableColumns;

    private AudioFileTimeLinePanel pnlTimeLine;

    private JButton btnPlay;
    private JButton btnRepeat;
    /**
     * Its selected state is not left to user clicks; enableControls sets it from the player state,
     * so it reads as pressed only in PAUSED.
     */
    private JToggleButton btnPause;
    private JButton btnStop;
    private JButton btnReset;

    /**
     * Shows the current play position as an elapsed duration, in a font twice the default size.
     */
    private JLabel lblPlayDuration;
    /**
     * Shows recording start time plus play position as a date-time, or stays empty when the model
     * has no metadata.
     */
    private JLabel lblPlayTime;

    private JLabel lblFileSize;
    private JLabel lblFileFormat;
    private JLabel lblMediaDuration;
    private JLabel lblMediaFormat;

    private JTable tblTimeLineTimes;
    /**
     * Filled in propertyChange with a recording row and a selection row, rebuilt each time.
     */
    private TimeLineTimeTableModel mdlTimeLineTimes;

    /**
     * Displays a dialog for selecting which columns to display.
     */
    private class ShowColumnsAction extends AbstractAction {
        private static final long serialVersionUID = -967195833611802900L;

        /**
         * A null name gives an icon-only button.
         */
        public ShowColumnsAction() {
            super(null, ResourcesUtility.getColumnsIcon(ImageSize.X16));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(
                    JFrame.class,
                    AudioPlayerContextView.this);
            // The dialog gets the same column model that is installed on tblRecordings.
            DynamicTableColumnDialog dlg = new DynamicTableColumnDialog(
                    frame,
                    mdlRecordingsTableColumns);

            dlg.setVisible(true);

            return;
        }
    }

    /**
     * Clears the decorations on the time line; its button is enabled only while the player is IDLE
     * and a file is loaded.
     */
    private class ResetTimeLineAction extends AbstractAction {
        private static final long serialVersionUID = 8149820065339789215L;

        public ResetTimeLineAction() {
            super(null, ResourcesUtility.getMediaResetIcon(ImageSize.X16));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            pnlTimeLine.resetDecorations();

            return;
        }
    }

    /**
     * Sets the enabled state of the shared factory actions and the reset button from the model's
     * file name and player state. It runs at the end of initComponents and again when the model
     * reports a new file name, new metadata or a new player state. Because buttons built on the
     * same Action follow its enabled property, these calls drive both the buttons here and any
     * other component using those actions.
     */
    private void enableControls() {
        //
        // Think about moving this responsibility to controller and actions.
        //

        boolean hasFileName = (model.getFileName() != null) && (!""
                .equals(model.getFileName()));
        // The short-circuit means isV3TrcFile is only called with a non-empty name, and the check
        // action is enabled only for such files.
        boolean isTrcFile = hasFileName
                && (TrcFileUtility.isV3TrcFile(model.getFileName()));

        // Save and email depend only on having a file, though EmailRecordingAsAction may still
        // force itself disabled.
        AudioPlayerActionFactory.getInstance().getSaveRecordingAsAction()
                .setEnabled(hasFileName);
        AudioPlayerActionFactory.getInstance().getEmailRecordingAsAction()
                .setEnabled(hasFileName);
        AudioPlayerActionFactory.getInstance().getCheckRecordingAction()
                .setEnabled(isTrcFile);

        AudioPlayerContextModel.PlayerState state = model.getPlayerState();

        // In IDLE, play and repeat need a file and pause and stop are off. In PLAYING it is the
        // reverse. In PAUSED all four are on, so playback can be resumed, repeated or stopped.
        switch (state) {
            case IDLE:
                AudioPlayerActionFactory.getInstance().getPlayAction()
                        .setEnabled(hasFileName);
                AudioPlayerActionFactory.getInstance().getRepeatAction()
                        .setEnabled(hasFileName);
                AudioPlayerActionFactory.getInstance().getPauseAction()
                        .setEnabled(false);
                AudioPlayerActionFactory.getInstance().getStopAction()
                        .setEnabled(false);

                // Reset is allowed only in IDLE, which matches the propertyChange handler locking
                // the time line decorations in every other state.
                btnReset.setEnabled(hasFileName);
                btnPause.setSelected(false);

                break;

            case PLAYING:
                AudioPlayerActionFactory.getInstance().getPlayAction()
                        .setEnabled(false);
                AudioPlayerActionFactory.getInstance().getRepeatAction()
                        .setEnabled(false);
                AudioPlayerActionFactory.getInstance().getPauseAction()
                        .setEnabled(true);
                AudioPlayerActionFactory.getInstance().getStopAction()
                        .setEnabled(true);

                btnReset.setEnabled(false);
                btnPause.setSelected(false);

                break;

            case PAUSED:
                AudioPlayerActionFactory.getInstance().getPlayAction()
                        .setEnabled(true);
                AudioPlayerActionFactory.getInstance().getRepeatAction()
                        .setEnabled(true);
                AudioPlayerActionFactory.getInstance().getPauseAction()
                        .setEnabled(true);
                AudioPlayerActionFactory.getInstance().getStopAction()
                        .setEnabled(true);

                btnReset.setEnabled(false);
                btnPause.setSelected(true);
                break;
        }
    }

    /**
     * Builds every widget and nests them in MigLayout panels: a file control row, the one-row
     * recordings table, the decorated time line, the times table beside the player controls, and a
     * file data row. It ends with enableControls so the initial states match the model before any
     * event arrives.
     */
    private void initComponents() {
        // Controls
        btnShowColumns = new JButton(new ShowColumnsAction());

        // The push gap before the single column moves the show-columns button to the right edge.
        JPanel pnlTableControls = new JPanel(new MigLayout(
                "",
                "push[]0",
                "[]0"));

        pnlTableControls.add(btnShowColumns);

        // Read-only and kept out of focus traversal; its text changes only through fileName events
        // from the model.
        txtFileName = new JTextField();
        txtFileName.setEditable(false);
        txtFileName.setFocusable(false);

        btnOpenRecording = new JButton(
                AudioPlayerActionFactory.getInstance().getOpenRecordingAction());
        btnSaveRecordingAs = new JButton(
                AudioPlayerActionFactory.getInstance().getSaveRecordingAsAction());
        btnEmailRecordingAs = new JButton(
                AudioPlayerActionFactory.getInstance().getEmailRecordingAsAction());
        btnCheckRecording = new JButton(
                AudioPlayerActionFactory.getInstance().getCheckRecordingAction());

        //
        // Combine file controls
        //

        JPanel pnlFileControls = new JPanel(new MigLayout(
                "",
                "0[][][][][][fill, grow 100][][]",
                "[]0"));

        // The add order matches the eight column constraints, so the sixth component, txtFileName,
        // gets the fill/grow column and takes the spare width; the separators take the plain
        // columns.
        pnlFileControls.add(btnSaveRecordingAs);
        pnlFileControls.add(btnEmailRecordingAs);
        pnlFileControls.add(new JSeparator(JSeparator.VERTICAL), "growy");
        pnlFileControls.add(btnCheckRecording);
        pnlFileControls.add(new JSeparator(JSeparator.VERTICAL), "growy");
        pnlFileControls.add(txtFileName);
        pnlFileControls.add(btnOpenRecording);
        pnlFileControls.add(new JSeparator(JSeparator.VERTICAL), "growy");

        // Spare width is split 70 to 30 between the file controls and the table controls, and the
        // separator after the wrap spans both columns.
        JPanel pnlControls = new JPanel(new MigLayout(
                "",
                "0[fill, grow 70][fill, grow 30]0",
                "[][]"));

        pnlControls.add(pnlFileControls);
        pnlControls.add(pnlTableControls, "wrap");
        pnlControls.add(new JSeparator(), "span, growx");

        //
        // Recordings Table
        //

        mdlRecordingsTable = new RecordingDTOTableModel();
        mdlRecordingsTableColumns = new DynamicTableColumnModel();

        tblRecordings = new JTable();
        tblRecordings.setColumnModel(mdlRecordingsTableColumns);
        // With auto-creation on, setModel below creates a TableColumn for each table model column
        // inside mdlRecordingsTableColumns, and the loop that follows relies on those columns.
        tblRecordings.setAutoCreateColumnsFromModel(true);
        tblRecordings.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // Both row and column selection are off, so the table only displays.
        tblRecordings.setRowSelectionAllowed(false);
        tblRecordings.setColumnSelectionAllowed(false);
        // The viewport is one row high because the metadata event never puts more than one
        // recording in the table.
        tblRecordings.setPreferredScrollableViewportSize(new Dimension(
                WIDTH,
                tblRecordings.getRowHeight()));
        tblRecordings.setFillsViewportHeight(false);
        tblRecordings.setModel(mdlRecordingsTable);

        // This must run after setModel so that getColumnByModelIndex finds a column for each model
        // index; each column takes its preferred width and initial visibility from the table
        // model.
        for (int idx = 0; idx < mdlRecordingsTable.getColumnCount(); ++idx) {
            TableColumn tc = mdlRecordingsTableColumns
                    .getColumnByModelIndex(idx);

            tc.setPreferredWidth(mdlRecordingsTable.getColumnWidth(idx));

            mdlRecordingsTableColumns.setColumnVisible(
                    tc,
                    mdlRecordingsTable.isColumnVisible(idx));
        }

        JScrollPane spRecordings = new JScrollPane(tblRecordings);
        spRecordings
                .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        spRecordings
                .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The minimum height is the preferred height plus one more row height and the top and
        // bottom insets; for example a 16-pixel row and 1-pixel insets add 18 pixels.
        Dimension d = spRecordings.getPreferredSize();
        Insets i = spRecordings.getInsets();
        d.height += tblRecordings.getRowHeight() + i.top + i.bottom;
        spRecordings.setMinimumSize(d);

        //
        // Time line
        //

        pnlTimeLine = new AudioFileTimeLinePanel();

        //
        // TimeLine times
        //

        mdlTimeLineTimes = new TimeLineTimeTableModel();

        // Single-row selection, with a viewport two rows high to fit the recording and selection
        // rows.
        tblTimeLineTimes = new JTable();
        tblTimeLineTimes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblTimeLineTimes.setRowSelectionAllowed(true);
        tblTimeLineTimes.setColumnSelectionAllowed(false);
        tblTimeLineTimes.setPreferredScrollableViewportSize(new Dimension(
                WIDTH,
                2 * tblTimeLineTimes.getRowHeight()));
        tblTimeLineTimes.setFillsViewportHeight(false);
        tblTimeLineTimes.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        tblTimeLineTimes.setModel(mdlTimeLineTimes);

        JScrollPane spTimeLineTimes = new JScrollPane(tblTimeLineTimes);
        spTimeLineTimes
                .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        spTimeLineTimes
                .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // This fixed preferred size of the scroll pane replaces the size derived from the
        // viewport.
        spTimeLineTimes.setPreferredSize(new Dimension(500, 60));

        //
        // Player Controls
        //

        btnPlay = new JButton(
                AudioPlayerActionFactory.getInstance().getPlayAction());
        btnRepeat = new JButton(
                AudioPlayerActionFactory.getInstance().getRepeatAction());
        btnPause = new JToggleButton(AudioPlayerActionFactory.getInstance()
                .getPauseAction());
        btnStop = new JButton(
                AudioPlayerActionFactory.getInstance().getStopAction());
        // Reset uses a local action, not one from the factory.
        btnReset = new JButton(new ResetTimeLineAction());

        lblPlayDuration = new JLabel(DisplayUtility.getDisplayDurationMs(0l));
        Font f = lblPlayDuration.getFont();
        // Keeps the default font's name and style and doubles its size.
        lblPlayDuration.setFont(new Font(
                f.getName(),
                f.getStyle(),
                f.getSize() * 2));

        lblPlayTime = new JLabel("");

        JPanel pnlPlayerControls = new JPanel(new MigLayout("", "", ""));

        pnlPlayerControls.add(btnPlay);
        pnlPlayerControls.add(btnRepeat);
        // Both vertical separators span one column and two rows, so the second row's lblPlayTime
        // lands in the same column as lblPlayDuration.
        pnlPlayerControls.add(
                new JSeparator(JSeparator.VERTICAL),
                "span 1 2, growy");
        pnlPlayerControls.add(
                lblPlayDuration,
                "growy, gapleft 10, gapright 10, center");
        pnlPlayerControls.add(
                new JSeparator(JSeparator.VERTICAL),
                "span 1 2, growy, wrap");
        pnlPlayerControls.add(btnPause);
        pnlPlayerControls.add(btnStop);
        pnlPlayerControls.add(
                lblPlayTime,
                "growy, gapleft 10, gapright 10, center");
        pnlPlayerControls.add(btnReset);

        //
        // Combine TimeLine times and player controls
        //

        JPanel pnlTableAndCtrls = new JPanel(new MigLayout(
                "",
                "0[fill, grow 10][grow 0][fill, grow 90]0",
                "[grow 0]"));

        // The times table takes 10 and the player controls 90 shares of spare width, but "grow 0"
        // keeps the controls panel at its own size within its cell.
        pnlTableAndCtrls.add(spTimeLineTimes, "growy");
        pnlTableAndCtrls.add(new JSeparator(JSeparator.VERTICAL), "growy");
        pnlTableAndCtrls.add(pnlPlayerControls, "grow 0");

        //
        // File data display panel
        //

        lblFileSize = new JLabel(DisplayUtility.getDisplayFileSize(0l));
        // Format labels read as unknown until the model sends fileFormat and mediaFormat events.
        lblFileFormat = new JLabel(
                LanguageBundle.getInstance().getText("form.value.unknown"));
        lblMediaFormat = new JLabel(
                LanguageBundle.getInstance().getText("form.value.unknown"));
        lblMediaDuration = new JLabel(DisplayUtility.getDisplayDurationMs(0l));

        // One row of caption and value pairs divided by vertical separators; "gapright 20" spaces
        // each value from the next separator.
        JPanel pnlFileData = new JPanel(new MigLayout("", "", ""));

        pnlFileData.add(
                new JLabel(LanguageBundle.getInstance()
                        .getText("form.field.file.size")));
        pnlFileData.add(lblFileSize, "gapright 20");
        pnlFileData.add(new JSeparator(JSeparator.VERTICAL), "growy");

        pnlFileData.add(
                new JLabel(LanguageBundle.getInstance()
                        .getText("form.field.file.format")));
        pnlFileData.add(lblFileFormat, "gapright 20");
        pnlFileData.add(new JSeparator(JSeparator.VERTICAL), "growy");
        pnlFileData.add(
                new JLabel(LanguageBundle.getInstance()
                        .getText("form.field.media.format")));
        pnlFileData.add(lblMediaFormat, "gapright 20");
        pnlFileData.add(new JSeparator(JSeparator.VERTICAL), "growy");

        pnlFileData.add(
                new JLabel(LanguageBundle.getInstance()
                        .getText("form.field.duration")));
        pnlFileData.add(lblMediaDuration);

        //
        // Overall panel
        //

        setLayout(new MigLayout("", "[fill, grow 100]", "0[]0[][grow 100, fill][][]0[]0[]"));

        // The seven adds match the seven row constraints, so the third row, the time line, is the
        // only one that grows and fills vertically.
        add(pnlControls, "wrap");

        add(spRecordings, "wrap");
        // The component returned by getDecorated is added, not pnlTimeLine itself.
        add(pnlTimeLine.getDecorated(), "wrap");

        add(pnlTableAndCtrls, "wrap");

        add(new JSeparator(), "growx, wrap");
        add(pnlFileData, "wrap");

        add(new JSeparator(), "growx, wrap");

        //
        // Enable controls
        //

        enableControls();
    }

    public AudioPlayerContextView(ApplicationProperties appProperties) {
        // The controller is built and registered with the factory before initComponents fetches
        // the factory's actions; actions in this package do nothing on click while their
        // controller is null.
        controller = new AudioPlayerContextController(this, model, appProperties);
        AudioPlayerActionFactory.getInstance().setController(controller);

        initComponents();

        // Set after initComponents because the components must already exist.
        setTransferHandler(controller);
        // The tables and the file field take drops too, not only the panel around them.
        txtFileName.setTransferHandler(controller);
        // Installed on the tables and the file field as well.
        tblRecordings.setTransferHandler(controller);
        tblTimeLineTimes.setTransferHandler(controller);

        //
        // Register to receive events
        //
        model.addPropertyChangeListener(this);
        // Listeners are added last, so nothing fired during construction reaches this view.
        pnlTimeLine.addPropertyChangeListener(this);

        return;
    }

    @Override
    public ContextController getController() {
        return controller;
    }

    @Override
    public JComponent getView() {
        return this;
    }

    @Override
    public void setInitialFocus() {
        btnOpenRecording.requestFocusInWindow();

        return;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        boolean updateTimeLineTimes = false;

        //
        // Update changes from time line panel
        //

        if (event.getSource() != model) {
            if ("startPlayPosition"
                    .compareTo(event.getPropertyName()) == 0) {
                Long playPosition = (Long) event.getNewValue();

                model.setStartPlayPosition(playPosition);
            } else if ("endPlayPosition"
                    .compareTo(event.getPropertyName()) == 0) {
                Long playPosition = (Long) event.getNewValue();

                model.setEndPlayPosition(playPosition);
            } else if ("playPosition"
                    .compareTo(event.getPropertyName()) == 0) {
                Long playPosition = (Long) event.getNewValue();

                model.setPlayPosition(playPosition);
            }
        }

        //
        // Event is from model
        //

        else {
            if ("fileName"
                    .compareTo(event.getPropertyName()) == 0) {
                String fileName = (String) event.getNewValue();

                // A null file name shows as an empty field.
                if (fileName == null) {
                    txtFileName.setText("");
                } else {
                    txtFileName.setText(fileName);
                }

                enableControls();
            } else if ("fileSize"
                    .compareTo(event.getPropertyName()) == 0) {
                long fileSize = (Long) event.getNewValue();

                lblFileSize.setText(DisplayUtility.getDisplayFileSize(fileSize));
            } else if ("fileFormat"
                    .compareTo(event.getPropertyName()) == 0) {
                lblFileFormat.setText((String) event.getNewValue());
            } else if ("metaData"
                    .compareTo(event.getPropertyName()) == 0) {
                // The table gets a list of one recording, or an empty list when metadata is null.
                RecordingDTO metaData = (RecordingDTO) event.getNewValue();
                List<RecordingDTO> dtoList = new ArrayList<>(1);

                if (metaData != null) {
                    dtoList.add(metaData);
                }

                mdlRecordingsTable.setDtoList(dtoList);

                enableControls();
                // The recording row of the times table depends on the metadata's start time and
                // duration.
                updateTimeLineTimes = true;
            } else if ("mediaDuration"
                    .compareTo(event.getPropertyName()) == 0) {
                long duration = (Long) event.getNewValue();

                lblMediaDuration.setText(DisplayUtility
                        .getDisplayDurationMs(duration));
                updateTimeLineTimes = true;
            } else if ("mediaFormat"
                    .compareTo(event.getPropertyName()) == 0) {
                lblMediaFormat.setText((String) event.getNewValue());
            } else if ("waveForm".compareTo(event
                    .getPropertyName()) == 0) {
                pnlTimeLine.setAudioWaveForm((AudioFileWaveForm) event
                        .getNewValue());
            } else if ("playerState"
                    .compareTo(event.getPropertyName()) == 0) {
                AudioPlayerContextModel.PlayerState playerState = (AudioPlayerContextModel.PlayerState) event
                        .getNewValue();

                // Decorations are locked in every state except IDLE.
                pnlTimeLine.lockDecorations(playerState != AudioPlayerContextModel.PlayerState.IDLE);
                enableControls();
            } else if ("playPosition"
                    .compareTo(event.getPropertyName()) == 0) {
                Long playPosition = (Long) event.getNewValue();

                // Moves the time line marker and both play labels. For example, a start time of
                // 1,000,000 and a position of 2,500 give a displayed time of 1,002,500.
                pnlTimeLine.setPlayPosition(playPosition);
                lblPlayDuration.setText(DisplayUtility
                        .getDisplayDurationMs(playPosition));

                if (model.getMetaData() == null) {
                    lblPlayTime.setText("");
                } else {
                    lblPlayTime
                            .setText(DisplayUtility.getDisplayDateTimeMs(model
                                    .getMetaData().startDateTime
                                    + playPosition.longValue()));
                }
            } else if ("startPlayPosition"
                    .compareTo(event.getPropertyName()) == 0) {
                // A new start position also moves the marker and the labels to that point, and
                // changes the selection row.
                Long playPosition = (Long) event.getNewValue();

                lblPlayDuration.setText(DisplayUtility
                        .getDisplayDurationMs(playPosition));

                if (model.getMetaData() == null) {
                    lblPlayTime.setText("");
                } else {
                    lblPlayTime
                            .setText(DisplayUtility.getDisplayDateTimeMs(model
                                    .getMetaData().startDateTime
                                    + playPosition.longValue()));
                }

                pnlTimeLine.setPlayPosition(playPosition);

                updateTimeLineTimes = true;
            } else if ("endPlayPosition"
                    .compareTo(event.getPropertyName()) == 0) {
                // The end position only affects the selection row's duration.
                updateTimeLineTimes = true;
            }
        }

        // Builds two rows. With metadata, the recording row is the metadata start and duration,
        // and the selection row starts at the metadata start plus the start position and lasts the
        // end position minus the start position. For example, a start position of 5,000 and an end
        // position of 20,000 give a selection 5,000 after the start that lasts 15,000. Without
        // metadata, both rows use plain offsets from 0 and pass true as the fourth argument.
        if (updateTimeLineTimes) {
            List<TimeLineTimeDTO> dtoList = new ArrayList<>();
            TimeLineTimeDTO dto = null;

            RecordingDTO metaData = model.getMetaData();

            if (metaData != null) {
                dto = new TimeLineTimeDTO(LanguageBundle.getInstance()
                        .getText("form.value.recording"),
                        metaData.startDateTime,
                        metaData.duration);
                dtoList.add(dto);

                dto = new TimeLineTimeDTO(LanguageBundle.getInstance()
                        .getText("form.value.selection"),
                        metaData.startDateTime + model.getStartPlayPosition(),
                        model.getEndPlayPosition()
                                - model.getStartPlayPosition());
                dtoList.add(dto);
            } else {
                dto = new TimeLineTimeDTO(LanguageBundle.getInstance()
                        .getText("form.value.recording"), 0l, model
                        .getMediaDuration(), true);
                dtoList.add(dto);

                dto = new TimeLineTimeDTO(LanguageBundle.getInstance()
                        .getText("form.value.selection"), model
                        .getStartPlayPosition(), model.getEndPlayPosition()
                        - model.getStartPlayPosition(), true);
                dtoList.add(dto);
            }

            mdlTimeLineTimes.setDtoList(dtoList);

            // Column widths are adjusted again after each rebuild because cell contents change.
            TableColumnAdjuster tca = new TableColumnAdjuster(tblTimeLineTimes);
            tca.adjustColumns();
        }

        return;
    }
}
