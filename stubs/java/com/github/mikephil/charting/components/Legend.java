// Stand-in for MPAndroidChart com.github.mikephil.charting.components.Legend: kept, not drawn.
package com.github.mikephil.charting.components;

import app.chart.ComponentBase;

public class Legend extends ComponentBase {
}
