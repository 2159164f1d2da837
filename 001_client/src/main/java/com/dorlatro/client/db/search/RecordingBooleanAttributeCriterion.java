/*
 * Criterion with a Boolean value that keeps the base class's text form. Its accessors only forward
 * to the inherited ones so JAXB element annotations can be placed on them, and @XmlRootElement
 * lets a criterion group hold it under its own element name.
 */
package com.dorlatro.client.db.search;

import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.ConjunctionType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *  Represents a criterion on boolean attributes of the Recording
 *  table.
 */
@XmlRootElement
public class RecordingBooleanAttributeCriterion
extends RecordingAttributeCriterion<Boolean>
{
    /**
     * JAXB calls this no-argument constructor when reading XML, then fills the properties through
     * the setters.
     */
    public RecordingBooleanAttributeCriterion()
    {
        super();
    }

    public RecordingBooleanAttributeCriterion(RecordingAttribute attribute,
                                         ComparatorType comparator,
                                         Boolean value)
    {
        super(attribute, comparator, value);
    }

    public RecordingBooleanAttributeCriterion(ConjunctionType conjunction,
                                         RecordingAttribute attribute,
                                         ComparatorType comparator,
                                         Boolean value)
    {
        super(conjunction, attribute, comparator, value);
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
     * The annotation is on the setter rather than the getter; JAXB accepts either member of the
     * pair.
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
     * type=Boolean.class fixes the XML type of the value, which the generic base leaves as V.
     */
    @XmlElement(type=Boolean.class)
    public Boolean getValue()
    {
        return super.getValue();
    }    

    public void setValue(Boolean value)
    {
        super.setValue(value);
    }
}
