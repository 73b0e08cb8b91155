// Stand-in for MPAndroidChart com.github.mikephil.charting.utils.Transformer: the app only names the type.
package com.github.mikephil.charting.utils;

public class Transformer {
}
