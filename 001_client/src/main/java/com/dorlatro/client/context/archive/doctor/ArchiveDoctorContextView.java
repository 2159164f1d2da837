package com.dorlatro.client.context.archive.doctor;

import com.dorlatro.client.app.framework.ContextController;
import com.dorlatro.client.app.framework.ContextView;
import com.dorlatro.client.archive.ArchiveType;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * The Archive Doctor panel view.
 * 
 */
public class ArchiveDoctorContextView extends JPanel implements ContextView,
PropertyChangeListener {
    private static final long serialVersionUID = -2376762684479795363L;

    // Private components
    private ArchiveDoctorContextModel model;
    private ArchiveDoctorContextController controller;
    private JTextField txtFileName;
    private JButton btnOpen;
    private JComboBox cboArchiveType;
    private JTextField txtRecordCnt;
    private JTextField txtFileCnt;
    private JTextField txtDiskSpace;
    private JButton btnCheck;
    private JButton btnRebuild;

    /**
     * Returns a display friendly string for the disk space value.
     * 
     * @param diskSpace the disk space in use to be displayed in <em>Mb</em>
     * @return the string to display for the disk space value
     */
    private String getDisplayDiskSpace(long diskSpace) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(4);
        // Bytes are divided by 1048576, or 1024 × 1024, giving binary megabytes with up to four
        // decimals. For example, 3145728 bytes shows as "3Mb". The float conversion loses
        // precision for very large byte counts.
        return nf.format(((float) diskSpace) / 1048576) + "Mb";
    }

    /**
     * Initialize GUI components for the Archive Doctor panel.
     */
    private void initComponents() {
        // Initialize the components that make up the fields panel
        JLabel lblFileName = new JLabel(LanguageBundle.getInstance().getText(
        "form.field.archive.db"));
        txtFileName = new JTextField();
        txtFileName.setEditable(false);
        txtFileName.setFocusable(false);
        btnOpen = new JButton(ArchiveDoctorActionFactory.getInstance()
                .getOpenAction());
        JLabel lblArchiveType = new JLabel(LanguageBundle.getInstance()
                .getText("form.field.type"));
        // The combo only mirrors the model's archiveType, so the user cannot change it.
        cboArchiveType = new JComboBox();
        cboArchiveType.setEnabled(false);
        ArchiveType[] supportedArchives = { ArchiveType.DISC, ArchiveType.USB,
                ArchiveType.NETWORK, ArchiveType.FOLDER };
        cboArchiveType
        .setModel(new DefaultComboBoxModel(supportedArchives));
        // The combo starts from the model so it agrees with the default type before any file is
        // opened.
        cboArchiveType.setSelectedItem(model.getArchiveType());
        JLabel lblRecordCnt = new JLabel(LanguageBundle.getInstance().getText(
        "form.field.record.cnt"));
        txtRecordCnt = new JTextField();
        txtRecordCnt.setEditable(false);
        txtRecordCnt.setFocusable(false);
        txtRecordCnt.setText("" + model.getRecordCnt());
        JLabel lblFileCnt = new JLabel(LanguageBundle.getInstance().getText(
        "form.field.file.cnt"));
        txtFileCnt = new JTextField();
        txtFileCnt.setEditable(false);
        txtFileCnt.setFocusable(false);
        txtFileCnt.setText("" + model.getFileCnt());
        JLabel lblDiskUsed = new JLabel(LanguageBundle.getInstance().getText(
        "form.field.disk.space"));
        txtDiskSpace = new JTextField();
        txtDiskSpace.setEditable(false);
        txtDiskSpace.setFocusable(false);
        txtDiskSpace.setText(getDisplayDiskSpace(model.getDiskSpace()));

        // Arrange the fields on the fields panel
        JPanel pnlFields = new JPanel(new MigLayout("",
                "[right, grow 0][fill, grow 100][grow 0]", ""));
        pnlFields.add(lblFileName);
        pnlFields.add(txtFileName, "width :260:");
        pnlFields.add(btnOpen, "wrap");
        pnlFields.add(
                new JLabel(LanguageBundle.getInstance().getText(
                "form.region.information")),
                "gaptop 5, gapbottom 1, span, split 2, aligny center");
        pnlFields.add(new JSeparator(), "gaptop 5, gapleft rel, growx");
        pnlFields.add(lblArchiveType);
        pnlFields.add(cboArchiveType, "span 2, wrap");
        pnlFields.add(lblRecordCnt);
        pnlFields.add(txtRecordCnt, "span 2, wrap");
        pnlFields.add(lblFileCnt);
        pnlFields.add(txtFileCnt, "span 2, wrap");
        pnlFields.add(lblDiskUsed);
        pnlFields.add(txtDiskSpace, "span 2, wrap");

        // Initialize and arrange the buttons on the buttons panel
        btnCheck = new JButton(ArchiveDoctorActionFactory.getInstance()
                .getCheckAction());
        btnRebuild = new JButton(ArchiveDoctorActionFactory.getInstance()
                .getRebuildAction());
        JPanel pnlButtons = new JPanel(new MigLayout("", "push[][]", ""));
        pnlButtons.add(btnCheck);
        pnlButtons.add(btnRebuild);

        // Arrange the fields and buttons panels
        setLayout(new BorderLayout());
        add(pnlFields, BorderLayout.CENTER);
        add(pnlButtons, BorderLayout.SOUTH);
    }

    /**
     * Creates an Archive Doctor panel object 
     * 
     * @param appProperties
     *            the application properties used to initialize the controller
     */
    public ArchiveDoctorContextView(ApplicationProperties appProperties) {
        model = new ArchiveDoctorContextModel();
        // The controller must exist before initComponents(), because the action buttons are built
        // from the factory that holds the controller.
        controller = new ArchiveDoctorContextController(this, model,
                appProperties);
        // Register the controller with the factory so that the application
        // frame can exercise actions directly
        ArchiveDoctorActionFactory.getInstance().setController(controller);

        // Initialize components after the controller and model
        initComponents();

        // Initialize the listener to the model
        model.addPropertyChangeListener(this);

        // Initialize the buttons enabled and disabled
        ArchiveDoctorActionFactory.getInstance().getCheckAction()
        .setEnabled(false);
        ArchiveDoctorActionFactory.getInstance().getRebuildAction()
        .setEnabled(false);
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
        btnOpen.requestFocusInWindow();
    }

    /**
     * The model's setters are called from the SwingWorker's background thread, so an event from
     * there is passed on to the EDT, which alone updates the Swing components.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    propertyChange(event);
                }
            });
            return;
        }
        // A null dbFile disables both actions, which keeps them off during loading and after a
        // failed open.
        if ("dbFile".compareTo(event.getPropertyName()) == 0) {
            File file = (File) event.getNewValue();
            if (file == null) {
                txtFileName.setText("");
                ArchiveDoctorActionFactory.getInstance().getCheckAction()
                .setEnabled(false);
                ArchiveDoctorActionFactory.getInstance().getRebuildAction()
                .setEnabled(false);
            }
            else {
                txtFileName.setText(file.getAbsolutePath());
                ArchiveDoctorActionFactory.getInstance().getCheckAction()
                .setEnabled(true);
                ArchiveDoctorActionFactory.getInstance().getRebuildAction()
                .setEnabled(true);
            }
        }
        else if ("archiveType".compareTo(event.getPropertyName()) == 0) {
            ArchiveType archiveType = (ArchiveType) event.getNewValue();
            cboArchiveType.setSelectedItem(archiveType);
        }
        else if ("recordCnt".compareTo(event.getPropertyName()) == 0) {
            Long recordCnt = (Long) event.getNewValue();
            txtRecordCnt.setText(recordCnt.toString());
        }
        else if ("fileCnt".compareTo(event.getPropertyName()) == 0) {
            Long fileCnt = (Long) event.getNewValue();
            txtFileCnt.setText(fileCnt.toString());
        }
        else if ("diskSpace".compareTo(event.getPropertyName()) == 0) {
            Long diskSpace = (Long) event.getNewValue();
            txtDiskSpace.setText(getDisplayDiskSpace(diskSpace));
        }
    }
}
