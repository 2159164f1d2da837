package com.dorlatro.search;

import javax.xml.bind.annotation.XmlTransient;

/**
 * One comparison of an attribute with a value, joined to the criterion before it by a
 * conjunction. Subclasses choose the attribute and value types and their XML binding.
 */
@XmlTransient
public abstract class Criterion<A, V> implements Joinable
{
	/**
	 * Null for the first criterion of a group, which joins nothing before it.
	 */
	protected ConjunctionType conjunction;
	protected A attribute;
	protected ComparatorType comparator;
	protected V value;

	public Criterion()
	{
		super();
	}

	/**
	 * Leaves the conjunction null, as the first criterion of a group needs.
	 */
	public Criterion(A attribute, ComparatorType comparator, V value)
	{
		this(null, attribute, comparator, value);
	}

	/**
	 * Every field is stored as given, with no checks; any of them may be null.
	 */
	public Criterion(ConjunctionType conjunction, A attribute, ComparatorType comparator, V value)
	{
		super();
		this.conjunction = conjunction;
		this.attribute = attribute;
		this.comparator = comparator;
		this.value = value;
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

	public A getAttribute()
	{
		return attribute;
	}

	public void setAttribute(A attribute)
	{
		this.attribute = attribute;
	}

	public ComparatorType getComparator()
	{
		return comparator;
	}

	public void setComparator(ComparatorType comparator)
	{
		this.comparator = comparator;
	}

	public V getValue()
	{
		return value;
	}

	public void setValue(V value)
	{
		this.value = value;
	}
}
