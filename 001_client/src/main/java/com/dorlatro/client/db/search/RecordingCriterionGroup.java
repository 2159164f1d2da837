/*
 * Holds a list of criteria and further groups together with an optional conjunction, and shows
 * itself in text only as a placeholder. The list may mix the five typed criterion classes with
 * nested groups to any depth, which RecordingCriteriaUtility.hasEmptyGroup walks recursively.
 */
package com.dorlatro.client.db.search;

import com.dorlatro.i18n.EnumI18NFormat;
import com.dorlatro.search.ConjunctionType;
import com.dorlatro.search.CriterionGroup;
import com.dorlatro.search.Joinable;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *  Represents a group of Criterion that can be evaluated as
 *  one Criterion against Recording table rows.
 */
@XmlRootElement
public class RecordingCriterionGroup
extends CriterionGroup
{
    /**
     * JAXB uses this no-argument constructor when reading XML; the conjunction and list then come
     * from the setters.
     */
    public RecordingCriterionGroup()
    {
        super();
    }

    public RecordingCriterionGroup(ConjunctionType conjunction)
    {
        super(conjunction);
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

    /**
     * The wrapper puts all entries inside one element, and each entry is written under the element
     * name mapped to its class, so a mixed list can be read back into the right types. A new
     * criterion class must be added both here and to the JAXBContext class lists in
     * RecordingCriteriaUtility.
     */
    @XmlElementWrapper
    @XmlElementRefs({@XmlElementRef(name="recordingBitSetAttributeCriterion",
                                    type=RecordingBitSetAttributeCriterion.class),
                     @XmlElementRef(name="recordingBooleanAttributeCriterion",
                                    type=RecordingBooleanAttributeCriterion.class),
                     @XmlElementRef(name="recordingIntegerAttributeCriterion",
                                    type=RecordingIntegerAttributeCriterion.class),
                     @XmlElementRef(name="recordingLongAttributeCriterion",
                                    type=RecordingLongAttributeCriterion.class),
                     @XmlElementRef(name="recordingStringAttributeCriterion",
                                    type=RecordingStringAttributeCriterion.class),
                     @XmlElementRef(name="recordingCriterionGroup",
                                    type=RecordingCriterionGroup.class)})
    public List<Joinable> getCriterionList()
    {
        return super.getCriterionList();
    }

    public void setCriterionList(List<Joinable> criterionList)
    {
        super.setCriterionList(criterionList);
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
        // Contents are never listed; with no conjunction the text is just "(...)".
        sb.append("(...)");
        return sb.toString();
    }

}
