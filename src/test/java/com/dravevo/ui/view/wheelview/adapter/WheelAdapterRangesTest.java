/*
 * Plain JUnit checks that NumericWheelAdapter includes both ends of its range and applies its
 * label and format, and that it and ArrayWheelAdapter return null for any index outside the range.
 */
package com.dravevo.ui.view.wheelview.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The wheel adapters' ranges as TimeFragment and ForwardFragment build them. */
public class WheelAdapterRangesTest {

    @Test
    public void rangesIncludeBothEndsAndNothingOutside() {
        NumericWheelAdapter years = new NumericWheelAdapter(null, 2000, 2027);
        years.setLabel("年");
        // The count is inclusive: 2027 - 2000 + 1 = 28 items, at indices 0 to 27.
        assertEquals(28, years.getItemsCount());
        assertEquals("2000年", years.getItemText(0));
        assertEquals("2027年", years.getItemText(27));
        assertNull(years.getItemText(28));
        assertNull(years.getItemText(-1));

        // The four-argument constructor takes a format string; %02d pads single digits, so day 1
        // reads 01.
        NumericWheelAdapter days = new NumericWheelAdapter(null, 1, 29, "%02d");
        assertEquals(29, days.getItemsCount());
        assertEquals("01", days.getItemText(0));
        assertEquals("29", days.getItemText(28));

        ArrayWheelAdapter<String> units = new ArrayWheelAdapter<>(null, new String[]{"分钟", "小时", "天"});
        assertEquals(3, units.getItemsCount());
        assertEquals("天", units.getItemText(2));
        assertNull(units.getItemText(3));
    }
}
