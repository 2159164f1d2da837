/*
 * Sends a message with an attachment through EmailService to an in-process GreenMail SMTP server
 * on a free port. It then checks that both addresses in a semicolon-separated list were delivered
 * to, that the file arrived as the second body part with its name and content, and that the sender
 * is the configured one.
 */
package com.dorlatro.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class EmailServiceTest
{
	@Test
	void sendsToEachRecipientWithTheAttachment(@TempDir Path dir) throws Exception
	{
		// dynamicPort picks a free port; its number is then passed to the service in the host:port
		// form.
		GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		greenMail.start();
		try
		{
			// An account for the user name and password the service logs in with.
			greenMail.setUser("player@example.org", "player", "secret");
			Path file = Files.write(dir.resolve("event.wav"), "RIFF audio".getBytes(StandardCharsets.US_ASCII));

			EmailService service = EmailService.getInstance();
			service.setOutgoingHost("127.0.0.1:" + greenMail.getSmtp().getPort(), "player", "secret");
			service.setFromAddressProvider(new ConstantFromAddressProvider("player@example.org"));
			// Host and sender are set, so the service must now report that e-mail works.
			assertTrue(service.isEmailWorking());
			service.send("a@example.org; b@example.org", "Event", "See attachment", new java.io.File[] { file.toFile() });

			MimeMessage[] received = greenMail.getReceivedMessages();
			// Two deliveries, one for each address in the list.
			assertEquals(2, received.length);
			MimeMultipart content = (MimeMultipart) received[0].getContent();
			// Index 1, the second body part, holds the attached file.
			MimeBodyPart attachment = (MimeBodyPart) content.getBodyPart(1);
			assertEquals("event.wav", attachment.getFileName());
			assertEquals("RIFF audio", new String(attachment.getInputStream().readAllBytes(), StandardCharsets.US_ASCII));
			assertEquals("player@example.org", received[0].getFrom()[0].toString());
		}
		finally
		{
			// Stops the server even after a failed assertion, which releases its port.
			greenMail.stop();
		}
	}
}
