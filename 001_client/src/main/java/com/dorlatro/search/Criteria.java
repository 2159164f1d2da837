package com.dorlatro.search;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

/**
 * One or more groups of criteria, each joined to the group before it by its conjunction.
 */
@XmlTransient
public class Criteria<G extends CriterionGroup>
{
	/**
	 * Never null: the setter swaps a null list for an empty one, so the getters can be used
	 * without a check.
	 */
	private List<G> criterionGroupList = new ArrayList<G>();

	/**
	 * The live list, never null; callers add to it directly.
	 */
	public List<G> getCriterionGroupList()
	{
		return criterionGroupList;
	}

	public void setCriterionGroupList(List<G> criterionGroupList)
	{
		this.criterionGroupList = (criterionGroupList == null ? new ArrayList<G>() : criterionGroupList);
	}

	/**
	 * The number of groups, which is 0 for new criteria.
	 */
	public int getCount()
	{
		return criterionGroupList.size();
	}
}
