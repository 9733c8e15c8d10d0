/*
 * Checks that DicType.valuesOf maps "dwlb" to UNIT_TYPE and answers NO_MATCHING_TYPE for an
 * unknown code and for null.
 */
package com.dalnofen.atms.common.dictionary.type;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DicTypeTest {

	@Test
	public void valuesOfFindsKnownCodesOnly() {
		assertEquals(DicType.UNIT_TYPE, DicType.valuesOf("dwlb"));
		assertEquals(DicType.NO_MATCHING_TYPE, DicType.valuesOf("no-such-code"));
		assertEquals(DicType.NO_MATCHING_TYPE, DicType.valuesOf(null));
	}
}
