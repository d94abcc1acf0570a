package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennera.wheresmystaff.core.AppService;

import org.junit.Test;

public class ServerCallsTest extends AppTestBase {

    @Test
    public void signInLoadsTheEmployee() throws Exception {
        AppService service = signIn("geo101");
        assertTrue(service.getAppState().hasEmployee());
        assertEquals("Rami Haddad", service.getAppState().getSession().getEmployeeState().getLabel().getValue());
    }
}
