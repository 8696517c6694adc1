// Stands in for Flickr, which can't be reached here: the REST API's flickr.photosets.getPhotos and the
// photo host that its url_m and url_o name, on 127.0.0.1, answering from the photosets in data/.
package flickr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlickrServer {
  /** Every request's path and query, in the order they came. */
  public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  /** Scheme, host and port of this server. */
  public final String base;

  private final File data;
  private final HttpServer http;
  /** photoset id to its photos: photoset, id, secret, server, farm, title, tags, image file. */
  private final Map<String, List<String[]>> photosets = new HashMap<>();
  /** image file to its width and height, read once from its PNG header. */
  private final Map<String, int[]> sizes = new HashMap<>();

  public FlickrServer(File data) throws IOException {
    this.data = data;
    for (String line : Files.readAllLines(new File(data, "photosets.tsv").toPath())) {
      if (!line.startsWith("#")) {
        String[] photo = line.split("\t");
        photosets.computeIfAbsent(photo[0], k -> new ArrayList<>()).add(photo);
        if (!sizes.containsKey(photo[7])) {
          sizes.put(photo[7], size(photo[7]));
        }
      }
    }
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", this::handle);
    http.start();
    base = "http://127.0.0.1:" + http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    requests.add(exchange.getRequestURI().toString());
    if (path.equals("/services/rest/")) {
      send(exchange, 200, "application/json", getPhotos(query(exchange.getRequestURI().getRawQuery())));
    } else {
      // /{server}/{id}_{secret}_{m or o}.png
      String[] name = path.substring(path.lastIndexOf('/') + 1).split("[_.]");
      String[] photo = name.length == 4 ? find(name[0], name[1]) : null;
      if (photo == null) {
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
      } else {
        send(exchange, 200, "image/png", Files.readAllBytes(new File(data, photo[7]).toPath()));
      }
    }
  }

  private byte[] getPhotos(Map<String, String> query) {
    List<String[]> photos = photosets.get(query.get("photoset_id"));
    // Unlike Flickr, this stub checks no api_key, and an unknown method gets this same code 1
    // reply instead of Flickr's method-not-found error.
    if (!"flickr.photosets.getPhotos".equals(query.get("method")) || photos == null) {
      return "{\"stat\":\"fail\",\"code\":1,\"message\":\"Photoset not found\"}".getBytes(StandardCharsets.UTF_8);
    }
    // Flickr caps per_page at 500; this stub accepts any value.
    int perPage = Integer.parseInt(query.getOrDefault("per_page", "500"));
    int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
    int pages = (photos.size() + perPage - 1) / perPage;
    StringBuilder json = new StringBuilder("{\"photoset\":{\"id\":\"").append(query.get("photoset_id"))
            .append("\",\"page\":").append(page).append(",\"per_page\":").append(perPage)
            .append(",\"pages\":").append(pages).append(",\"total\":").append(photos.size()).append(",\"photo\":[");
    for (int i = (page - 1) * perPage; i < Math.min(page * perPage, photos.size()); i++) {
      String[] p = photos.get(i);
      int[] size = sizes.get(p[7]);
      // Both URLs name the same file with the same size, whereas on Flickr _m is a smaller
      // rendition. url_m and url_o are always sent here, while Flickr sends them only when extras
      // asks for them.
      String url = base + "/" + p[3] + "/" + p[1] + "_" + p[2];
      json.append(i > (page - 1) * perPage ? "," : "")
              .append("{\"id\":\"").append(p[1]).append("\",\"secret\":\"").append(p[2])
              .append("\",\"server\":\"").append(p[3]).append("\",\"farm\":").append(p[4])
              .append(",\"title\":\"").append(p[5].replace("\\", "\\\\").replace("\"", "\\\""))
              .append("\",\"isprimary\":\"").append(i == 0 ? 1 : 0)
              .append("\",\"ispublic\":1,\"isfriend\":0,\"isfamily\":0,\"tags\":\"").append(p[6])
              .append("\",\"url_m\":\"").append(url).append("_m.png\",\"height_m\":").append(size[1])
              .append(",\"width_m\":").append(size[0])
              .append(",\"url_o\":\"").append(url).append("_o.png\",\"height_o\":").append(size[1])
              .append(",\"width_o\":").append(size[0]).append("}");
    }
    return json.append("]},\"stat\":\"ok\"}").toString().getBytes(StandardCharsets.UTF_8);
  }

  private String[] find(String id, String secret) {
    for (List<String[]> photos : photosets.values()) {
      for (String[] photo : photos) {
        if (photo[1].equals(id) && photo[2].equals(secret)) {
          return photo;
        }
      }
    }
    return null;
  }

  /** Width and height from the PNG's header. */
  private int[] size(String image) throws IOException {
    try (DataInputStream in = new DataInputStream(new FileInputStream(new File(data, image)))) {
      in.skipBytes(16);
      return new int[] {in.readInt(), in.readInt()};
    }
  }

  private static Map<String, String> query(String raw) throws IOException {
    Map<String, String> query = new HashMap<>();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
    }
    return query;
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
