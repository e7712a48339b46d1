// Stand-in for the licence server, which can't be had here: it refuses every device,
// answering -1 to each request. Run: java stubs/LicenseServer.java
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class LicenseServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            byte[] body = "-1".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
