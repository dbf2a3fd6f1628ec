// Replacement for the app's backend (which can't be had here): HTTP transport of the test server.
// Serves /index.php (API, see Api), /files/<hash> (uploads), /img/<name>.png (generated pictures),
// /media/<name> (tiny media stand-ins) and /web/<name> (tiny pages). Loopback only.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Server implements HttpHandler {
    public static final String SEED = "stubs/server/server/seed.json";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, byte[]> images = new HashMap<>();
    private final Api api;
    private volatile boolean down;

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server");
            t.setDaemon(true);
            return t;
        });
        api = new Api(SEED);
        http.createContext("/", this);
        http.setExecutor(pool);
    }

    public static Server start(int port) {
        try {
            Server server = new Server(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this phone (login or bind), or null. */
    public String lastCode(String phone) {
        return api.lastCode(phone);
    }

    /** Sets the version check_ver_adnroid reports (above the app's versionCode shows the update dialog). */
    public void setVerCode(int code) {
        api.setVerCode(code);
    }

    /** While down, every API call answers HTTP 500, as a failing network or server does (tests of error paths). */
    public void down(boolean down) {
        this.down = down;
    }

    public static void main(String[] args) throws Exception {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Server at " + server.baseUrl());
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/index.php") && down) {
                send(ex, 500, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/index.php")) {
                String json = GSON.toJson(api(ex, body)).replace("{base}", baseUrl());
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && api.file(path.substring(7)) != null) {
                byte[] b = api.file(path.substring(7));
                send(ex, 200, type(b), b);
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path.substring(5)));
            } else if (path.startsWith("/media/")) {
                send(ex, 200, path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".mp4") ? "video/mp4"
                        : "application/octet-stream", ("media " + path).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/web/")) {
                String html = "<html><body><h1>" + path.substring(5) + "</h1></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject api(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params, false);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] data = null;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            data = part(body, ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1));
        } else if (body.length > 0) {
            parse(new String(body, StandardCharsets.UTF_8), params, true);
        }
        String action = params.remove("a");
        return api.handle(action == null ? "" : action, params, data);
    }

    /** Splits a query or form body; in a query a '+' is kept (OkHttp does not encode it). */
    private static void parse(String text, Map<String, String> params, boolean form) throws IOException {
        if (text == null)
            return;
        for (String kv : text.split("&")) {
            if (kv.isEmpty())
                continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            if (!form) {
                k = k.replace("+", "%2B");
                v = v.replace("+", "%2B");
            }
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) throws IOException {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Bytes of the multipart part named "data", or null. */
    private static byte[] part(byte[] b, byte[] boundary) {
        int i = indexOf(b, boundary, 0);
        while (i >= 0) {
            int h = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), i);
            if (h < 0)
                return null;
            String head = new String(b, i, h - i, StandardCharsets.UTF_8);
            int next = indexOf(b, boundary, h);
            if (next < 0)
                return null;
            if (head.contains("name=\"data\"")) {
                byte[] r = new byte[next - 2 - (h + 4)];
                System.arraycopy(b, h + 4, r, 0, r.length);
                return r;
            }
            i = next;
        }
        return null;
    }

    private static int indexOf(byte[] b, byte[] n, int from) {
        outer:
        for (int i = from; i <= b.length - n.length; i++) {
            for (int j = 0; j < n.length; j++)
                if (b[i + j] != n[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /** A small solid-colour PNG; the colour comes from the name. */
    private synchronized byte[] png(String name) throws IOException {
        byte[] b = images.get(name);
        if (b == null) {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(name.hashCode() | 0x404040).getRGB();
            for (int x = 0; x < 32; x++)
                for (int y = 0; y < 32; y++)
                    img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, b = out.toByteArray());
        }
        return b;
    }

    private static String type(byte[] b) {
        if (b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
            return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8)
            return "image/jpeg";
        if (b.length > 8 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p')
            return "video/mp4";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }
}
