package app.util3;

import static org.junit.Assert.assertEquals;

import com.zaltarix.data.CountryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountryListUtilsTest {

    /** The picker's list: the first all-digit field is the calling code, sorted by (pinyin) initials. */
    @Test
    public void countriesParsedAndSorted() {
        assertEquals("zg", CountryListUtils.toPinyinInitials("中国"));
        List<CountryBean> list = CountryListUtils.loadCountries(RuntimeEnvironment.getApplication());
        assertEquals("China", list.get(0).getRule());
        assertEquals("86", list.get(0).getZone());
        assertEquals("F", list.get(1).getFirstLeter());
    }

    /** Names alike up to a space are ordered by the letters after it, as the picker lists them. */
    @Test
    public void namesWithSpacesSortByTheLettersAfterTheSpace() {
        List<CountryBean> list = CountryListUtils.loadCountries(RuntimeEnvironment.getApplication());
        assertEquals("United Kingdom", list.get(list.size() - 2).getRule());
        assertEquals("United States", list.get(list.size() - 1).getRule());
    }
}
