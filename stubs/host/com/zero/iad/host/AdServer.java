// Stand-in for the ad server, its media-config and tracker hosts and the ad images (one local server).
package com.zero.iad.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Ad server on 127.0.0.1. The SDK reaches it in its http test mode through the settings
 * xcloud.ad.mode = 1 and xcloud.ad.host = host() (see use()).
 * <ul>
 * <li>POST /tad/v2?sid=...: one bid built from the request: its impression id, slot id and ad
 * type; for a native impression every asked asset id is echoed (icon and images as URLs of this
 * server, title, descriptions). The ext block names the source (0 self, 1 AdMob, 2 Facebook,
 * 3 StartApp), landing URL, trackers and offline minutes set per slot.</li>
 * <li>GET /index.php?r=media-config/indexv1: the media config (ad flag and keywords settable).</li>
 * <li>POST /tad/e2/track and GET /track/...: tracking, accepted and recorded.</li>
 * <li>GET /img/WxH.png: a solid PNG of that size; GET /landing/...: a small HTML page.</li>
 * </ul>
 * It speaks plain HTTP/1.1 over a socket, one request per connection, and takes request targets
 * as the SDK sends them (the media-config query holds raw '|').
 */
public class AdServer {
    private final ServerSocket socket;
    private final ExecutorService workers;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> trackBodies = Collections.synchronizedList(new ArrayList<String>());
    private final List<JsonObject> adRequests = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Map<String, Slot> slots = new ConcurrentHashMap<>();
    private final AtomicInteger bidCounter = new AtomicInteger();
    private volatile int adFlag = 1;
    private volatile String keywords = "";

    /** What the server answers for one slot id; the defaults answer a self-served ad. */
    public static class Slot {
        public int source = 0;
        public String thirdPartyIds = "";
        public boolean noFill = false;
        public int offline = 0;
        /** Null: this server's landing page. */
        public String landingUrl = null;
        public int webview = 1;
        public boolean html = false;
    }

    private AdServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        workers = Executors.newCachedThreadPool();
        workers.execute(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket connection = socket.accept();
                        workers.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(connection);
                            }
                        });
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
    }

    public static AdServer start() {
        try {
            return new AdServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://" + host();
    }

    /** "127.0.0.1:port", the value of the host setting. */
    public String host() {
        return socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    /** Sets the SDK's settings: its http test mode and this server as the host. */
    public AdServer use() {
        System.setProperty("xcloud.ad.mode", "1");
        System.setProperty("xcloud.ad.host", host());
        return this;
    }

    public void stop() {
        System.clearProperty("xcloud.ad.host");
        System.clearProperty("xcloud.ad.mode");
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        workers.shutdownNow();
    }

    public Slot slot(String slotId) {
        Slot slot = slots.get(slotId);
        if (slot == null) {
            slot = new Slot();
            slots.put(slotId, slot);
        }
        return slot;
    }

    public void setAdFlag(int adFlag) {
        this.adFlag = adFlag;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /** Every request as "METHOD path?query", in arrival order. */
    public List<String> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /** Number of requests whose path and query start with the given text. */
    public int count(String pathPrefix) {
        int n = 0;
        for (String hit : hits()) {
            if (hit.substring(hit.indexOf(' ') + 1).startsWith(pathPrefix)) {
                n++;
            }
        }
        return n;
    }

    /** The ad request bodies received. */
    public List<JsonObject> adRequests() {
        synchronized (adRequests) {
            return new ArrayList<>(adRequests);
        }
    }

    /** The bodies posted to the tracker. */
    public List<String> trackBodies() {
        synchronized (trackBodies) {
            return new ArrayList<>(trackBodies);
        }
    }

    /** Reads one request from the connection, answers it and closes the connection. */
    private void serve(Socket connection) {
        try {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] requestLine = line(in).split(" ");
            int length = 0;
            boolean chunked = false;
            for (String header = line(in); header.length() > 0; header = line(in)) {
                String name = header.substring(0, Math.max(0, header.indexOf(':'))).trim();
                String value = header.substring(header.indexOf(':') + 1).trim();
                if (name.equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(value);
                } else if (name.equalsIgnoreCase("Transfer-Encoding") && value.equalsIgnoreCase("chunked")) {
                    chunked = true;
                }
            }
            byte[] body = chunked ? readChunked(in) : readFully(in, length);
            OutputStream out = connection.getOutputStream();
            try {
                route(requestLine[0], requestLine[1], body, out);
            } catch (RuntimeException e) {
                answer(out, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            // a broken connection ends this request only
        } finally {
            try {
                connection.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private void route(String method, String target, byte[] body, OutputStream ex) throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? null : target.substring(q + 1);
        hits.add(method + " " + target);
        if (path.equals("/tad/v2")) {
            JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            adRequests.add(request);
            answer(ex, 200, "application/json", bid(request).toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/index.php") && query != null && query.startsWith("r=media-config/indexv1")) {
            answer(ex, 200, "application/json", mediaConfig().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/tad/e2/track")) {
            trackBodies.add(new String(body, StandardCharsets.UTF_8));
            answer(ex, 200, "application/json", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/track/")) {
            answer(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            String[] size = path.substring(5, path.length() - 4).split("x");
            answer(ex, 200, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
        } else if (path.startsWith("/landing/")) {
            answer(ex, 200, "text/html", ("<html><body><h1>Landing page " + path.substring(9)
                    + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            answer(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String mediaConfig() {
        JsonObject adConfig = new JsonObject();
        adConfig.addProperty("fan", 1);
        adConfig.addProperty("admob", 1);
        adConfig.addProperty("self", 1);
        JsonObject msg = new JsonObject();
        msg.addProperty("tecno", "");
        msg.addProperty("infinix", "");
        msg.addProperty("itel", "");
        msg.addProperty("other", keywords);
        JsonArray msgs = new JsonArray();
        msgs.add(msg);
        JsonObject data = new JsonObject();
        data.add("ad_config", adConfig);
        data.add("msg", msgs);
        JsonObject config = new JsonObject();
        config.addProperty("suc", 1);
        config.addProperty("msg", "");
        config.addProperty("config_update_time", 60);
        config.addProperty("ad_flag", adFlag);
        config.add("data", data);
        return config.toString();
    }

    /** One bid for the request's impression, or no bid when the slot is set to no fill. */
    private JsonObject bid(JsonObject request) {
        JsonObject imp = request.getAsJsonArray("imp").get(0).getAsJsonObject();
        JsonObject impExt = imp.getAsJsonObject("ext");
        String slotId = impExt.get("slot_id").getAsString();
        int adType = impExt.get("ad_type").getAsInt();
        Slot slot = slot(slotId);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", request.get("id").getAsString());
        if (slot.noFill) {
            answer.add("seatbid", new JsonArray());
            answer.addProperty("nbr", 2);
            answer.addProperty("customdata", "no ad for slot " + slotId);
            return answer;
        }
        int n = bidCounter.incrementAndGet();
        String base = url();
        String tag = "sid=" + slotId + "&n=" + n;
        int w = impExt.has("adw") && impExt.get("adw").getAsInt() > 0 ? impExt.get("adw").getAsInt() : 320;
        int h = impExt.has("adh") && impExt.get("adh").getAsInt() > 0 ? impExt.get("adh").getAsInt() : (adType == 1 ? 50 : 480);

        JsonObject ext = new JsonObject();
        ext.addProperty("source", slot.source);
        ext.addProperty("placement_id", slot.thirdPartyIds);
        ext.addProperty("admob_type", 1);
        ext.addProperty("landing_url", slot.landingUrl != null ? slot.landingUrl : base + "/landing/" + slotId);
        ext.addProperty("webview", slot.webview);
        ext.addProperty("html_flag", slot.html ? 1 : 0);
        ext.addProperty("img_fill_type", 2);
        ext.addProperty("button", "Open");
        ext.addProperty("fill_url", base + "/track/fill?" + tag);
        ext.addProperty("pb_url", base + "/track/pu?" + tag);
        ext.addProperty("third_cache_url", base + "/track/cache?" + tag);
        ext.add("imptrackers", trackers(base + "/track/imp?" + tag + "&t={TS}=ts", "{TS}", "ts"));
        ext.add("clicktrackers", trackers(base + "/track/click?" + tag + "&pos=xy", "pos", "x,y"));

        JsonObject bid = new JsonObject();
        bid.addProperty("id", "bid" + n);
        bid.addProperty("impid", imp.get("id").getAsString());
        bid.addProperty("adid", "ad" + n);
        bid.addProperty("cid", slotId + "-" + n);
        bid.addProperty("w", w);
        bid.addProperty("h", h);
        if (imp.has("native")) {
            bid.addProperty("adm", nativeAdm(imp.getAsJsonObject("native"), slotId, n, base).toString());
        } else if (slot.html) {
            bid.addProperty("adm", "<html><body><a href=\"" + base + "/landing/" + slotId + "\">Ad " + slotId
                    + "</a></body></html>");
        } else {
            bid.addProperty("iurl", base + "/img/" + w + "x" + h + ".png");
        }
        bid.add("ext", ext);

        JsonArray bids = new JsonArray();
        bids.add(bid);
        JsonObject seat = new JsonObject();
        seat.add("bid", bids);
        JsonArray seats = new JsonArray();
        seats.add(seat);
        answer.add("seatbid", seats);
        JsonObject answerExt = new JsonObject();
        answerExt.addProperty("offline", slot.offline);
        answer.add("ext", answerExt);
        return answer;
    }

    private static JsonArray trackers(String url, String key, String value) {
        JsonObject tagObject = new JsonObject();
        tagObject.addProperty("key", key);
        tagObject.addProperty("value", value);
        JsonArray tags = new JsonArray();
        tags.add(tagObject);
        JsonObject tracker = new JsonObject();
        tracker.addProperty("url", url);
        tracker.add("tags", tags);
        JsonArray list = new JsonArray();
        list.add(tracker);
        return list;
    }

    /** The native payload: each asked asset echoed under its id. */
    private static JsonObject nativeAdm(JsonObject asked, String slotId, int n, String base) {
        JsonArray assets = new JsonArray();
        for (JsonElement element : asked.getAsJsonArray("assets")) {
            JsonObject askedAsset = element.getAsJsonObject();
            JsonObject asset = new JsonObject();
            asset.addProperty("id", askedAsset.get("id").getAsInt());
            if (askedAsset.has("img")) {
                int type = askedAsset.getAsJsonObject("img").get("type").getAsInt();
                int w = type == 1 ? 64 : 320;
                int h = type == 1 ? 64 : 180;
                JsonObject img = new JsonObject();
                img.addProperty("url", base + "/img/" + w + "x" + h + ".png");
                img.addProperty("w", w);
                img.addProperty("h", h);
                asset.add("img", img);
            } else if (askedAsset.has("title")) {
                JsonObject title = new JsonObject();
                title.addProperty("text", "Ad " + slotId + " #" + n);
                asset.add("title", title);
            } else if (askedAsset.has("data")) {
                JsonObject data = new JsonObject();
                data.addProperty("value", "Description " + askedAsset.getAsJsonObject("data").get("type").getAsInt()
                        + " of ad " + slotId);
                asset.add("data", data);
            }
            assets.add(asset);
        }
        JsonObject link = new JsonObject();
        link.addProperty("url", base + "/landing/" + slotId);
        JsonObject adm = new JsonObject();
        adm.addProperty("ver", asked.has("ver") ? asked.get("ver").getAsString() : "1.1");
        adm.add("link", link);
        adm.add("assets", assets);
        return adm;
    }

    /** A solid blue PNG of the given size. */
    static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(new byte[]{0x21, (byte) 0x96, (byte) 0xf3});
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            zipped.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(new byte[]{(byte) (w >>> 24), (byte) (w >>> 16), (byte) (w >>> 8), (byte) w,
                (byte) (h >>> 24), (byte) (h >>> 16), (byte) (h >>> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int len = data.length;
        out.write(new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len});
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                throw new IOException("body ended early");
            }
            read += n;
        }
        return body;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
             size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
            out.write(readFully(in, size));
            line(in);
        }
        // After the zero-size chunk only one line is read, so trailer fields, which HTTP/1.1
        // allows there, stay unread.
        line(in);
        return out.toByteArray();
    }

    private static void answer(OutputStream out, int code, String type, byte[] body) throws IOException {
        // Each answer closes its connection, while HTTP/1.1 servers keep connections open by
        // default. Any code other than 200 or 404, such as the 500 sent by serve, gets the reason
        // text Error.
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Error") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
    }
}
