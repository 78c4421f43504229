/*
 * Exercises the survey store on the Robolectric application context. Two ids are added, and one is
 * read back while an unknown id reads as an empty string. One id's string is then replaced, ids
 * are listed in insertion order, and every row is cleared.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewSurveyDBTest {

    @Test
    public void keepsOneSurveyStringPerIdAndUpdatesIt() {
        NewSurveyDB db = new NewSurveyDB(RuntimeEnvironment.getApplication());
        db.addNewSurvey("129", "{\"questions\":[]}");
        db.addNewSurvey("133", "{\"questions\":[1]}");
        assertEquals("{\"questions\":[]}", db.getSurveyString("129"));
        assertEquals("", db.getSurveyString("999"));

        db.updateNewSurvey("129", "{\"questions\":[2]}");
        assertEquals("{\"questions\":[2]}", db.getSurveyString("129"));
        // 129 still comes first after its update, so the update changed the existing row rather
        // than appending a second 129.
        assertEquals(Arrays.asList("129", "133"), db.getSurveyID());

        db.delete();
        assertEquals(0, db.getSurveyID().size());
    }
}
