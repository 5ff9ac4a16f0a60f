package com.talrorel.mobile;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;

public class LoginFlowTest extends AppTestBase {

    @Test
    public void logsInOnline() throws Exception {
        Activity stores = loginAndSync("rep1", "apple12");
        ListView list = stores.findViewById(R.id.accountList);
        System.out.println("accounts " + (list.getAdapter() == null ? null : list.getAdapter().getCount()));
    }
}
