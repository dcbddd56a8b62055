/* Stand-in for the chart library (MPAndroidChart 3.1 API, served by no registry): the horizontal axis. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Only BOTTOM exists here; the library defaults to TOP.
     */
    public enum XAxisPosition { BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }
}
