/* Stand-in for the chart library (MPAndroidChart 3.1 API, served by no registry): the description text drawn in the chart's corner. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
