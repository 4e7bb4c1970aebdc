// Stand-in for the service whose start AutoWaitToStart waits for: answers GET /actuator/health
// on localhost:8080 with the status code given (200 by default) until stopped.
// Run: java stubs/HealthServer.java [status]
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class HealthServer {
    public static void main(String[] args) throws Exception {
        int status = args.length > 0 ? Integer.parseInt(args[0]) : 200;
        var server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
        server.createContext("/actuator/health", exchange -> {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Answering " + status + " on http://localhost:8080/actuator/health");
    }
}
