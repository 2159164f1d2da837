/*
 * Base class for criteria that compare one RecordingAttribute of a recording with a value of type
 * V, adding only a readable text form to what Criterion provides. Being @XmlTransient, it gets no
 * XML element of its own; JAXB folds its properties into the typed subclasses, which re-declare
 * the accessors to annotate them.
 */
package com.dorlatro.client.db.search;

import com.dorlatro.i18n.EnumI18NFormat;
import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.ConjunctionType;
import com.dorlatro.search.Criterion;

import javax.xml.bind.annotation.XmlTransient;

/**
 *  Represents a criterion on attributes of the Recording
 *  table.
 */
@XmlTransient
public class RecordingAttributeCriterion<V>
extends Criterion<RecordingAttribute, V>
{
    public RecordingAttributeCriterion()
    {
        super();
    }

    public RecordingAttributeCriterion(RecordingAttribute attribute,
                                       ComparatorType comparator,
                                       V value)
    {
        super(attribute, comparator, value);
    }

    public RecordingAttributeCriterion(ConjunctionType conjunction,
                                       RecordingAttribute attribute,
                                       ComparatorType comparator,
                                       V value)
    {
        super(conjunction, attribute, comparator, value);
    }

    @Override
    public String toString()
    {
        // The text is the localized conjunction when one is set, then attribute, comparator and
        // value, each separated by one space.
        StringBuffer sb = new StringBuffer();
        if (conjunction != null)
        {
            EnumI18NFormat<ConjunctionType> conjunctionFormat = new EnumI18NFormat<ConjunctionType>();
            sb.append(conjunctionFormat.format(conjunction) + " ");
        }
        EnumI18NFormat<RecordingAttribute> attributeFormat = new EnumI18NFormat<RecordingAttribute>();
        EnumI18NFormat<ComparatorType> comparatorFormat = new EnumI18NFormat<ComparatorType>();
        sb.append(attributeFormat.format(attribute)
                  + " "
                  + comparatorFormat.format(comparator)
                  + " "
                  + value.toString());
        return sb.toString();
    }
}
