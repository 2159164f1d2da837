package com.dorlatro.client.db.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.ConjunctionType;

class RecordingCriteriaUtilityTest
{
	/**
	 * (start after T AND notes match AND (channel 2 OR flags tagged+locked) AND not locked) OR
	 * (from number 100), written as XML and read back.
	 */
	@Test
	void criteriaTreeSurvivesXml()
	{
		RecordingFlagsSet flags = new RecordingFlagsSet();
		flags.setTagged(true);
		flags.setLocked(true);
		RecordingCriterionGroup nested = new RecordingCriterionGroup(ConjunctionType.AND);
		nested.getCriterionList().add(new RecordingIntegerAttributeCriterion(RecordingAttribute.CHANNEL, ComparatorType.IS, 2));
		nested.getCriterionList().add(new RecordingBitSetAttributeCriterion(ConjunctionType.OR, RecordingAttribute.FLAGS, ComparatorType.IS, flags));
		RecordingCriterionGroup first = new RecordingCriterionGroup();
		first.getCriterionList().add(new RecordingLongAttributeCriterion(RecordingAttribute.START_AT, ComparatorType.AFTER, 1614592800000L));
		first.getCriterionList().add(new RecordingStringAttributeCriterion(ConjunctionType.AND, RecordingAttribute.NOTES, ComparatorType.PATTERN, "%O'Neil <%"));
		first.getCriterionList().add(nested);
		first.getCriterionList().add(new RecordingBooleanAttributeCriterion(ConjunctionType.AND, RecordingAttribute.LOCKED, ComparatorType.IS_NOT, true));
		RecordingCriterionGroup second = new RecordingCriterionGroup(ConjunctionType.OR);
		second.getCriterionList().add(new RecordingStringAttributeCriterion(RecordingAttribute.FROM_NUMBER, ComparatorType.IS, "100"));
		RecordingCriteria rc = new RecordingCriteria();
		rc.getCriterionGroupList().add(first);
		rc.getCriterionGroupList().add(second);

		String xml = RecordingCriteriaUtility.getXml(rc);
		assertNotNull(xml);
		RecordingCriteria read = RecordingCriteriaUtility.getRecordingCriteria(xml);
		assertEquals(xml, RecordingCriteriaUtility.getXml(read));

		assertEquals(2, read.getCount());
		assertEquals(ConjunctionType.OR, read.getCriterionGroupList().get(1).getConjunction());
		RecordingCriterionGroup readFirst = read.getCriterionGroupList().get(0);
		assertEquals(4, readFirst.getCount());
		RecordingCriterionGroup readNested = (RecordingCriterionGroup) readFirst.getCriterionList().get(2);
		assertEquals(ConjunctionType.AND, readNested.getConjunction());
		RecordingBitSetAttributeCriterion readFlags = (RecordingBitSetAttributeCriterion) readNested.getCriterionList().get(1);
		assertEquals(ConjunctionType.OR, readFlags.getConjunction());
		assertEquals(flags, readFlags.getValue());
		RecordingStringAttributeCriterion notes = (RecordingStringAttributeCriterion) readFirst.getCriterionList().get(1);
		assertEquals("%O'Neil <%", notes.getValue());
		assertEquals(ComparatorType.PATTERN, notes.getComparator());
		assertEquals(Long.valueOf(1614592800000L), ((RecordingLongAttributeCriterion) readFirst.getCriterionList().get(0)).getValue());

		// the texts shown for criteria come from the bundle
		LanguageBundle lb = LanguageBundle.getInstance();
		assertTrue(notes.toString().startsWith(lb.getText("enum.ConjunctionType.AND") + " " + lb.getText("enum.RecordingAttribute.NOTES")
				+ " " + lb.getText("enum.ComparatorType.PATTERN")), notes.toString());
		assertTrue(!notes.toString().contains("enum."), notes.toString());
	}
}
