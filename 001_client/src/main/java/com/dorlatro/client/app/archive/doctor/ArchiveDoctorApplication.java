package com.dorlatro.client.app.archive.doctor;

import com.dorlatro.client.app.framework.ApplicationFrame;
import com.dorlatro.client.context.archive.doctor.ArchiveDoctorContextView;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.config.RuntimeProperties;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.util.FileUtility;

import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ARCHIVE DOCTOR APPLICATION
 */
public class ArchiveDoctorApplication
{
	private static Logger logger = LoggerFactory.getLogger(ArchiveDoctorApplication.class);

	private static final String LOGDIR_DEFAULT = "./log";
	private static final String LOGCFG_DEFAULT = "./etc/log4j2.archive.doctor.xml";
	private static final String APPCFG_DEFAULT = "./etc/app.properties";

	/**
	 * Exit when a file the start needs is missing.
	 */
	private static void checkExists(String what, String fileName)
	{
		// Files.exists is true for files and directories alike, which is why the same check also
		// serves for the log directory.
		if (!Files.exists(Paths.get(fileName)))
		{
			// Logging is not configured yet, so the message goes to standard output and the
			// process ends with status -1.
			System.out.println("Missing " + what + ": " + fileName);
			System.exit(-1);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param cmdLineArgs Command line arguments
	 */
	public ArchiveDoctorApplication(String[] cmdLineArgs)
	{
		// Settings come from -Dcfg.log, -Ddir.log and -Dcfg.app, else the defaults
		RuntimeProperties runtimeProperties = new RuntimeProperties();
		String logPropertiesFileName = runtimeProperties.getProperty("cfg.log", LOGCFG_DEFAULT);
		String logDirName = runtimeProperties.getProperty("dir.log", LOGDIR_DEFAULT);
		String appPropertiesFileName = runtimeProperties.getProperty("cfg.app", APPCFG_DEFAULT);
		checkExists("log4j properties file", logPropertiesFileName);
		checkExists("log directory", logDirName);
		checkExists("application properties file", appPropertiesFileName);

		// Set before the configuration below is loaded, so that configuration can read the log
		// directory from this property.
		System.setProperty("dir.log4j", logDirName);
		// Reconfigures the running log4j context from the file. A name that cannot become a URI
		// ends the start with status -1.
		try
		{
			((LoggerContext) LogManager.getContext(false)).setConfigLocation(FileUtility.getUri(logPropertiesFileName));
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
			System.exit(-1);
		}
		logger.info("Starting application");

		// Names the license class by its full class name. It is set before the frame below is
		// built.
		System.setProperty("product.license.class", ArchiveDoctorProductLicense.class.getName());

		ApplicationProperties appProperties = new ApplicationProperties(appPropertiesFileName);
		appProperties.load();

		// Create the UI: the context view in the application frame, which has no context menu
		ArchiveDoctorContextView contextView = new ArchiveDoctorContextView(appProperties);
		ApplicationFrame appFrame = new ApplicationFrame(appProperties, contextView);
		appFrame.setCmdLineArgs(cmdLineArgs);
		appFrame.setTitle(LanguageBundle.getInstance().getText("archdoc.app.frame.title"));
		appFrame.setIconImage(ResourcesUtility.getArchiveDoctorIcon(ImageSize.X48).getImage());
		// A null reference centres the frame on the screen.
		appFrame.setLocationRelativeTo(null);
		appFrame.setResizable(true);
		appFrame.setVisible(true);

		logger.info("Application running ...");
	}

	/**
	 * The main program: sets the look and feel, then creates the application on the
	 * event-dispatching thread.
	 * 
	 * @param args Command line arguments.
	 */
	public static void main(String[] args)
	{
		try
		{
			// This runs before the constructor loads the log4j file, so a warning here uses
			// whatever logging configuration is in place at start.
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		}
		catch (Exception e)
		{
			// Failure is not fatal; the default look and feel stays.
			logger.warn("Nimbus look and feel not available", e);
		}
		// These affect only frames and dialogs created afterwards, so they come before the
		// application is created.
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);

		// The constructor builds Swing components, so it runs on the event-dispatching thread.
		// main returns at once.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				new ArchiveDoctorApplication(args);
			}
		});
	}
}
