/*
 * Checks AutoWaitToStart as a separate JVM launched from target/classes, comparing its exit code
 * and combined output across four cases: a health server answering 200, nothing listening, a
 * socket that never replies, and a server answering 503. The run helper starts the program before
 * any server. The service field holds that server, and stopService ends it after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.After;
import org.junit.Test;

public class AutoWaitToStartTest {
    static final String TOO_LONG = "Startup took longer than 20 seconds";
    private Process service;

    @After
    public void stopService() throws Exception {
        if (service != null) {
            service.destroy();
            // Waiting for the server process to exit frees port 8080 before the next test binds
            // it.
            service.waitFor();
        }
    }

    /** Starts the program, then the stand-in answering status (none when null), and returns its output. */
    private String run(String status, int expectedExit) throws Exception {
        var program = new ProcessBuilder("java", "-cp", "target/classes", "AutoWaitToStart")
                .redirectErrorStream(true).start();
        if (status != null) {
            service = new ProcessBuilder("java", "stubs/HealthServer.java", status).start();
        }
        // readAllBytes returns only once the program closes its output, normally at exit.
        var output = new String(program.getInputStream().readAllBytes());
        // The output is the failure message, so a wrong exit code shows what the program printed.
        assertEquals(output, expectedExit, program.waitFor());
        return output;
    }

    @Test
    public void exitsZeroOnceServiceIsUp() throws Exception {
        assertTrue(run("200", 0).lines().anyMatch("200"::equals));
    }

    @Test
    public void givesUpWhenNothingListens() throws Exception {
        assertTrue(run(null, 1).contains(TOO_LONG));
    }

    @Test(timeout = 60000)
    public void givesUpWhenServiceNeverAnswers() throws Exception {
        // Nothing calls accept, so connections sit in the backlog unanswered; the 60-second
        // timeout bounds the test if the program hangs.
        try (var silent = new ServerSocket(8080, 50, InetAddress.getLoopbackAddress())) {
            assertTrue(run(null, 1).contains(TOO_LONG));
        }
    }

    @Test
    public void givesUpWhenServiceIsNotHealthy() throws Exception {
        var output = run("503", 1);
        assertTrue(output.lines().anyMatch("503"::equals) && output.contains(TOO_LONG));
    }
}
