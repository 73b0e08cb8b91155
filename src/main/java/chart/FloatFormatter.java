package chart;

import app.chart.AxisBase;

import java.text.DecimalFormat;

/**
 * Formats axis values with grouping separators and exactly digits decimal places.
 */
public class FloatFormatter implements AxisLabelFormatter{

    protected DecimalFormat format;
    protected int digits;

    public FloatFormatter(int digits){
        this.digits = digits;
        StringBuffer buf = new StringBuffer();
        // The loop adds a point and then digits zeros: digits 2 gives ".00" and a pattern ending
        // "##0.00", so 1234.5 is shown as 1,234.50; digits 0 adds nothing, so values are rounded
        // to whole numbers.
        for(int i = 0; i < digits; i++){
            if(i==0)
                buf.append(".");
            buf.append("0");
        }
        format = new DecimalFormat("###,###,###,##0" + buf.toString());
    }
    @Override
    public String formatValue(float value, AxisBase axis) {

        return format.format(value);
    }

    public int getDigits(){
        return digits;
    }
}
