package com.dorlatro.email;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends e-mails with attachments through the outgoing (SMTP) host.
 */
public class EmailService
{
	private static Logger logger = LoggerFactory.getLogger(EmailService.class);

	private static EmailService instance = new EmailService();

	/** SMTP port used when the host names none. */
	private static final int DEFAULT_PORT = 25;
	/** Time allowed to connect and for each reply of the host, in ms. */
	private static final String TIMEOUT_MS = "60000";

	private String host;
	private int port = DEFAULT_PORT;
	private String user;
	private String password;
	private FromAddressProvider fromAddressProvider;

	private EmailService()
	{
	}

	public static EmailService getInstance()
	{
		return instance;
	}

	/**
	 * Set the outgoing host.
	 * 
	 * @param host the SMTP host as host[:port] (port 25 if none)
	 * @param user the user to log in with; empty or null: no login
	 * @param password the password of the user
	 */
	public synchronized void setOutgoingHost(String host, String user, String password)
	{
		// Reset first so a new host without a port does not keep the previous port.
		this.port = DEFAULT_PORT;
		this.host = (host == null ? "" : host.trim());
		// Only a colon after the first character splits off a port: "smtp:587" gives host "smtp"
		// and port 587, while ":587" stays whole as the host.
		int colon = this.host.lastIndexOf(':');
		if (colon > 0)
		{
			try
			{
				// The port is parsed before the host is cut, so a bad port leaves the host text
				// whole.
				this.port = Integer.parseInt(this.host.substring(colon + 1).trim());
				this.host = this.host.substring(0, colon).trim();
			}
			catch (NumberFormatException e)
			{
				// No port number after the last colon: the whole text is the host.
				this.port = DEFAULT_PORT;
			}
		}
		this.user = user;
		this.password = password;
	}

	public synchronized void setFromAddressProvider(FromAddressProvider fromAddressProvider)
	{
		this.fromAddressProvider = fromAddressProvider;
	}

	/**
	 * @return true if the outgoing host and the From address are set
	 */
	public synchronized boolean isEmailWorking()
	{
		// Needs a non-blank host and From address; a user is not required.
		return (host != null && !host.isEmpty() && !isBlank(getFromAddress()));
	}

	/**
	 * Send a plain text e-mail.
	 * 
	 * @param to the recipients, separated by ';'
	 * @param subject the subject
	 * @param message the text
	 * @param attachments the files attached, may be null
	 * @throws MessagingException if the e-mail cannot be built or sent
	 */
	public void send(String to, String subject, String message, File[] attachments) throws MessagingException
	{
		String smtpHost, smtpUser, smtpPassword, from;
		int smtpPort;
		// Settings are copied under the lock and the mail is sent outside it, so a slow host does
		// not block the setters.
		synchronized (this)
		{
			smtpHost = host;
			smtpPort = port;
			smtpUser = user;
			smtpPassword = password;
			from = getFromAddress();
		}
		if (isBlank(smtpHost))
		{
			throw new MessagingException("No outgoing e-mail host set");
		}
		if (isBlank(from))
		{
			throw new MessagingException("No From address set");
		}

		List<InternetAddress> recipients = new ArrayList<InternetAddress>();
		// Empty entries, such as one after a trailing ';', are skipped; each address is parsed
		// strictly, and a bad one throws before anything is sent.
		for (String address : (to == null ? "" : to).split(";"))
		{
			if (!address.trim().isEmpty())
			{
				recipients.add(new InternetAddress(address.trim(), true));
			}
		}
		if (recipients.isEmpty())
		{
			throw new MessagingException("No recipient");
		}

		Properties props = new Properties();
		props.put("mail.smtp.host", smtpHost);
		props.put("mail.smtp.port", Integer.toString(smtpPort));
		// Without these timeouts, JavaMail waits without limit on a host that does not answer.
		props.put("mail.smtp.connectiontimeout", TIMEOUT_MS);
		props.put("mail.smtp.timeout", TIMEOUT_MS);
		props.put("mail.smtp.writetimeout", TIMEOUT_MS);
		// Used when the host offers it.
		props.put("mail.smtp.starttls.enable", "true");
		Authenticator authenticator = null;
		// A blank user means no SMTP login and no authenticator.
		if (!isBlank(smtpUser))
		{
			props.put("mail.smtp.auth", "true");
			// A null password is sent as empty.
			final PasswordAuthentication login = new PasswordAuthentication(smtpUser, smtpPassword == null ? "" : smtpPassword);
			authenticator = new Authenticator()
			{
				@Override
				protected PasswordAuthentication getPasswordAuthentication()
				{
					return login;
				}
			};
		}
		// getInstance rather than getDefaultInstance, so each send gets its own session with the
		// current settings.
		Session session = Session.getInstance(props, authenticator);

		MimeMessage mail = new MimeMessage(session);
		mail.setFrom(new InternetAddress(from, true));
		mail.setRecipients(Message.RecipientType.TO, recipients.toArray(new InternetAddress[recipients.size()]));
		// UTF-8, so a non-ASCII subject and text are encoded.
		mail.setSubject(subject == null ? "" : subject, "UTF-8");
		mail.setSentDate(new Date());

		MimeMultipart content = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(message == null ? "" : message, "UTF-8");
		content.addBodyPart(text);
		// The text part always comes first and attachments follow in array order; one unreadable
		// file stops the whole send.
		if (attachments != null)
		{
			for (File attachment : attachments)
			{
				MimeBodyPart part = new MimeBodyPart();
				try
				{
					part.attachFile(attachment);
				}
				catch (IOException e)
				{
					throw new MessagingException("Cannot attach " + attachment, e);
				}
				content.addBodyPart(part);
			}
		}
		mail.setContent(content);

		Transport.send(mail);
		logger.info("E-mail sent to " + to + " through " + smtpHost + ":" + smtpPort);
	}

	private String getFromAddress()
	{
		// Asked on every call, so the provider may change its answer between sends.
		return (fromAddressProvider == null ? null : fromAddressProvider.getFromAddress());
	}

	private static boolean isBlank(String s)
	{
		return (s == null || s.trim().isEmpty());
	}
}
