/*
 * Sets up what the service tests share. Start makes a temporary work directory, points the
 * work-dir system property at it, initialises the thread pool helper and starts a ServerStandIn
 * that answers from persons.txt. Start must run first, because WriteConfig, RestartServer and
 * WriteFile all use the static work dir and server it sets. WaitUntil is the polling step that the
 * tests and RestartServer rely on.
 */
package de.zenlatro.services;

import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.server.ServerStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * A work dir with a persons file and the server stand-in on a free port, as the README starts them.
 */
public class TestServer {
    public static File sm_work_dir;
    public static ServerStandIn sm_server;

    public static void Start(String... person_lines) throws Exception {
        sm_work_dir = Files.createTempDirectory("zenlatro").toFile();
        System.setProperty("zenlatro.workdir", sm_work_dir.getPath());
        ZenlatroThreadPoolHelper.Init();
        // Port 0 binds any free port, and GetPort later reports the port actually bound.
        sm_server = new ServerStandIn(0, WriteFile("persons.txt", person_lines));
    }

    /** Settings of a service: the stand-in, its wait time and a short reconnect time. */
    public static void WriteConfig(String file_name, int wait_ms, String... lines) throws Exception {
        // The extra lines are joined into one trailing entry, so with no extra lines the file ends
        // in an empty line.
        WriteFile(file_name, "server.host=localhost", "server.port=" + sm_server.GetPort(), "wait.ms=" + wait_ms, "reconnect.ms=200", String.join("\n", lines));
    }

    /** The stand-in stopped, then started again on the same port. */
    public static void RestartServer(Callable<Boolean> while_stopped) throws Exception {
        // The port is read before Stop closes the socket, so the new server binds the port the
        // services were configured with.
        int port = sm_server.GetPort();
        sm_server.Stop();
        // The condition is checked while nothing listens, for example that the services have
        // noticed the lost connection.
        WaitUntil(while_stopped);
        sm_server = new ServerStandIn(port, new File(sm_work_dir, "persons.txt"));
    }

    public static File WriteFile(String file_name, String... lines) throws Exception {
        File file = new File(sm_work_dir, file_name);
        // Creates subfolders named in file_name, such as appservice/.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), String.join("\n", lines));
        return file;
    }

    /** Waits up to 10 s for the condition; an exception counts as not yet. */
    public static void WaitUntil(Callable<Boolean> condition) throws Exception {
        // At most 200 polls 50 ms apart, about 10 s in all.
        for (int i = 0; i < 200 && !Holds(condition); i++)
            Thread.sleep(50);
        // Checked once more, so a timeout fails the test through assertTrue.
        assertTrue(Holds(condition));
    }

    private static boolean Holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }
}
