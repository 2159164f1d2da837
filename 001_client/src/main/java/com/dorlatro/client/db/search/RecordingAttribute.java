package com.dorlatro.client.db.search;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *  Represents the various attributes of the Recording that
 *  can be represented in Criteria (i.e. searched on).
 */
@XmlRootElement
@XmlEnum (value = String.class)
public enum RecordingAttribute
{
    // Constant names are the XML values, so renaming one breaks criteria already saved as XML.
    START_AT,
    END_AT,
    DURATION,
    FROM_NUMBER,
    TO_NUMBER,
    FROM_EXTENSION,
    TO_EXTENSION,
    DIRECTION,
    AGENT,
    CHANNEL,
    DTMF,
    NOTES,
    FLAGS,
    LOCKED
}
