/*
 * Criterion with a BitSet value, which RecordingCriteriaUtility builds for the FLAGS attribute
 * from a RecordingFlagsSet. Its toString names each set flag in localized words instead of
 * printing bit numbers. The accessors only forward to the inherited ones; they exist so JAXB
 * element annotations can sit on them, with BitSetXmlAdapter turning the value into an array of
 * longs. @XmlRootElement lets a criterion group hold it under its own element name.
 */
package com.dorlatro.client.db.search;

import com.dorlatro.i18n.EnumI18NFormat;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.ConjunctionType;

import java.util.BitSet;
import java.util.StringJoiner;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 *  Represents a criterion on bitwise attributes of the Recording
 *  table.
 */
@XmlRootElement
public class RecordingBitSetAttributeCriterion
extends RecordingAttributeCriterion<BitSet>
{
    public RecordingBitSetAttributeCriterion()
    {
        super();
    }

    public RecordingBitSetAttributeCriterion(RecordingAttribute attribute,
                                         ComparatorType comparator,
                                         BitSet value)
    {
        super(attribute, comparator, value);
    }

    public RecordingBitSetAttributeCriterion(ConjunctionType conjunction,
                                         RecordingAttribute attribute,
                                         ComparatorType comparator,
                                         BitSet value)
    {
        super(conjunction, attribute, comparator, value);
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        if (conjunction != null)
        {
            EnumI18NFormat<ConjunctionType> conjunctionFormat = new EnumI18NFormat<ConjunctionType>();
            sb.append(conjunctionFormat.format(conjunction) + " ");
        }
        EnumI18NFormat<RecordingAttribute> attributeFormat = new EnumI18NFormat<RecordingAttribute>();
        EnumI18NFormat<ComparatorType> comparatorFormat = new EnumI18NFormat<ComparatorType>();
        // Unlike the base class, the value is not appended here; the switch below picks its text,
        // and the trailing space separates it from the comparator.
        sb.append(attributeFormat.format(attribute)
                  + " "
                  + comparatorFormat.format(comparator)
                  + " ");
        // attribute must be set before calling, since switching on a null enum throws
        // NullPointerException.
        switch (attribute)
        {
        // Names are appended in this fixed order, separated by commas; a set bit without a case
        // here adds nothing.
        case FLAGS:
            // Each bit position stands for one recording flag
            StringJoiner names = new StringJoiner(", ");
            // The bit indices come from RecordingFlagsSet and the names from LanguageBundle keys;
            // if no listed bit is set the joiner stays empty, so the text ends with the comparator
            // and its space.
            if (value.get(RecordingFlagsSet.TAGGED))
            {
                names.add(LanguageBundle.getInstance().getText("form.value.tagged"));
            }
            if (value.get(RecordingFlagsSet.EMERGENCY))
            {
                names.add(LanguageBundle.getInstance().getText("form.value.emergency"));
            }
            if (value.get(RecordingFlagsSet.BROADCAST))
            {
                names.add(LanguageBundle.getInstance().getText("form.value.broadcast"));
            }
            if (value.get(RecordingFlagsSet.MULTICAST))
            {
                names.add(LanguageBundle.getInstance().getText("form.value.multicast"));
            }
            if (value.get(RecordingFlagsSet.LOCKED))
            {
                names.add(LanguageBundle.getInstance().getText("form.value.locked"));
            }
            if (value.get(RecordingFlagsSet.ARCHIVED))
            {
                names.add(LanguageBundle.getInstance().getText("form.value.archived"));
            }
            if (value.get(RecordingFlagsSet.TIMEDOUT))
            {
                names.add(LanguageBundle.getInstance().getText("form.value.timedout"));
            }
            if (value.get(RecordingFlagsSet.CONTINUED))
            {
                names.add(LanguageBundle.getInstance().getText("form.value.continued"));
            }
            if (value.get(RecordingFlagsSet.DAMAGED))
            {
                names.add(LanguageBundle.getInstance().getText("form.value.damaged"));
            }
            // Example: with only the TAGGED and LOCKED bits set, this appends the tagged text, ",
            // " and then the locked text.
            sb.append(names);
            break;
        default:
            // Any other attribute falls back to BitSet.toString, which prints the set indices,
            // such as {0, 3}.
            sb.append(value.toString());
            break;
        }
        return sb.toString();
    }

    @XmlElement
    public ConjunctionType getConjunction()
    {
        return super.getConjunction();
    }    

    public void setConjunction(ConjunctionType conjunction)
    {
        super.setConjunction(conjunction);
    }

    @XmlElement
    public RecordingAttribute getAttribute()
    {
        return super.getAttribute();
    }

    public void setAttribute(RecordingAttribute attribute)
    {
        super.setAttribute(attribute);
    }

    /**
     * The annotation sits on the setter here rather than the getter; JAXB accepts either member of
     * a getter and setter pair.
     */
    @XmlElement
    public void setComparator(ComparatorType comparator)
    {
        super.setComparator(comparator);
    }

    public ComparatorType getComparator()
    {
        return super.getComparator();
    }

    /**
     * On writing, the adapter turns the BitSet into longs, and on reading it rebuilds the set from
     * them.
     */
    @XmlElement
    @XmlJavaTypeAdapter(BitSetXmlAdapter.class)
    public BitSet getValue()
    {
        return super.getValue();
    }    

    public void setValue(BitSet value)
    {
        super.setValue(value);
    }

}
