/*
 * Wraps a search criterion whose value is a Long, so it can be shown to the user and read from or
 * written to XML through JAXB. Construction and storage are handed to RecordingAttributeCriterion.
 * toString builds a localised sentence from the optional conjunction, the attribute and the
 * comparator, then formats the value by attribute. The getter and setter overrides only call the
 * superclass and carry the JAXB annotations.
 */
package com.dorlatro.client.db.search;

import com.dorlatro.client.gui.DisplayUtility;
import com.dorlatro.i18n.EnumI18NFormat;
import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.ConjunctionType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A long attribute criterion for search.
 * 
 * @see com.dorlatro.search.Criterion
 */
@XmlRootElement
public class RecordingLongAttributeCriterion extends RecordingAttributeCriterion<Long> {

	/**
	 * Create empty criterion
	 */
	public RecordingLongAttributeCriterion() {
		// JAXB uses this no-argument constructor to create an empty object, then fills each
		// property through the setters below.
		super();
	}

	/**
	 * Create base criterion
	 * 
	 * @param attribute The attribute
	 * @param comparator The comparator
	 * @param value The value
	 */
	public RecordingLongAttributeCriterion(RecordingAttribute attribute, ComparatorType comparator, Long value) {
		super(attribute, comparator, value);
	}

	/**
	 * Create logical criterion
	 * 
	 * @param conjunction The next conjunction
	 * @param attribute The attribute
	 * @param comparator The comparator
	 * @param value The value
	 */
	public RecordingLongAttributeCriterion(ConjunctionType conjunction, RecordingAttribute attribute,
			ComparatorType comparator, Long value) {
		super(conjunction, attribute, comparator, value);
	}

	/**
	 * The conjunction prefix is added only when one is set. Attribute and comparator are each
	 * localised by their own EnumI18NFormat and separated by single spaces.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (conjunction != null) {
			EnumI18NFormat<ConjunctionType> conjunctionFormat = new EnumI18NFormat<ConjunctionType>();
			sb.append(conjunctionFormat.format(conjunction) + " ");
		}
		EnumI18NFormat<RecordingAttribute> attributeFormat = new EnumI18NFormat<RecordingAttribute>();
		EnumI18NFormat<ComparatorType> comparatorFormat = new EnumI18NFormat<ComparatorType>();
		sb.append(attributeFormat.format(attribute) + " " + comparatorFormat.format(comparator) + " ");
		// The same Long is read in two ways: for START_AT it is formatted by
		// DisplayUtility.getDisplayDateTime, and for DURATION by
		// DisplayUtility.getDisplayDuration.
		switch (attribute) {
		case START_AT:
			sb.append(DisplayUtility.getDisplayDateTime(value));
			break;
		case DURATION:
			sb.append(DisplayUtility.getDisplayDuration(value));
			break;
		default:
			break;
		}
		return (sb.toString());
	}

	/* Overrides/implements for JAXB use. */

	@Override
	@XmlElement
	public ConjunctionType getConjunction() {
		return (super.getConjunction());
	}

	@Override
	public void setConjunction(ConjunctionType conjunction) {
		super.setConjunction(conjunction);
	}

	@Override
	@XmlElement
	public RecordingAttribute getAttribute() {
		return super.getAttribute();
	}

	@Override
	public void setAttribute(RecordingAttribute attribute) {
		super.setAttribute(attribute);
	}

	@Override
	@XmlElement
	public void setComparator(ComparatorType comparator) {
		super.setComparator(comparator);
	}

	@Override
	public ComparatorType getComparator() {
		return (super.getComparator());
	}

	/**
	 * The value type is generic in the superclass, so type = Long.class tells JAXB which concrete
	 * class to write and read for the value element.
	 */
	@Override
	@XmlElement(type = Long.class)
	public Long getValue() {
		return (super.getValue());
	}

	@Override
	public void setValue(Long value) {
		super.setValue(value);
	}

}
