/*
 * Checks which screen launch lands on: LoginActivity with no stored student, MainActivity with
 * one. The App reads the stored student in onCreate, so the second test saves the student and then
 * runs onCreate again before launching.
 */
package com.galnolia.runtogether;

import com.galnolia.runtogether.model.UserInfo;
import com.galnolia.runtogether.utils.storage.LocalStore;
import com.galnolia.runtogether.view.activity.LoginActivity;
import com.galnolia.runtogether.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutStoredStudentTheAppLandsOnLogin() throws Exception {
        assertEquals(LoginActivity.class, Start.launch().getClass());
    }

    @Test
    public void withStoredStudentTheAppLandsOnMain() throws Exception {
        LocalStore.saveUser(new UserInfo("Zhang Wei", "Wind", "2015210001", "13001501", "token", "College"));
        // The next start of the process reads the stored student.
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(MainActivity.class, Start.launch().getClass());
    }
}
