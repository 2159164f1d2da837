package com.dorlatro.client.db.search;

import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.ConjunctionType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A string attribute criterion for search.
 * 
 * @see com.dorlatro.search.Criterion
 */
@XmlRootElement
public class RecordingStringAttributeCriterion extends RecordingAttributeCriterion<String> {

	/**
	 * Create empty criterion
	 */
	public RecordingStringAttributeCriterion() {
		super();
	}

	/**
	 * Create base criterion
	 * 
	 * @param attribute The attribute
	 * @param comparator The comparator
	 * @param value The value
	 */
	public RecordingStringAttributeCriterion(RecordingAttribute attribute, ComparatorType comparator, String value) {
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
	public RecordingStringAttributeCriterion(ConjunctionType conjunction, RecordingAttribute attribute,
			ComparatorType comparator, String value) {
		super(conjunction, attribute, comparator, value);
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

	/**
	 * Narrowed to RecordingAttribute so JAXB binds the concrete enum type.
	 */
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
	 * A String needs no type hint for JAXB, unlike the Integer and Long versions of this
	 * criterion.
	 */
	@Override
	@XmlElement
	public String getValue() {
		return (super.getValue());
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);
	}

}
