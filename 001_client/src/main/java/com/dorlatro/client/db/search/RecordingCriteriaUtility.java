/*
 * Static helpers for recording search criteria: which comparators each attribute offers, which
 * attributes can be searched, construction of the typed criterion that fits a value, conversion to
 * and from XML, and checks for match-all criteria and empty groups. COMPARATORS_MAP is filled once
 * in the static initializer and only read afterwards. The getAttributeCriterion overloads pick the
 * criterion subclass from the attribute and the value's Java type, returning null when the two do
 * not fit. getXml and getRecordingCriteria pass RecordingCriteria to and from XML text with JAXB,
 * returning null on failure.
 */
package com.dorlatro.client.db.search;

import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.ConjunctionType;
import com.dorlatro.search.Joinable;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingCriteriaUtility
{
    private static Logger logger = LoggerFactory.getLogger(RecordingCriteriaUtility.class);

    /**
     * Searchable attributes mapped to their comparators in the order added; END_AT and LOCKED get
     * no entry. Being an EnumMap, it iterates in enum declaration order.
     */
    private static final Map<RecordingAttribute,List<ComparatorType>> COMPARATORS_MAP;

    static
    {
        COMPARATORS_MAP = new EnumMap<RecordingAttribute,List<ComparatorType>>(RecordingAttribute.class);
        // Each attribute receives a freshly created list, so no two entries share one even where
        // their contents are equal.
        List<ComparatorType> l = new LinkedList<ComparatorType>();

        // START_AT adds BEFORE and AFTER to equality, while DURATION and CHANNEL below use LESS
        // and MORE instead.
        l.add(ComparatorType.IS);
        l.add(ComparatorType.IS_NOT);
        l.add(ComparatorType.BEFORE);
        l.add(ComparatorType.AFTER);
        COMPARATORS_MAP.put(RecordingAttribute.START_AT, l);

        l = new LinkedList<ComparatorType>();
        l.add(ComparatorType.IS);
        l.add(ComparatorType.IS_NOT);
        l.add(ComparatorType.LESS);
        l.add(ComparatorType.MORE);
        COMPARATORS_MAP.put(RecordingAttribute.DURATION, l);

        // FROM_NUMBER, TO_NUMBER, both extensions, AGENT and DTMF, which getAttributeCriterion
        // builds as string criteria, allow PATTERN beside equality.
        l = new LinkedList<ComparatorType>();
        l.add(ComparatorType.IS);
        l.add(ComparatorType.IS_NOT);
        l.add(ComparatorType.PATTERN);
        COMPARATORS_MAP.put(RecordingAttribute.FROM_NUMBER, l);

        l = new LinkedList<ComparatorType>();
        l.add(ComparatorType.IS);
        l.add(ComparatorType.IS_NOT);
        l.add(ComparatorType.PATTERN);
        COMPARATORS_MAP.put(RecordingAttribute.TO_NUMBER, l);

        l = new LinkedList<ComparatorType>();
        l.add(ComparatorType.IS);
        l.add(ComparatorType.IS_NOT);
        l.add(ComparatorType.PATTERN);
        COMPARATORS_MAP.put(RecordingAttribute.FROM_EXTENSION, l);

        l = new LinkedList<ComparatorType>();
        l.add(ComparatorType.IS);
        l.add(ComparatorType.IS_NOT);
        l.add(ComparatorType.PATTERN);
        COMPARATORS_MAP.put(RecordingAttribute.TO_EXTENSION, l);

        // DIRECTION, built as an Integer criterion, offers only equality tests.
        l = new LinkedList<ComparatorType>();
        l.add(ComparatorType.IS);
        l.add(ComparatorType.IS_NOT);
        COMPARATORS_MAP.put(RecordingAttribute.DIRECTION, l);

        l = new LinkedList<ComparatorType>();
        l.add(ComparatorType.IS);
        l.add(ComparatorType.IS_NOT);
        l.add(ComparatorType.PATTERN);
        COMPARATORS_MAP.put(RecordingAttribute.AGENT, l);

        l = new LinkedList<ComparatorType>();
        l.add(ComparatorType.IS);
        l.add(ComparatorType.IS_NOT);
        l.add(ComparatorType.LESS);
        l.add(ComparatorType.MORE);
        COMPARATORS_MAP.put(RecordingAttribute.CHANNEL, l);

        l = new LinkedList<ComparatorType>();
        l.add(ComparatorType.IS);
        l.add(ComparatorType.IS_NOT);
        l.add(ComparatorType.PATTERN);
        COMPARATORS_MAP.put(RecordingAttribute.DTMF, l);

        // NOTES is built as a string criterion too, but gets neither IS nor IS_NOT.
        l = new LinkedList<ComparatorType>();
        l.add(ComparatorType.PATTERN);  //  Only valid comparator
        COMPARATORS_MAP.put(RecordingAttribute.NOTES, l);

        // FLAGS, built as a BitSet criterion, offers only IS and IS_NOT.
        l = new LinkedList<ComparatorType>();
        l.add(ComparatorType.IS);
        l.add(ComparatorType.IS_NOT);
        COMPARATORS_MAP.put(RecordingAttribute.FLAGS, l);
    }

    /**
     * ra must be one of the keys set in the static block; END_AT and LOCKED have no list. Each
     * call returns a new array, so callers may change it without touching the map. For DIRECTION
     * the result is [IS, IS_NOT].
     */
    public static ComparatorType[] getSupportedComparators(RecordingAttribute ra)
    {
        List<ComparatorType> cList = COMPARATORS_MAP.get(ra);
        return cList.toArray(new ComparatorType[cList.size()]);
    }

    /**
     * Lists the same twelve attributes that COMPARATORS_MAP holds, in enum order without END_AT
     * and LOCKED, so every element returned can be passed to getSupportedComparators. A new array
     * is built on each call.
     */
    public static RecordingAttribute[] getRecordingAttributes()
    {
        RecordingAttribute[] raArray = { RecordingAttribute.START_AT,
                                         RecordingAttribute.DURATION,
                                         RecordingAttribute.FROM_NUMBER,
                                         RecordingAttribute.TO_NUMBER,
                                         RecordingAttribute.FROM_EXTENSION,
                                         RecordingAttribute.TO_EXTENSION,
                                         RecordingAttribute.DIRECTION,
                                         RecordingAttribute.AGENT,
                                         RecordingAttribute.CHANNEL,
                                         RecordingAttribute.DTMF,
                                         RecordingAttribute.NOTES,
                                         RecordingAttribute.FLAGS
        };

        return raArray;
    }

    /**
     * Extension for text produced by getXml, including the leading dot.
     */
    public static String getCriteriaFileExtension()
    {
        return ".xml";
    }

    @SuppressWarnings("unchecked")
    public static String getXml(RecordingCriteria criteria)
    {
        try
        {
            // Registers every concrete criterion class, the group and the criteria so each entry
            // of a group's mixed list can be matched to its class through the @XmlElementRef
            // names. A new JAXBContext is built on every call.
            JAXBContext context = JAXBContext.newInstance(RecordingAttribute.class,
                                                          RecordingAttributeCriterion.class,
                                                          RecordingBitSetAttributeCriterion.class,
                                                          RecordingBooleanAttributeCriterion.class,
                                                          RecordingLongAttributeCriterion.class,
                                                          RecordingIntegerAttributeCriterion.class,
                                                          RecordingStringAttributeCriterion.class,
                                                          RecordingCriterionGroup.class,
                                                          RecordingCriteria.class);
            Marshaller marshaller = context.createMarshaller();
            // Formatted output adds line breaks and indentation, making the text readable without
            // changing its content.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            StringWriter sw = new StringWriter();
            marshaller.marshal(criteria, sw);
            return sw.toString();
        }
        catch (JAXBException e)
        {
            // Failure is logged and null returned instead of thrown, so callers must check for
            // null.
            logger.error("Unexpected JAXB problem", e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static RecordingCriteria getRecordingCriteria(String xml)
    {
        try
        {
            // Keep this class list the same as in getXml, or XML that getXml wrote may not be read
            // back.
            JAXBContext context = JAXBContext.newInstance(RecordingAttribute.class,
                                                          RecordingAttributeCriterion.class,
                                                          RecordingBitSetAttributeCriterion.class,
                                                          RecordingBooleanAttributeCriterion.class,
                                                          RecordingLongAttributeCriterion.class,
                                                          RecordingIntegerAttributeCriterion.class,
                                                          RecordingStringAttributeCriterion.class,
                                                          RecordingCriterionGroup.class,
                                                          RecordingCriteria.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            // xml must be non-null; StringReader rejects null with NullPointerException, which is
            // not caught here.
            StringReader stringReader = new StringReader(xml);
            // The cast assumes the root element is a recordingCriteria; another registered root,
            // such as a lone criterion, would unmarshal to a different class and make the cast
            // throw ClassCastException.
            return (RecordingCriteria)unmarshaller.unmarshal(stringReader);
        }
        catch (JAXBException e)
        {
            // As in getXml, malformed or mismatched XML is logged and yields null.
            logger.error("Unexpected JAXB problem", e);
            return null;
        }
    }

    /**
     *  Criteria that contains a single RecordingCriterionGroup,
     *  which itself contains no RecordingCriterion; this means
     *  it will select all Recording rows.
     */
    public static RecordingCriteria getMatchAllRecordingCriteria()
    {
        RecordingCriteria rc = new RecordingCriteria();
        RecordingCriterionGroup rcg = new RecordingCriterionGroup();
        // Relies on a new RecordingCriteria exposing a non-null, modifiable group list; the group
        // is left without criteria, which is exactly the shape isMatchAllCriteria tests for.
        rc.getCriterionGroupList().add(rcg);
        return rc;
    }

    public static boolean isMatchAllCriteria(RecordingCriteria rc)
    {
        // Recognises the match-all shape by getCount being 1 on the criteria and 0 on its first
        // group, so a hand-built criteria with one empty group counts too. rc must be non-null.
        return ((rc.getCount() == 1)
                && (rc.getCriterionGroupList().get(0).getCount() == 0));
    }

    /**
     * Reports a group whose getCount is 0 or less, at the top level or nested at any depth, except
     * the single empty group of match-all criteria, which is allowed. Example: two top-level
     * groups with the second empty gives true when the loop reaches the second; match-all criteria
     * gives false before the loop.
     */
    public static boolean hasEmptyGroup(RecordingCriteria rc)
    {
        if (isMatchAllCriteria(rc))
        {
            return false;
        }
        for (RecordingCriterionGroup rcg : rc.getCriterionGroupList())
        {
            // A top-level group with no entries is reported at once; otherwise the overload below
            // searches its nested groups before the loop moves on.
            if ((rcg.getCount() <= 0) || hasEmptyGroup(rcg))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at groups nested inside rcg, not at rcg itself, which the caller checks; plain
     * criteria are skipped. The search goes depth first and stops at the first empty group found.
     */
    public static boolean hasEmptyGroup(RecordingCriterionGroup rcg)
    {
        List<Joinable> joinableList = rcg.getCriterionList();
        for (Joinable j : joinableList)
        {
            if (j instanceof RecordingCriterionGroup)
            {
                RecordingCriterionGroup jrcg = (RecordingCriterionGroup)j;
                // Checked before recursing, so an empty nested group is reported without
                // descending into it.
                if (jrcg.getCount() <= 0)
                {
                    return true;
                }

                if (hasEmptyGroup(jrcg))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Overloads are chosen by the value's static type, and each accepts only the attributes of
     * that type, returning null for any other; attribute must be non-null for the switch. This one
     * builds a RecordingLongAttributeCriterion for START_AT, END_AT and DURATION. Example: 60L
     * with DURATION gives a Long criterion, but 60L with CHANNEL gives null.
     */
    public static RecordingAttributeCriterion getAttributeCriterion(RecordingAttribute attribute,
                                                                    ComparatorType comparator,
                                                                    Long value)
    {
        RecordingAttributeCriterion rac = null;
        switch (attribute)
        {
        case START_AT:
        case END_AT:
        case DURATION:
            return new RecordingLongAttributeCriterion(attribute, comparator, value);
        case FROM_NUMBER:
        case TO_NUMBER:
        case FROM_EXTENSION:
        case TO_EXTENSION:
        case AGENT:
        case DTMF:
        case NOTES:
            break;
        case DIRECTION:
        case CHANNEL:
            break;
        case FLAGS:
            break;
        }
        return rac;
    }

    /**
     * Same mapping as the overload above, with the conjunction passed to the new criterion.
     */
    public static RecordingAttributeCriterion getAttributeCriterion(ConjunctionType conjunction,
                                                                    RecordingAttribute attribute,
                                                                    ComparatorType comparator,
                                                                    Long value)
    {
        RecordingAttributeCriterion rac = null;
        switch (attribute)
        {
        case START_AT:
        case END_AT:
        case DURATION:
            return new RecordingLongAttributeCriterion(conjunction, attribute, comparator, value);
        case FROM_NUMBER:
        case TO_NUMBER:
        case FROM_EXTENSION:
        case TO_EXTENSION:
        case AGENT:
        case DTMF:
        case NOTES:
            break;
        case DIRECTION:
        case CHANNEL:
            break;
        case FLAGS:
            break;
        }
        return rac;
    }

    /**
     * Integer values fit DIRECTION and CHANNEL only. An int literal such as 5 resolves to this
     * overload by boxing, so CHANNEL with 5 yields a RecordingIntegerAttributeCriterion.
     */
    public static RecordingAttributeCriterion getAttributeCriterion(RecordingAttribute attribute,
                                                                    ComparatorType comparator,
                                                                    Integer value)
    {
        RecordingAttributeCriterion rac = null;
        switch (attribute)
        {
        case START_AT:
        case END_AT:
        case DURATION:
            break;
        case FROM_NUMBER:
        case TO_NUMBER:
        case FROM_EXTENSION:
        case TO_EXTENSION:
        case AGENT:
        case DTMF:
        case NOTES:
            break;
        case DIRECTION:
        case CHANNEL:
            return new RecordingIntegerAttributeCriterion(attribute, comparator, value);
        case FLAGS:
            break;
        }
        return rac;
    }

    /**
     * Integer mapping as above, with the conjunction passed on.
     */
    public static RecordingAttributeCriterion getAttributeCriterion(ConjunctionType conjunction,
                                                                    RecordingAttribute attribute,
                                                                    ComparatorType comparator,
                                                                    Integer value)
    {
        RecordingAttributeCriterion rac = null;
        switch (attribute)
        {
        case START_AT:
        case END_AT:
        case DURATION:
            break;
        case FROM_NUMBER:
        case TO_NUMBER:
        case FROM_EXTENSION:
        case TO_EXTENSION:
        case AGENT:
        case DTMF:
        case NOTES:
            break;
        case DIRECTION:
        case CHANNEL:
            return new RecordingIntegerAttributeCriterion(conjunction, attribute, comparator, value);
        case FLAGS:
            break;
        }
        return rac;
    }

    /**
     * String values fit FROM_NUMBER, TO_NUMBER, both extensions, AGENT, DTMF and NOTES, which map
     * to RecordingStringAttributeCriterion.
     */
    public static RecordingAttributeCriterion getAttributeCriterion(RecordingAttribute attribute,
                                                                    ComparatorType comparator,
                                                                    String value)
    {
        RecordingAttributeCriterion rac = null;
        switch (attribute)
        {
        case START_AT:
        case END_AT:
        case DURATION:
            break;
        case FROM_NUMBER:
        case TO_NUMBER:
        case FROM_EXTENSION:
        case TO_EXTENSION:
        case AGENT:
        case DTMF:
        case NOTES:
            return new RecordingStringAttributeCriterion(attribute, comparator, value);
        case DIRECTION:
        case CHANNEL:
            break;
        case FLAGS:
            break;
        }
        return rac;
    }

    /**
     * String mapping as above, with the conjunction passed on.
     */
    public static RecordingAttributeCriterion getAttributeCriterion(ConjunctionType conjunction,
                                                                    RecordingAttribute attribute,
                                                                    ComparatorType comparator,
                                                                    String value)
    {
        RecordingAttributeCriterion rac = null;
        switch (attribute)
        {
        case START_AT:
        case END_AT:
        case DURATION:
            break;
        case FROM_NUMBER:
        case TO_NUMBER:
        case FROM_EXTENSION:
        case TO_EXTENSION:
        case AGENT:
        case DTMF:
        case NOTES:
            return new RecordingStringAttributeCriterion(conjunction, attribute, comparator, value);
        case DIRECTION:
        case CHANNEL:
            break;
        case FLAGS:
            break;
        }
        return rac;
    }

    /**
     * A RecordingFlagsSet fits FLAGS only; LOCKED has no case in any overload and so also returns
     * null.
     */
    public static RecordingAttributeCriterion getAttributeCriterion(RecordingAttribute attribute,
                                                                    ComparatorType comparator,
                                                                    RecordingFlagsSet value)
    {
        RecordingAttributeCriterion rac = null;
        switch (attribute)
        {
        case START_AT:
        case END_AT:
        case DURATION:
        case FROM_NUMBER:
        case TO_NUMBER:
        case FROM_EXTENSION:
        case TO_EXTENSION:
        case AGENT:
        case DTMF:
        case NOTES:
        case DIRECTION:
        case CHANNEL:
            break;
        case FLAGS:
            // The flag set becomes the criterion's BitSet value, which its toString turns into
            // flag names.
            return new RecordingBitSetAttributeCriterion(attribute, comparator, value);
        }
        return rac;
    }

    /**
     * Flag-set mapping as above, with the conjunction passed on.
     */
    public static RecordingAttributeCriterion getAttributeCriterion(ConjunctionType conjunction,
                                                                    RecordingAttribute attribute,
                                                                    ComparatorType comparator,
                                                                    RecordingFlagsSet value)
    {
        RecordingAttributeCriterion rac = null;
        switch (attribute)
        {
        case START_AT:
        case END_AT:
        case DURATION:
        case FROM_NUMBER:
        case TO_NUMBER:
        case FROM_EXTENSION:
        case TO_EXTENSION:
        case AGENT:
        case DTMF:
        case NOTES:
        case DIRECTION:
        case CHANNEL:
            break;
        case FLAGS:
            return new RecordingBitSetAttributeCriterion(conjunction, attribute, comparator, value);
        }
        return rac;
    }
}
