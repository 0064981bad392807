/*
 * Checks that Company Info on the main menu starts a second activity rather than pushing a
 * fragment, and that the new activity's top fragment shows the company info string.
 */
package com.valbevan.wordventure;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest extends AppTestBase {

    @Test
    public void companyInfoOpensInItsOwnActivityAndShowsItsText() {
        NavControllerActivity main = start();
        main.findViewById(R.id.button_company_info).performClick();
        NavControllerActivity about = next(main).get();

        assertEquals(main.getString(R.string.company_info_text), text(about, R.id.companyInfoTV));
    }
}
