package com.lanvanex.x96player;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves stubs/station on 127.0.0.1 at a free port, its addresses pointed at that port. A path put
 * in {@link #answers} is answered with that text instead, or 404 when it maps to "404".
 */
final class Station implements AutoCloseable {
  final Map<String, String> answers = new ConcurrentHashMap<>();
  /** The paths asked for, in order. */
  final List<String> requests = new CopyOnWriteArrayList<>();
  /** How long each answer waits, in ms. */
  volatile long delay;
  private final HttpServer server;
  final String base;

  Station() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      requests.add(path);
      try {
        Thread.sleep(delay);
      } catch (InterruptedException e) {
        return;
      }
      Path file = Path.of("stubs/station", path);
      byte[] body = path.endsWith(".wav") && !answers.containsKey(path)
          ? Files.readAllBytes(file)
          : text(path).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders("404".equals(new String(body)) ? 404 : 200,
          body.length == 0 ? -1 : body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
  }

  /** What the station answers at the path, as text. */
  String text(String path) throws IOException {
    Path file = Path.of("stubs/station", path);
    return answers.containsKey(path) ? answers.get(path)
        : Files.isRegularFile(file) ? Files.readString(file).replace("http://127.0.0.1:8096", base)
        : "404";
  }

  String url(String path) {
    return base + path;
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
