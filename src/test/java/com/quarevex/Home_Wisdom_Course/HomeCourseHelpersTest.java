/*
 * Plain JUnit tests, run without an Android runtime, for two static helpers:
 * digital_conversion.ToCH and the wisdom_data card cache. The first compares a table of integers
 * with the expected numeral strings. The second fills a three-slot cache and checks what setData,
 * getData, remove_a, remove_Part and removeAll_and_NewData leave in each slot.
 */
package com.quarevex.Home_Wisdom_Course;

import org.junit.Test;

import java.util.Arrays;

import module.common.bean.MissionUserCardByUserId;
import module.common.bean.record_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The two helpers nothing calls: Chinese numerals and the static card cache. */
public class HomeCourseHelpersTest {

	@Test
	public void numbersComeOutAsChineseNumerals() {
		// The cases cover zeros inside a number (105, 1010, 10100), trailing zeros (110, 1100), a
		// teen written without a leading one (12 becomes 十二), and a negative value.
		int[] in = {7, 12, 20, 100, 105, 110, 1000, 1010, 1100, 10000, 10100, -5};
		String[] out = {"七", "十二", "二十", "一百", "一百零五", "一百一十", "一千", "一千零一十", "一千一百", "一萬", "一萬零一百", "負五"};
		for (int i = 0; i < in.length; i++) {
			assertEquals("ToCH(" + in[i] + ")", out[i], digital_conversion.ToCH(in[i]));
		}
	}

	@Test
	public void cardCacheKeepsAndDropsCardsAsNamed() {
		MissionUserCardByUserId[] cards = new MissionUserCardByUserId[3];
		// The cache is recreated at size 3 first, so the slots start empty whatever an earlier
		// test left in them.
		wisdom_data.removeAll_and_NewData(3);
		for (int i = 0; i < 3; i++) {
			cards[i] = new MissionUserCardByUserId();
			cards[i].records = Arrays.asList(new record_());
			wisdom_data.setData(cards[i], i);
		}
		wisdom_data.setData(cards[0], 3); // past the size: ignored
		assertSame(cards[1], wisdom_data.getData(1));
		wisdom_data.remove_a(1);
		assertNull(wisdom_data.getData(1));
		assertSame(cards[2], wisdom_data.getData(2));
		// remove_Part(2) is checked only for clearing slot 2 while leaving slot 0 in place.
		wisdom_data.remove_Part(2);
		assertNull(wisdom_data.getData(2));
		assertSame(cards[0], wisdom_data.getData(0));
		// Recreating at size 3 empties every slot, and getData(3), one past the end, returns null
		// rather than throwing.
		wisdom_data.removeAll_and_NewData(3);
		assertNull(wisdom_data.getData(0));
		assertNull(wisdom_data.getData(3));
	}
}
