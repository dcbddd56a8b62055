/* Stand-in for the chart library (MPAndroidChart 3.1 API, served by no registry): the legend (drawn under the chart while enabled). */
package com.github.mikephil.charting.components;

/**
 * Only on/off; the library's legend options are absent.
 */
public class Legend extends ComponentBase {
}
