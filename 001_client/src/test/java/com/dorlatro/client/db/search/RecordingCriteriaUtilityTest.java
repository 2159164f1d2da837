/*
 * Tests RecordingCriteriaUtility on criteria trees. A tree with a nested group, each kind of
 * attribute criterion and mixed conjunctions is written to XML, read back and written again. The
 * two XML strings, the nested flags value, the conjunctions and a pattern with XML-special
 * characters must all survive. A second test checks that hasEmptyGroup finds an empty group at the
 * top level.
 */
package com.dorlatro.client.db.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.ConjunctionType;
import com.dorlatro.search.Joinable;

class RecordingCriteriaUtilityTest
{
	/**
	 * (start after T AND notes match AND (channel 2 OR flags tagged+locked) AND not locked) OR
	 * (from number 100), written as XML and read back.
	 */
	@Test
	void criteriaTreeSurvivesXml()
	{
		// Two flags set; after reading back, the value is compared through RecordingFlagsSet's
		// equals.
		RecordingFlagsSet flags = new RecordingFlagsSet();
		flags.setTagged(true);
		flags.setLocked(true);
		// The nested group joins the first group with AND, and inside it the flags criterion is
		// ORed with the channel criterion.
		RecordingCriterionGroup nested = new RecordingCriterionGroup(ConjunctionType.AND);
		nested.getCriterionList().add(new RecordingIntegerAttributeCriterion(RecordingAttribute.CHANNEL, ComparatorType.IS, 2));
		nested.getCriterionList().add(new RecordingBitSetAttributeCriterion(ConjunctionType.OR, RecordingAttribute.FLAGS, ComparatorType.IS, flags));
		RecordingCriterionGroup first = new RecordingCriterionGroup();
		first.getCriterionList().add(new RecordingLongAttributeCriterion(RecordingAttribute.START_AT, ComparatorType.AFTER, 1614592800000L));
		first.getCriterionList().add(new RecordingStringAttributeCriterion(ConjunctionType.AND, RecordingAttribute.NOTES, ComparatorType.PATTERN, "%O'Neil <%"));
		first.getCriterionList().add(nested);
		// IS_NOT true on LOCKED stands for not locked.
		first.getCriterionList().add(new RecordingBooleanAttributeCriterion(ConjunctionType.AND, RecordingAttribute.LOCKED, ComparatorType.IS_NOT, true));
		RecordingCriterionGroup second = new RecordingCriterionGroup(ConjunctionType.OR);
		second.getCriterionList().add(new RecordingStringAttributeCriterion(RecordingAttribute.FROM_NUMBER, ComparatorType.IS, "100"));
		RecordingCriteria rc = new RecordingCriteria();
		rc.getCriterionGroupList().add(first);
		rc.getCriterionGroupList().add(second);

		String xml = RecordingCriteriaUtility.getXml(rc);
		assertNotNull(xml);
		RecordingCriteria read = RecordingCriteriaUtility.getRecordingCriteria(xml);
		// Writing the read tree again gives the same XML, so nothing is lost or reordered in the
		// round trip.
		assertEquals(xml, RecordingCriteriaUtility.getXml(read));

		List<Joinable> readFirst = read.getCriterionGroupList().get(0).getCriterionList();
		// The nested group is the third element of the first group, after the start and notes
		// criteria.
		RecordingCriterionGroup readNested = (RecordingCriterionGroup) readFirst.get(2);
		RecordingBitSetAttributeCriterion readFlags = (RecordingBitSetAttributeCriterion) readNested.getCriterionList().get(1);
		assertEquals(flags, readFlags.getValue());
		assertEquals(Arrays.asList(ConjunctionType.OR, ConjunctionType.AND, ConjunctionType.OR),
				Arrays.asList(read.getCriterionGroupList().get(1).getConjunction(), readNested.getConjunction(), readFlags.getConjunction()));
		// The quote and '<' in the pattern come back unchanged through XML.
		assertEquals("%O'Neil <%", ((RecordingStringAttributeCriterion) readFirst.get(1)).getValue());

		// The display text is taken from the original notes criterion, not the one read back.
		RecordingStringAttributeCriterion notes = (RecordingStringAttributeCriterion) first.getCriterionList().get(1);
		// the texts shown for criteria come from the bundle
		LanguageBundle lb = LanguageBundle.getInstance();
		// The display text begins with the bundle's texts for conjunction, attribute and
		// comparator, separated by spaces.
		assertTrue(notes.toString().startsWith(lb.getText("enum.ConjunctionType.AND") + " " + lb.getText("enum.RecordingAttribute.NOTES")
				+ " " + lb.getText("enum.ComparatorType.PATTERN")), notes.toString());
		// No raw 'enum.' key may remain in the display text.
		assertTrue(!notes.toString().contains("enum."), notes.toString());
	}

	/** (channel 2) OR (), the second group empty at the top level. */
	@Test
	void emptyTopLevelGroupIsFound()
	{
		RecordingCriterionGroup first = new RecordingCriterionGroup();
		first.getCriterionList().add(new RecordingIntegerAttributeCriterion(RecordingAttribute.CHANNEL, ComparatorType.IS, 2));
		RecordingCriteria rc = new RecordingCriteria();
		rc.getCriterionGroupList().add(first);
		rc.getCriterionGroupList().add(new RecordingCriterionGroup(ConjunctionType.OR));
		// The second group has no criteria, so hasEmptyGroup is true even though the first group
		// is filled.
		assertTrue(RecordingCriteriaUtility.hasEmptyGroup(rc));
	}
}
