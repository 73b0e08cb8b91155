// Stand-in for MPAndroidChart com.github.mikephil.charting.utils.ViewPortHandler: the app only passes it along.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
