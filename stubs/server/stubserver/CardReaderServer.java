// Stand-in for the app's server (not the real one): an in-memory HTTP server on 127.0.0.1 for the app's cardreader/ calls.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CardReaderServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final UsageStore usage = new UsageStore();
    private final Map<String, String> cardCodes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private CardReaderServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cardreader/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static CardReaderServer start(int port) {
        try {
            return new CardReaderServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        CardReaderServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("listening on 127.0.0.1:" + s.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Form form = new Form();
            form.addQuery(ex.getRequestURI().getRawQuery());
            form.addBody(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            JsonObject answer = route(path.substring(path.lastIndexOf('/') + 1), form);
            if (answer == null) {
                send(ex, 404, "{\"status\":\"ERROR\",\"message\":\"unknown path " + path + "\"}");
            } else {
                send(ex, 200, answer.toString());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{\"status\":\"ERROR\"}");
        }
    }

    private JsonObject route(String name, Form f) {
        String imei = f.get("imei"), imsi = f.get("imsi");
        switch (name) {
            case "card_code_full":
                return recognize(f);
            case "card_code_redeem": {
                String code = cardCodes.get(f.get("id"));
                log("redeem id=" + f.get("id") + " code=" + f.get("redeem_code") + " scanned=" + code);
                return code != null ? UsageStore.ok() : error();
            }
            case "receive_notification_token":
                tokens.put(imei + "|" + imsi, f.get("notificationToken"));
                log("token for " + imei + "|" + imsi + ": " + f.get("notificationToken"));
                return UsageStore.ok();
            case "receive_all_data": {
                int records = usage.addUpload(imei, imsi, f.fields);
                log("upload from " + imei + "|" + imsi + " parts " + f.fields.keySet() + ": " + records + " records");
                return UsageStore.ok();
            }
            case "get_yesterday_usage":
                return usage.yesterday(usage.device(imei, imsi), UsageStore.parseDay(f.get("userTime"), LocalDate.now()));
            case "get_total_consumption_by_date":
                return usage.totalConsumption(usage.device(imei, imsi), LocalDate.now());
            case "get_app_consumption":
                return usage.appConsumption(usage.device(imei, imsi), LocalDate.now());
            case "get_calls_consumption_by_date":
                return usage.callsConsumption(usage.device(imei, imsi), LocalDate.now());
            default:
                return null;
        }
    }

    private JsonObject recognize(Form f) {
        byte[] image = f.files.get("file");
        if (image == null || image.length == 0) return error();
        String digits = ocrDigits(image, f.fileNames.get("file"));
        log("card image of " + image.length + " bytes from imsi " + f.get("imsi") + " read as '" + digits + "'");
        if (digits.length() < 8) return error();
        String refId = UUID.randomUUID().toString();
        cardCodes.put(refId, digits);
        JsonObject o = UsageStore.ok();
        o.addProperty("card_code", digits);
        o.addProperty("refId", refId);
        return o;
    }

    private static String ocrDigits(byte[] image, String fileName) {
        File tmp = null;
        try {
            String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
            tmp = File.createTempFile("card", ext);
            Files.write(tmp.toPath(), image);
            Process p = new ProcessBuilder("tesseract", tmp.getPath(), "stdout", "--psm", "7",
                    "-c", "tessedit_char_whitelist=0123456789")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(20, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return "";
            }
            return new String(readAll(p.getInputStream()), StandardCharsets.UTF_8).replaceAll("[^0-9]", "");
        } catch (IOException | InterruptedException e) {
            log("tesseract failed: " + e);
            return "";
        } finally {
            if (tmp != null) tmp.delete();
        }
    }

    private static JsonObject error() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ERROR");
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void log(String s) {
        System.out.println("[stub server] " + s);
    }
}
