// Stand-in for the server that takes clip test results (ClipTestUploadService posts to it). It
// listens on loopback only, checks Basic credentials, appends each posted body as one line to a
// file and answers with the number of results stored so far.
// Start: java stubs/resultserver/ResultServer.java PORT USER PASSWORD FILE
package resultserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Base64;

public class ResultServer {

  public static HttpServer start(int port, String user, String password, final File store)
      throws IOException {
    final String expected = "Basic " + Base64.getEncoder()
        .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    HttpServer server =
        HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 401;
        String answer = "Unauthorized";
        if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
          synchronized (store) {
            Files.writeString(store.toPath(), body.replaceAll("[\r\n]+", " ") + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            status = 200;
            answer = Integer.toString(Files.readAllLines(store.toPath()).size());
          }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(bytes);
        }
      }
    });
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
    System.out.println("Result server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }
}
