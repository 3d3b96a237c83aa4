package com.syrevel.valroto;

import static org.junit.Assert.assertEquals;

import com.syrevel.valroto.utils.LoginCache;
import com.syrevel.valroto.workorders.list.WorkOrderListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void signInCachesTheUserAndOpensTheList() throws Exception {
        WorkOrderListActivity list = signIn("tech", "tech123");

        assertEquals("tech", LoginCache.getInstance(RuntimeEnvironment.getApplication()).getUserModel().getUserId());
    }
}
