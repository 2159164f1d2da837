/*
 * Serializes one recording's metadata to XML with JAXB. XmlMetaData copies the DTO into string
 * fields: nulls become "", the direction code becomes a word, and the start time becomes a UTC
 * timestamp from the shared sdfStartAt. toXml then marshals it to an indented string. The
 * two-argument overload uses a subclass that adds a file element. Unlike the one-argument form, it
 * does not set the fragment flag, so its output keeps the XML declaration.
 */
package com.dorlatro.client.metadata;

import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.gui.DisplayUtility;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

public class MetaDataExportXmlUtility {
	/**
	 * propOrder names Java fields such as agentName and channelNo, not element names such as agent
	 * and channel, and it fixes the element order in the output.
	 */
	@XmlRootElement(name="recording")
	@XmlType(propOrder={"startAt","duration","fromNumber","toNumber","fromExtension","toExtension","direction","agentName","channelNo","digits","notes","flags"})
	private static class XmlMetaData {
		@XmlElement(name="startAt")
		public String startAt = "";
		@XmlElement(name="duration")
		public String duration = "";
		@XmlElement(name="fromNumber")
		public String fromNumber = "";
		@XmlElement(name="toNumber")
		public String toNumber = "";
		@XmlElement(name="fromExtension")
		public String fromExtension = "";
		@XmlElement(name="toExtension")
		public String toExtension = "";
		@XmlElement(name="direction")
		public String direction = "";
		@XmlElement(name="agent")
		public String agentName = "";
		// -1 survives only through the no-arg constructor, because the DTO constructor always
		// overwrites it.
		@XmlElement(name="channel")
		public int channelNo = -1;
		@XmlElement(name="digits")
		public String digits = "";
		@XmlElement(name="notes")
		public String notes = "";
		@XmlElement(name="flags")
		public String flags = "";

		// JAXB needs a no-arg constructor to build its context for this class.
		public XmlMetaData() {};

		public XmlMetaData(RecordingDTO dto) {
			// format receives the numeric epoch milliseconds, so 0 gives
			// "1970-01-01T00:00:00.000Z". The literal 'Z' is only correct because the static block
			// sets UTC.
			startAt = sdfStartAt.format(dto.startDateTime);
			// Hours are not capped at 24; for example 3723500 ms prints as 01:02:03.500.
			duration = DisplayUtility.getDisplayDurationMs(dto.duration);
			fromNumber = dto.fromNumber == null ? "" : dto.fromNumber;
			toNumber = dto.toNumber == null ? "" : dto.toNumber;
			fromExtension = dto.fromExtension == null ? "" : dto.fromExtension;
			toExtension = dto.toExtension == null ? "" : dto.toExtension;
			// Only codes 0, 1 and 2 have names, and any other value such as 5 or -1 is written as
			// "unknown".
			switch(dto.direction) {
            	case 0:
            		direction = "incoming";
            		break;
            	case 1:
            		direction = "outgoing";
            		break;
            	case 2:
            		direction = "internal";
            		break;
            	default:
            		direction = "unknown";
            		break;
			}
			agentName = dto.agentName == null ? "" : dto.agentName;
			channelNo = dto.channelNo;
			digits = dto.dtmfDigits == null ? "" : dto.dtmfDigits;
			notes = dto.notes == null ? "" : dto.notes;
			flags = DisplayUtility.getDisplayFlags(dto);
		}
	}

	/**
	 * The file element comes after all the inherited elements, because JAXB writes superclass
	 * properties first.
	 */
	@XmlRootElement(name="recording")
	private static class CallMinerXmlMetadata extends XmlMetaData {
		@XmlElement(name="file")
		public String fileName = "";

		public CallMinerXmlMetadata() {
			super();
		}

		public CallMinerXmlMetadata(RecordingDTO dto, String fileName) {
			super(dto);
			this.fileName = fileName;
		}
	}

	/**
	 * SimpleDateFormat is not thread-safe, and this shared static instance is used without
	 * locking.
	 */
	private static SimpleDateFormat sdfStartAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	static {
		// Runs once at class load, before any toXml call can format a date.
		sdfStartAt.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	public static String toXml(RecordingDTO dto) throws JAXBException {
		XmlMetaData md = new XmlMetaData(dto);
		JAXBContext context = JAXBContext.newInstance(XmlMetaData.class);
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT,Boolean.TRUE);
		// The fragment flag omits the XML declaration, so the string starts directly with the
		// recording element.
		marshaller.setProperty( Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
		StringWriter sw = new StringWriter();
		marshaller.marshal(md, sw);
		return sw.toString();
	}

	/**
	 * Without the fragment flag, this output begins with the XML declaration.
	 */
	public static String toXml(RecordingDTO dto, String fileName) throws JAXBException {
		CallMinerXmlMetadata md = new CallMinerXmlMetadata(dto, fileName);
		JAXBContext context = JAXBContext.newInstance(CallMinerXmlMetadata.class);
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT,Boolean.TRUE);
		StringWriter sw = new StringWriter();
		marshaller.marshal(md, sw);
		return sw.toString();
	}

}
