package com.pelrero.homenetwork.activities;

import com.pelrero.homenetwork.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void storedKeyReachesMainScreen() throws Exception {
        signedIn(false);
        launch(LoaderActivity.class);
        assertTrue(current() instanceof MainScreenActivity);
        System.out.println(texts(current().getWindow().getDecorView(), new ArrayList<String>()));
    }
}
