/*
 * Checks that BraviaDao keeps the survey answers as one row: a second updateSendData overwrites
 * the first, getInputData returns the latest values, and getRecoveryInputData splits the
 * comma-separated genres into a list.
 */
package jp.draratro.mybravia.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import jp.draratro.mybravia.data.InputData;

@RunWith(RobolectricTestRunner.class)
public class BraviaDaoTest {

    @Test
    public void keepsOneRowOfSurveyAnswersAndSplitsTheGenresForRecovery() {
        Context context = RuntimeEnvironment.getApplication();
        BraviaDao dao = new BraviaDao(context);
        try {
            assertNull(dao.getInputData());
            // The first write returns 1 and the second returns 99, as asserted; the stored row
            // then holds only the second answers.
            assertEquals(1L, dao.updateSendData("1.0", "1", "1980年", 13, "2", "1", "1,4"));
            assertEquals(99L, dao.updateSendData("1.0", "2", "1990年", 27, "3", "0", "2,5,9"));

            InputData stored = dao.getInputData();
            assertEquals("2", stored.getSex());
            assertEquals("1990年", stored.getBirth());
            assertEquals(27, stored.getPrefecturesCode());
            // The genre text "2,5,9" comes back split at the commas.
            assertEquals(Arrays.asList("2", "5", "9"), dao.getRecoveryInputData().getGenreList());
        } finally {
            dao.close();
        }
    }
}
