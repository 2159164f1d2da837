package com.dorlatro.search;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Criteria and nested groups evaluated together as one criterion, joined to the one before it by
 * a conjunction.
 */
@XmlTransient
public class CriterionGroup implements Joinable
{
	protected ConjunctionType conjunction;
	/**
	 * Holds criteria and nested groups alike, and each is joined to the entry before it by its own
	 * conjunction.
	 */
	private List<Joinable> criterionList = new ArrayList<Joinable>();

	public CriterionGroup()
	{
		super();
	}

	/**
	 * A null conjunction marks the first group of a list.
	 */
	public CriterionGroup(ConjunctionType conjunction)
	{
		super();
		this.conjunction = conjunction;
	}

	@Override
	public ConjunctionType getConjunction()
	{
		return conjunction;
	}

	public void setConjunction(ConjunctionType conjunction)
	{
		this.conjunction = conjunction;
	}

	/**
	 * The live list, never null; callers add to it directly.
	 */
	public List<Joinable> getCriterionList()
	{
		return criterionList;
	}

	/**
	 * A null list is replaced by an empty one, so the list getter never returns null.
	 */
	public void setCriterionList(List<Joinable> criterionList)
	{
		this.criterionList = (criterionList == null ? new ArrayList<Joinable>() : criterionList);
	}

	/**
	 * The number of direct entries; the entries of nested groups are not counted.
	 */
	public int getCount()
	{
		return criterionList.size();
	}
}
