/*
 * Polls a local health endpoint about once a second until it answers HTTP 200, or exits with
 * status 1 once twenty seconds pass, whether from non-200 replies or failed connections. Elapsed
 * milliseconds are printed each round and again on success.
 */
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.LocalDateTime;

public class AutoWaitToStart {
    static final String URI = "http://localhost:8080/actuator/health";
    static final int SECONDS_ALLOWED = 20;
    static final int INTERVAL = 1000;

    public static void main(String[] args) {
        var client = HttpClient.newHttpClient();
        var notUp = true;

        var start = LocalDateTime.now();
        while (notUp) {
            try {
                // The sleep comes before each request, so the first probe goes out about one
                // second after start.
                Thread.sleep(INTERVAL);
                // Each request may wait up to 20 * 1000 = 20000 ms, the same as the whole time
                // limit.
                var request = HttpRequest.newBuilder()
                        .uri(new URI(URI))
                        .timeout(Duration.ofMillis(SECONDS_ALLOWED * INTERVAL))
                        .GET().build();
                var response = client.send(request, HttpResponse.BodyHandlers.ofString());
                int code = response.statusCode();
                notUp = code != 200;
                // The limit is checked even after a 200, so a success seen after 20000 ms still
                // exits with status 1.
                if (Duration.between(start, LocalDateTime.now()).toMillis() > SECONDS_ALLOWED * INTERVAL) {
                    System.out.println("Startup took longer than " + SECONDS_ALLOWED + " seconds");
                    System.exit(1);
                } else {
                    System.out.println("So far: " + Duration.between(start, LocalDateTime.now()).toMillis());
                }
                System.out.println(code);
            } catch (Exception e) {
                notUp = true;
                // Unreachable server must also respect the time limit
                if (Duration.between(start, LocalDateTime.now()).toMillis() > SECONDS_ALLOWED * INTERVAL) {
                    System.out.println("Startup took longer than " + SECONDS_ALLOWED + " seconds");
                    System.exit(1);
                }
            }
        }

        System.out.println(Duration.between(start, LocalDateTime.now()).toMillis());


    }
}
