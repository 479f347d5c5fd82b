/*
 * Starts a test server, writes both services' settings into the shared work dir, then runs each
 * service's main class as a separate JVM with this classpath and that work dir. Each test waits
 * until the service answers as ready, ends it with a kill, and checks its exit code and the
 * closing lines of its captured output. The app service settings go into the appservice subfolder
 * to match the work dir that the app service appends.
 */
package de.zenlatro.services;

import de.zenlatro.jpa.network.helper.DataInfo;
import de.zenlatro.services.app.AppService;
import de.zenlatro.services.personabgleich.PersonenAbgleichService;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static de.zenlatro.services.TestServer.WaitUntil;
import static de.zenlatro.services.TestServer.sm_server;
import static org.junit.Assert.*;

/**
 * Each service as its own process, started as the README starts it and ended by kill.
 */
public class ServiceStopTest {
    @BeforeClass
    public static void StartServer() throws Exception {
        TestServer.Start();
        TestServer.WriteConfig("personabgleich.properties", 200, "pronotar.export.path=" + TestServer.sm_work_dir, "pronotar.import.path=" + TestServer.sm_work_dir);
        // app.1=sleep 600 gives an auto-app that stays alive long enough to be observed as a child
        // process.
        TestServer.WriteConfig("appservice/appservice.properties", 200, "app.1=sleep 600");
    }

    private static Process Launch(Class<?> main_class, String service, String jvm_option) throws Exception {
        File log = new File(TestServer.sm_work_dir, service + ".log");
        // Standard output and error go to the service's log file in the work dir, which Ended
        // reads after the process exits.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", jvm_option, "-cp", System.getProperty("java.class.path"),
                "-Dzenlatro.workdir=" + TestServer.sm_work_dir, main_class.getName()).redirectErrorStream(true).redirectOutput(log).start();
    }

    private static Process StartService(Class<?> main_class, String service, String message) throws Exception {
        Process process = Launch(main_class, service, "-Dzenlatro.serverdelay=0");
        // connected, listener installed, auto-apps running
        WaitUntil(() -> !((DataInfo) sm_server.Send(service, message, new DataInfo())).GetValue().toString().contains("false"));
        return process;
    }

    /** kill: the process ends by itself with 0; its log. */
    private static String Kill(Process process, String service) throws Exception {
        // On Unix, destroy sends the normal termination signal, so the service's handler runs and
        // the process must end by itself with exit code 0.
        process.destroy();
        return Ended(process, service, 0);
    }

    private static String Ended(Process process, String service, int exit_code) throws Exception {
        assertEquals(exit_code, process.waitFor());
        return Files.readString(new File(TestServer.sm_work_dir, service + ".log").toPath());
    }

    @Test
    public void ServerLostStopsAppsAndKillEndsAppService() throws Exception {
        Process process = StartService(AppService.class, "SERVICE_APP", "ME_APPSERVICE_RUNSTATUS_MAP");
        // The first child process is the auto-app started from app.1.
        ProcessHandle app = process.descendants().findFirst().orElseThrow();
        // Losing the server must make the service stop its auto-app; after reconnecting, a live
        // child must appear again.
        TestServer.RestartServer(() -> !app.isAlive());
        WaitUntil(() -> process.descendants().anyMatch(ProcessHandle::isAlive));

        ProcessHandle app_again = process.descendants().findFirst().orElseThrow();
        String log = Kill(process, "SERVICE_APP");
        assertTrue(log.contains("app service manager ended ...") && log.endsWith("end app service\n"));
        // The kill must also stop the restarted auto-app, and its log lies under
        // appservice/protokoll because of the appended work dir.
        assertFalse(app_again.isAlive());
        assertTrue(new File(TestServer.sm_work_dir, "appservice/protokoll/app_1.log").exists());
    }

    @Test
    public void KillEndsPersonenAbgleichService() throws Exception {
        Process process = StartService(PersonenAbgleichService.class, "SERVICE_PERSONENABGLEICH", "ME_CHECK_SERVICE");
        String log = Kill(process, "SERVICE_PERSONENABGLEICH");
        assertTrue(log.contains("person abgleich manager ended ...") && log.endsWith("end personenabgleich service\n"));
    }

    /** A startup that fails before the manager exists (-Xrs: no signal listener) still ends in order, with 1. */
    @Test
    public void FailedStartupEndsInOrder() throws Exception {
        // Exit code 1 together with the usual closing line shows that the shutdown path still runs
        // when startup fails.
        assertTrue(Ended(Launch(AppService.class, "SERVICE_APP", "-Xrs"), "SERVICE_APP", 1).endsWith("end app service\n"));
        assertTrue(Ended(Launch(PersonenAbgleichService.class, "SERVICE_PERSONENABGLEICH", "-Xrs"), "SERVICE_PERSONENABGLEICH", 1).endsWith("end personenabgleich service\n"));
    }
}
