package com.dorlatro.client.app.event.player;

import com.dorlatro.client.app.framework.ApplicationFrame;
import com.dorlatro.client.context.event.player.EventPlayerContextView;
import com.dorlatro.client.media.medpro.MediaUtility;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.config.RuntimeProperties;
import com.dorlatro.email.ConstantFromAddressProvider;
import com.dorlatro.email.EmailService;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.security.PasswordUtility;
import com.dorlatro.util.FileUtility;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EVENT PLAYER APPLICATION
 */
public class EventPlayerApplication
{
	//-------------------------------------------------------------------------
	// STATIC DATA
	//-------------------------------------------------------------------------

	// Logger for this class
	private static Logger logger = LoggerFactory.getLogger(EventPlayerApplication.class);

	// Default value for Log4J Log Directory System Property
	private static final String LOGDIR_DEFAULT = "./log";

	// Default value for Log4J Properties File Name System Property
	private static final String LOGCFG_DEFAULT = "./etc/log4j2.event.player.xml";

	// Default value for Application Configuration Properties File Name System Property 
	private static final String APPCFG_DEFAULT = "./etc/app.properties";
	
	//-------------------------------------------------------------------------
	// CONSTANTS
	//-------------------------------------------------------------------------

	//
	// Command Line Options (and their argument names)
	//
	
	private static final String LOGCFG_OPTION = "logcfg";
	/**
	 * Both option names are looked up with hasOption and getOptionValue in the constructor, so
	 * renaming one here changes the flag users must type.
	 */
	private static final String APPCFG_OPTION = "appcfg";
	
	//-------------------------------------------------------------------------
	// INTERNAL METHODS
	//-------------------------------------------------------------------------
	
	//----- Command Line Processing -----

	/**
	 * Return a list of supported command line options
	 * 
	 * @return List of supported command line options
	 */
	public Options getCmdLineOptions()
	{
		// Create "logcfg" command line option
		//		-logcfg		Name of log4j-like properties configuration file
		Option logcfgOption = Option.builder(LOGCFG_OPTION)
			.hasArg()
			.argName("properties file")
			.desc("Log4j properties file")
			.build();
		
		// Create "appcfg" command line option
		//		-appcfg		Name of application properties configuration file
		Option appcfgOption = Option.builder(APPCFG_OPTION)
			.hasArg()
			.argName("properties file")
			.desc("Appliaction properties file")
			.build();
		
		// Create list of all command line options and add the above options
		Options o = new Options();
		// Each option takes exactly one argument; when a flag is repeated, getOptionValue returns
		// only the first value.
		o.addOption(logcfgOption);
		o.addOption(appcfgOption);
			
		// Return list of all command line options
		return o;
	}
	
	//----- Miscellaneous -----
	
	private List<Image> getIconImages()
	{
		// Several sizes are supplied so the window system can pick the closest one for the title
		// bar, the task bar and the task switcher.
		List<Image> l = new ArrayList<Image>();
		
		l.add(ResourcesUtility.getEventPlayerIcon(ImageSize.X16).getImage());
		l.add(ResourcesUtility.getEventPlayerIcon(ImageSize.X22).getImage());
		l.add(ResourcesUtility.getEventPlayerIcon(ImageSize.X32).getImage());
		l.add(ResourcesUtility.getEventPlayerIcon(ImageSize.X48).getImage());
		l.add(ResourcesUtility.getEventPlayerIcon(ImageSize.X64).getImage());
		l.add(ResourcesUtility.getEventPlayerIcon(ImageSize.X128).getImage());
		
		return l;
	}
	
	//-------------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------------
	
	/**
	 * Constructor
	 * 
	 * @param cmdLineArgs Command line arguments
	 */
	public EventPlayerApplication(String[] cmdLineArgs)
	{
		//----- Process the command line -----
		
		// Create a parser for the command line
		CommandLineParser cmdLineParser = new DefaultParser();

		// Attempt to parse the command line
		CommandLine cmdLine = null;
		try
		{
			// Unknown options or a flag without its argument raise ParseException, so cmdLine is
			// never null past this block.
			cmdLine = cmdLineParser.parse(getCmdLineOptions(), cmdLineArgs);
		}
		catch (ParseException e)
		{
			System.out.println("Cannot parse command line argument");
			e.printStackTrace();

			System.out.println("======");

			// Display a help message
			HelpFormatter hf = new HelpFormatter();
			// The usage text is wrapped at 80 columns and uses the class name as the command name.
			hf.printUsage(new PrintWriter(System.out, true), 80, this.getClass().getName(), getCmdLineOptions());

			// Exits before logging is configured, which is why errors here go to standard output
			// and not to the logger.
			System.exit(-1);
		}
		
		//----- Set-up Log4J properties -----
		
		// Load runtime configuration
		RuntimeProperties runtimeProperties = new RuntimeProperties();
		
		// Set-up log4j configuration
		String logPropertiesFileName = runtimeProperties.getProperty("cfg.log", LOGCFG_DEFAULT);
		// Precedence for each file is the command line first, then the runtime property, then the
		// built-in default.
		if(cmdLine.hasOption(LOGCFG_OPTION))
		{
			// The log4j file to use was explicitly set on the command line
			logPropertiesFileName = cmdLine.getOptionValue(LOGCFG_OPTION);
		}
			
		// Abort if the specified log4j properties file does not exist
		if (!Files.exists(Paths.get(logPropertiesFileName), LinkOption.NOFOLLOW_LINKS))
		{
			// The existence check does not follow symbolic links, so a link to a missing target
			// still passes and a dangling link fails.
			System.out.println("Missing log4j properties file: " + logPropertiesFileName);
			System.out.println("======");
			System.exit(-1);
		}
		
		// Initialise Log4J configuration
		String logDirName = runtimeProperties.getProperty("dir.log", LOGDIR_DEFAULT);

		// Abort if the specified log directory does not exist
		if (!Files.exists(Paths.get(logDirName), LinkOption.NOFOLLOW_LINKS))
		{
			// The log directory can only come from runtime properties; it has no command line
			// option.
			System.out.println("Missing log directory: " + logDirName);
			System.out.println("======");
			System.exit(-1);
		}

		// load application properties
		
		String appPropertiesFileName= runtimeProperties.getProperty("cfg.app", APPCFG_DEFAULT);
		// Same precedence as the log4j file: command line, then the "cfg.app" runtime property,
		// then APPCFG_DEFAULT.
		if(cmdLine.hasOption(APPCFG_OPTION))
		{
			// The app properties file to use was explicitly set on the command line
			appPropertiesFileName = cmdLine.getOptionValue(APPCFG_OPTION);
		}
		
		// Abort if the specified application properties file does not exist
		if (!Files.exists(Paths.get(appPropertiesFileName), LinkOption.NOFOLLOW_LINKS))
		{
			// Checked before log4j is reconfigured, so every startup failure is reported the same
			// way on standard output.
			System.out.println("Missing application properties file: " + appPropertiesFileName);
			System.out.println("======");
			System.exit(-1);
		}
		
		// Set Log4J configuration
		System.setProperty("dir.log4j", logDirName);
		// "dir.log4j" must be set before setConfigLocation, because the log4j configuration can
		// refer to it through a system property lookup.
		System.out.println("Using log4j properties file: " + logPropertiesFileName);
		final LoggerContext l4jCtx = (LoggerContext) LogManager.getContext(false);
				
		try
		{
			// Setting the location makes log4j reconfigure at once, so messages logged from here
			// on follow the chosen file.
			l4jCtx.setConfigLocation(FileUtility.getUri(logPropertiesFileName));
		}
		catch (URISyntaxException e1)
		{
			// log4j properties file causes file URI translation issue 
			e1.printStackTrace();
			System.out.println("======");
			System.exit(-1);
		}

		//----- INITIALISE APPLICATION -----
		
		//
		// NOTE: At this point, both the Command Line and 
		//       the Log4J properties have been configured
		//       successfully.
		//
		
		// 	Load application configuration
		
		logger.info("Runtime configuration: " + runtimeProperties);
		// These messages come only after reconfiguration, so they reach the configured appenders
		// and not log4j's default console output.
		logger.info("Using log4j properties file: " + logPropertiesFileName);
		logger.info("Log4J using directory: " + System.getProperty("dir.log4j"));
		logger.info("Using app properties file: " + appPropertiesFileName);
		logger.info("Using java.library.path: " + System.getProperty("java.library.path"));

		logger.info("Starting application");
		
		// Both properties are set before EventPlayerProperties and the UI are created, so any
		// component that reads them while it starts will see them.
		System.setProperty("product.license.class", EventPlayerProductLicense.class.getName());
		System.setProperty("activation.key.appid", "ACTIVATION_APP_ID_PLACEHOLDER");

		EventPlayerProperties appProperties = 
			new EventPlayerProperties(appPropertiesFileName);

		// This string goes into the log, so it is taken from a copy without the stored email passwords
		// (the file also holds the Audio Player's).
		Properties loggedProperties = (Properties) appProperties.clone();
		loggedProperties.keySet().removeIf(key -> key.toString().endsWith(".email.password"));
		logger.info("Application configuration: " + loggedProperties);		

		// Initialise i18n support
		LanguageBundle.getInstance();

		// initialise media processing support
		MediaUtility.initMediaProcessing();

		// Add shutdown hook to uninitialise media processing
		Runtime.getRuntime().addShutdownHook(
			new Thread()
			{
				// The hook runs when the JVM exits, including after System.exit, so media
				// processing is released on every normal shutdown path.
				@Override
				public void run()
				{
					MediaUtility.finiMediaProcessing();
				}
			});
		
		// Initialise emailing support
		EmailService.getInstance();
		// The defaults are empty strings, so an unconfigured install passes empty host, user and
		// from values to the email service.
		String emailHost = appProperties.getProperty(EventPlayerProperties.EMAIL_HOST, EventPlayerProperties.EMAIL_HOST_VALUE);
		String emailUser = appProperties.getProperty(EventPlayerProperties.EMAIL_USER, EventPlayerProperties.EMAIL_USER_VALUE);
		String emailPassword = appProperties.getProperty(EventPlayerProperties.EMAIL_PASSWORD, EventPlayerProperties.EMAIL_PASSWORD_VALUE);
		// An empty password is passed through as is, because the dialog stores "" when no password
		// is given and there is nothing to decrypt.
		if(emailPassword.length() > 0)
		{
			emailPassword = PasswordUtility.decrypt(emailPassword);
		}
		String emailFrom = appProperties.getProperty(EventPlayerProperties.EMAIL_FROM, EventPlayerProperties.EMAIL_FROM_VALUE);
		
		EmailService.getInstance().setOutgoingHost(emailHost, emailUser, emailPassword);
		// The from address is fixed at startup, so changes saved in the preferences dialog do not
		// reach EmailService until the next launch.
		EmailService.getInstance().setFromAddressProvider(new ConstantFromAddressProvider(emailFrom));
		
		//
		// Create the UI
		//
		
		// Create the context view and menu for the UI
		EventPlayerContextView contextView = new EventPlayerContextView(appProperties);
		EventPlayerContextMenu contextMenu = new EventPlayerContextMenu(appProperties);


		// Create Application Frame
		ApplicationFrame appFrame = new ApplicationFrame(appProperties, contextView, contextMenu);
		// The raw arguments are passed on so the frame can use them later; unlike the parsed
		// options, they are not checked here.
		appFrame.setCmdLineArgs(cmdLineArgs);

		// Set-up Content Pane
		appFrame.setTitle(LanguageBundle.getInstance().getText("event.player.app.frame.title"));
		// This must happen before setVisible, so the window system never shows the window without
		// its icons.
		appFrame.setIconImages(getIconImages());

		// Get the size of the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int screenWidth = screenSize.width;
		int screenHeight = screenSize.height;

		// Determine the new location of the window
		Dimension frameSize = appFrame.getSize();
		// Centres the frame using its current size. For example, a 1920 by 1080 screen and an 800
		// by 600 frame give x = 560 and y = 240.
		int x = (int) (screenWidth - frameSize.getWidth()) / 2;
		int y = (int) (screenHeight - frameSize.getHeight()) / 2;

		// Move the window
		appFrame.setLocation(x, y);
		// Layout and window settings all come before setVisible, so the frame never appears at its
		// default position first.
		appFrame.setResizable(true);

		appFrame.setVisible(true);

		logger.info("Application running ...");
	}

	//-------------------------------------------------------------------------
	// MAIN()
	//-------------------------------------------------------------------------
	
	/**
	 * The main program.
	 * 
	 * NOTE: The look and feel is set up first; the application itself is
	 *       then created on the event-dispatching thread.
	 * 
	 * @param args Command line arguments.
	 */
	public static void main(String[] args)
	{
		try
		{
			// Nimbus L&F is the default if installed
			boolean setSystemLaf = true;

			// Nimbus is preferred when installed, and the platform look and feel is used
			// otherwise.
			for (UIManager.LookAndFeelInfo lafInfo : UIManager.getInstalledLookAndFeels())
			{
				if ("Nimbus".equals(lafInfo.getName()))
				{
		            UIManager.setLookAndFeel(lafInfo.getClassName());
					setSystemLaf = false;
		            break;
		        }
		    }
	
		    if(setSystemLaf)
		    {
				UIManager.setLookAndFeel(
									UIManager.getSystemLookAndFeelClassName());
			}

			// Must be called before any frame or dialog exists, because the setting applies only
			// to windows created afterwards.
			JFrame.setDefaultLookAndFeelDecorated(true);
			JDialog.setDefaultLookAndFeelDecorated(true);
			
			// Copies args into a final local so the anonymous Runnable can capture it.
			final String[] cla = args;
			
			// Schedule a job for the event-dispatching thread:
			//   Create and show the GUI
			
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						// The whole application is built on the event dispatch thread. Errors
						// thrown there are not caught by the catch block below, which only covers
						// setup on the main thread.
						new EventPlayerApplication(cla);
					}
				});
		}
		catch(Throwable t)
		{
			// Oops .. unexpected problem
			logger.error("Unexpected problem: ", t);
		}
	}
}
