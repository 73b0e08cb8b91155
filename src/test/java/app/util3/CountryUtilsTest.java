package app.util3;

import static org.junit.Assert.assertEquals;

import com.zaltarix.R;

import org.junit.Test;

public class CountryUtilsTest {

    /** Server codes pick their message: 100..119 by table, 111..113 and unknown codes the default, others via the verify table. */
    @Test
    public void errorCodeChoosesMessage() {
        assertEquals(R.string.account_server_error, CountryUtils.getErrorStringRes(101));
        assertEquals(R.string.account_default_error, CountryUtils.getErrorStringRes(112));
        assertEquals(R.string.account_operate_too_frequently, CountryUtils.getErrorStringRes(456));
        assertEquals(R.string.account_default_error, CountryUtils.getErrorStringRes(999));
    }
}
