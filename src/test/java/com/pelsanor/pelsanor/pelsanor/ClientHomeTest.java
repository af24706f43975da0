package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

public class ClientHomeTest extends ScreenTest {

    @Test
    public void visitorIsAskedToSignInOnADepartment() throws Exception {
        ClientHome home = start(ClientHome.class);
        RecyclerView departments = (RecyclerView) home.findViewById(R.id.recy);
        waitFor(() -> departments.getAdapter() != null && departments.getChildCount() > 0);
        departments.getChildAt(0).performClick();
        assertEquals(string(R.string.PleaseSignIn), toast());
    }
}
