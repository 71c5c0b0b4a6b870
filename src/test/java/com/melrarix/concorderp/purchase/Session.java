package com.melrarix.concorderp.purchase;

import org.junit.After;
import org.junit.Before;

import erpserver.ErpServer;

/** Each test starts the ERP stand-in and unlocks the app as admin (SUPERADMIN, site Head Office). */
abstract class Session {

    ErpServer server;

    @Before
    public void startAndLogIn() throws Exception {
        server = ErpServer.start(0);
        Ui.login(server, "1", "12345");
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
