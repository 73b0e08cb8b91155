package chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Formats chart value labels the same way, with grouping and a fixed number of decimals that
 * setDigits can change later.
 */
public class LabelFormatter implements ValueFormatter{

    protected DecimalFormat format;
    protected int digits;

    public LabelFormatter(int digits){
        setDigits(digits);
    }

    @Override
    public String formatValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // The entry, data set index and view port are ignored; only value and the current pattern
        // decide the text.
        return format.format(value);
    }

    /**
     * Rebuilds the pattern on every call, so a new digits value applies to the next label; digits
     * 1 gives "##0.0", and 3.14159 becomes 3.1.
     */
    public void setDigits(int digits){
        this.digits = digits;
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < digits; i++){
            if(i==0)
                buf.append(".");
            buf.append("0");
        }
        format = new DecimalFormat("###,###,###,##0" + buf.toString());
    }
}
