/*
 * Starts an app service manager with two configured apps and drives it only through messages sent
 * by the server, checking the run-status map it replies with. The class setup waits until both
 * apps report running. Each test ends with both apps running again, so the tests do not depend on
 * their order. The teardown stops all apps.
 */
package de.zenlatro.services.app;

import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.jpa.network.helper.DataInfo;
import de.zenlatro.services.TestServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.Map;

import static de.zenlatro.services.TestServer.WaitUntil;
import static de.zenlatro.services.TestServer.sm_server;
import static org.junit.Assert.*;

public class AppServiceTest {
    private static AppServiceManager sm_manager;

    @BeforeClass
    public static void StartService() throws Exception {
        TestServer.Start();
        // a long wait: no cycle of the manager between two messages
        TestServer.WriteConfig("appservice/appservice.properties", 60000, "app.1=sleep 600", "app.2=sleep 600");
        AppService service = new AppService();
        // Made before the manager starts; the restart test looks for app_1.log in this directory.
        BasicFileHelper.MakeDir(LocalConfig.GetProtokollDir());
        sm_manager = new AppServiceManager(service);
        new Thread(sm_manager).start();
        // Compares the map's toString, so the check relies on key 1 printing before key 2. An
        // exception while the service is not yet connected counts as not yet.
        WaitUntil(() -> "{1=true, 2=true}".equals(String.valueOf(RunStatus())));
    }

    @AfterClass
    public static void StopApps() {
        sm_manager.StopAllApps();
    }

    private static Map<?, ?> RunStatus() throws Exception {
        Object reply = sm_server.Send("SERVICE_APP", "ME_APPSERVICE_RUNSTATUS_MAP", new DataInfo());
        // A null reply gives null, which String.valueOf turns into "null" during the setup wait
        // instead of failing.
        return reply == null ? null : (Map<?, ?>) ((DataInfo) reply).GetValue();
    }

    private static void Send(String message, Integer appid) throws Exception {
        // The control messages must answer with null; only the status query returns data.
        assertNull(sm_server.Send("SERVICE_APP", message, new DataInfo(appid)));
    }

    @Test
    public void StartStopAndRestartOneApp() throws Exception {
        Send("ME_APPSERVICE_STOP", 2);
        assertEquals("{1=true, 2=false}", RunStatus().toString());
        Send("ME_APPSERVICE_START", 2);
        assertEquals("{1=true, 2=true}", RunStatus().toString());
        Send("ME_APPSERVICE_RESTART_APP", 1);
        assertEquals("{1=true, 2=true}", RunStatus().toString());
        // The restart leaves a log file named after the app id in the protocol dir.
        assertTrue(new File(LocalConfig.GetProtokollDir(), "app_1.log").exists());
    }

    @Test
    public void StopAllAndStartAll() throws Exception {
        Send("ME_APPSERVICE_STOP_ALL", null);
        assertEquals("{1=false, 2=false}", RunStatus().toString());
        Send("ME_APPSERVICE_START_ALL", null);
        assertEquals("{1=true, 2=true}", RunStatus().toString());
    }
}
