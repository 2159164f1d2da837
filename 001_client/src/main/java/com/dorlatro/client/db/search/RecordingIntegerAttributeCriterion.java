/*
 * Wraps a search criterion whose value is an Integer, so it can be shown to the user and read from
 * or written to XML through JAXB. Construction and storage are handed to
 * RecordingAttributeCriterion. toString builds a localised sentence from the optional conjunction,
 * the attribute, the comparator and the value. The overridden getters and setters only call the
 * superclass, so the JAXB annotations sit on the concrete type.
 */
package com.dorlatro.client.db.search;

import com.dorlatro.client.gui.DisplayUtility;
import com.dorlatro.i18n.EnumI18NFormat;
import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.ConjunctionType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An Integer attribute criterion for search.
 * 
 * @see com.dorlatro.search.Criterion
 */
@XmlRootElement
public class RecordingIntegerAttributeCriterion extends RecordingAttributeCriterion<Integer> {

	/**
	 * Create empty criterion
	 */
	public RecordingIntegerAttributeCriterion() {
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
	public RecordingIntegerAttributeCriterion(RecordingAttribute attribute, ComparatorType comparator, Integer value) {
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
	public RecordingIntegerAttributeCriterion(ConjunctionType conjunction, RecordingAttribute attribute, ComparatorType comparator, Integer value) {
		super(conjunction, attribute, comparator, value);
	}

	/**
	 * The conjunction comes first and only when set, so a criterion without one reads as
	 * "attribute comparator value". Each enum part is turned into text by its own EnumI18NFormat.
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
		// DIRECTION values are turned into display text by DisplayUtility.getDisplayDirection;
		// every other attribute shows the plain number from value.toString().
		switch (attribute) {
		case DIRECTION:
			sb.append(DisplayUtility.getDisplayDirection(value));
			break;
		default:
			sb.append(value.toString());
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

	/**
	 * This annotation is on the setter, unlike the other properties, so JAXB maps the comparator
	 * property through this side of the pair.
	 */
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
	 * The value type is generic in the superclass, so type = Integer.class tells JAXB which
	 * concrete class to write and read for the value element.
	 */
	@Override
	@XmlElement(type = Integer.class)
	public Integer getValue() {
		return (super.getValue());
	}

	@Override
	public void setValue(Integer value) {
		super.setValue(value);
	}

}
