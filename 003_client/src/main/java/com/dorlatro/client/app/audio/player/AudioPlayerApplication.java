/*
 * Starts the audio player desktop application. main chooses a look and feel, then builds the
 * application on the event-dispatching thread. There the constructor resolves the log
 * configuration, the log directory and the application properties, and exits if any of them is
 * missing. It then points Log4j at the chosen configuration, sets the system properties read by
 * the licence code, and starts media processing with a shutdown hook that ends it. Finally it
 * configures the shared EmailService from the properties and opens the main frame. Logging is set
 * up first, so every log line of the start-up goes through the chosen configuration.
 */
package com.dorlatro.client.app.audio.player;

import com.dorlatro.client.app.framework.ApplicationFrame;
import com.dorlatro.client.context.audio.player.AudioPlayerContextView;
import com.dorlatro.client.media.medpro.MediaUtility;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.config.RuntimeProperties;
import com.dorlatro.email.ConstantFromAddressProvider;
import com.dorlatro.email.EmailService;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.security.PasswordUtility;
import com.dorlatro.util.FileUtility;

import java.awt.Image;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AUDIO PLAYER APPLICATION
 * 
 * Started from the repository root: reads ./etc/log4j2.audio.player.xml, logs to ./log and reads
 * ./etc/app.properties (or the files named by -Dcfg.log, -Ddir.log and -Dcfg.app), then opens the
 * window, whose licence check comes first.
 */
public class AudioPlayerApplication
{
	/**
	 * The slf4j logger is only used after the constructor has reconfigured Log4j.
	 */
	private static Logger logger = LoggerFactory.getLogger(AudioPlayerApplication.class);

	/**
	 * Defaults are relative to the working directory, which is why the program must start from the
	 * repository root.
	 */
	private static final String LOGDIR_DEFAULT = "./log";
	private static final String LOGCFG_DEFAULT = "./etc/log4j2.audio.player.xml";
	private static final String APPCFG_DEFAULT = "./etc/app.properties";

	/**
	 * Ends the program with -1 when a file or folder it needs is missing.
	 */
	private static void checkExists(String what, String fileName)
	{
		// With NOFOLLOW_LINKS a symbolic link counts as present even when its target is missing.
		if (!Files.exists(Paths.get(fileName), LinkOption.NOFOLLOW_LINKS))
		{
			System.out.println("Missing " + what + ": " + fileName);
			System.out.println("======");
			System.exit(-1);
		}
	}

	/**
	 * One image per ImageSize value, so the window system can choose the size it needs.
	 */
	private List<Image> getIconImages()
	{
		List<Image> l = new ArrayList<Image>();

		for (ImageSize size : ImageSize.values())
		{
			l.add(ResourcesUtility.getPlayerIcon(size).getImage());
		}

		return l;
	}

	public AudioPlayerApplication(String[] cmdLineArgs)
	{
		//----- Set-up Log4J -----

		RuntimeProperties runtimeProperties = new RuntimeProperties();

		// Each name falls back to its default when the runtime property is absent.
		String logPropertiesFileName = runtimeProperties.getProperty("cfg.log", LOGCFG_DEFAULT);
		String logDirName = runtimeProperties.getProperty("dir.log", LOGDIR_DEFAULT);
		String appPropertiesFileName = runtimeProperties.getProperty("cfg.app", APPCFG_DEFAULT);

		checkExists("log4j properties file", logPropertiesFileName);
		checkExists("log directory", logDirName);
		checkExists("application properties file", appPropertiesFileName);

		// The log4j configuration refers to the log directory through this property
		System.setProperty("dir.log4j", logDirName);
		// getContext(false) gives the running Log4j context. setConfigLocation reloads that
		// context from the file, so the static logger follows the new configuration too.
		final LoggerContext l4jCtx = (LoggerContext) LogManager.getContext(false);

		try
		{
			l4jCtx.setConfigLocation(FileUtility.getUri(logPropertiesFileName));
		}
		catch (URISyntaxException e)
		{
			// A path that cannot become a URI ends the program with -1, the same exit code
			// checkExists uses.
			e.printStackTrace();
			System.out.println("======");
			System.exit(-1);
		}

		logger.info("Starting application with " + logPropertiesFileName + ", " + logDirName
			+ ", " + appPropertiesFileName);

		//----- INITIALISE APPLICATION -----

		System.setProperty("product.license.class", AudioPlayerProductLicense.class.getName());
		// Set next to the licence class property before any licence object is created.
		System.setProperty("activation.key.appid", "ACTIVATION_APP_ID_PLACEHOLDER");

		// Loaded only after logging is configured, so problems while loading are logged with the
		// chosen configuration.
		AudioPlayerProperties appProperties = new AudioPlayerProperties(appPropertiesFileName);

		// Creates the shared bundle before the UI is built; the returned instance is not kept.
		LanguageBundle.getInstance();

		MediaUtility.initMediaProcessing();

		// The hook also runs when the program ends through System.exit, so media processing is
		// always finished on a normal JVM exit.
		Runtime.getRuntime().addShutdownHook(
			new Thread()
			{
				@Override
				public void run()
				{
					MediaUtility.finiMediaProcessing();
				}
			});

		// E-mail: empty settings leave it not working, and the e-mail action disabled
		String emailHost = appProperties.getProperty(AudioPlayerProperties.EMAIL_HOST, AudioPlayerProperties.EMAIL_HOST_VALUE);
		String emailUser = appProperties.getProperty(AudioPlayerProperties.EMAIL_USER, AudioPlayerProperties.EMAIL_USER_VALUE);
		String emailPassword = appProperties.getProperty(AudioPlayerProperties.EMAIL_PASSWORD, AudioPlayerProperties.EMAIL_PASSWORD_VALUE);
		// An empty password is passed on unchanged. Any other value is stored encrypted and is
		// decrypted before use.
		if (emailPassword.length() > 0)
		{
			emailPassword = PasswordUtility.decrypt(emailPassword);
		}
		String emailFrom = appProperties.getProperty(AudioPlayerProperties.EMAIL_FROM, AudioPlayerProperties.EMAIL_FROM_VALUE);

		// EmailService is shared through getInstance, so these settings apply to every later use
		// of the service in this JVM.
		EmailService.getInstance().setOutgoingHost(emailHost, emailUser, emailPassword);
		EmailService.getInstance().setFromAddressProvider(new ConstantFromAddressProvider(emailFrom));

		//----- Create the UI -----

		AudioPlayerContextView contextView = new AudioPlayerContextView(appProperties);
		AudioPlayerContextMenu contextMenu = new AudioPlayerContextMenu(appProperties);

		ApplicationFrame appFrame = new ApplicationFrame(appProperties, contextView, contextMenu);
		appFrame.setCmdLineArgs(cmdLineArgs);

		appFrame.setTitle(LanguageBundle.getInstance().getText("audio.player.app.frame.title"));
		appFrame.setIconImages(getIconImages());
		// null centres the frame on the screen.
		appFrame.setLocationRelativeTo(null);
		appFrame.setResizable(true);

		appFrame.setVisible(true);

		logger.info("Application running ...");
	}

	/**
	 * The main program: Nimbus look and feel where installed, then the application on the
	 * event-dispatching thread.
	 * 
	 * @param args Command line arguments.
	 */
	public static void main(String[] args)
	{
		try
		{
			// Stays true when Nimbus is not installed, and the platform look and feel is used
			// instead.
			boolean setSystemLaf = true;

			for (UIManager.LookAndFeelInfo lafInfo : UIManager.getInstalledLookAndFeels())
			{
				if ("Nimbus".equals(lafInfo.getName()))
				{
					UIManager.setLookAndFeel(lafInfo.getClassName());
					setSystemLaf = false;
					break;
				}
			}

			if (setSystemLaf)
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}

			// Affects only frames and dialogs created afterwards, so it has to come before the
			// application is built.
			JFrame.setDefaultLookAndFeelDecorated(true);
			JDialog.setDefaultLookAndFeelDecorated(true);

			final String[] cla = args;

			// The constructor creates Swing components, so it runs on the event-dispatching
			// thread. invokeLater only queues it, so exceptions thrown by the constructor are not
			// caught by the catch below.
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						new AudioPlayerApplication(cla);
					}
				});
		}
		catch(Throwable t)
		{
			// Catches failures to set a look and feel and logs them.
			logger.error("Unexpected problem: ", t);
		}
	}
}
