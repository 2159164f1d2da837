/*
 * Root object for a whole recording search: a list of RecordingCriterionGroup objects, written to
 * and read from XML by RecordingCriteriaUtility.
 */
package com.dorlatro.client.db.search;

import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.search.Criteria;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *  Represents one or more groups of criteria definitions for
 *  retrieving rows from the Recording table.
 */
@XmlRootElement
public class RecordingCriteria
extends Criteria<RecordingCriterionGroup>
{
    /**
     * Re-declared only so the group list is mapped as an XML element.
     */
    @XmlElement
    public List<RecordingCriterionGroup> getCriterionGroupList()
    {
        return super.getCriterionGroupList();
    }

    public void setCriterionGroupList(List<RecordingCriterionGroup> criterionGroupList)
    {
        super.setCriterionGroupList(criterionGroupList);
    }

    @Override
    public String toString()
    {
        // Always the same localized label, whatever the groups hold.
        return LanguageBundle.getInstance().getText("form.field.criteria");
    }
}
