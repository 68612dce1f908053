/*
 * Replacement for the app's backend, which can't be had here: http://api.example (users, chunked
 * uploads, videos, likes, shares, the square feed and each user's list, and the files behind the
 * urls it hands out), http://config.example (version info and configuration) and
 * http://games.example (family apps and suggestions). One JDK HTTP server serves all three by
 * the request's host and path, so that the JVM's proxy setting (http.proxyHost/http.proxyPort)
 * can point the app's hard-coded hosts at it. Addresses that the app calls over https (the
 * sign-in) reach the same handler through a second port that takes a proxy's CONNECT
 * (https.proxyHost/https.proxyPort) and leads each tunnel to a TLS server; its certificate for the
 * three hosts is made with the JDK's keytool on first use, and a client trusts it through tls().
 *
 * Everything is kept in the data folder given at start: configuration.json, version.json,
 * family_apps.json, family_suggestions.json and files/ are read from it; uploads/, covers/ and
 * state.json (users and videos) are written to it. Every reply is computed from what it holds.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=backend.BackendServer -Dexec.args="8080 stubs/server/data"
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer {

    static final int PAGE_SIZE = 10;

    /** What state.json holds. */
    static class State {
        Map<String, User> users = new LinkedHashMap<>();
        List<Video> videos = new ArrayList<>();
        int nextVideoId = 1;
    }

    static class User {
        String facebookId, username, avata, token;
    }

    static class Video {
        int id;
        String key, owner, title, mvId, speed, createdAt;
        boolean hasCover, sharedToFacebook;
        LinkedHashSet<String> likes = new LinkedHashSet<>();
    }

    private final File mData;
    private final HttpServer mServer;
    private final HttpsServer mTlsServer;
    private final ServerSocket mTunnel;
    private static final char[] STORE_PASSWORD = "backend".toCharArray();
    private static SSLContext sTls;
    private final Gson mGson = new GsonBuilder().setPrettyPrinting().create();
    private State mState;
    /** Uploads stop being received past this many bytes of a file; -1 for no such cut. */
    private volatile long mUploadCut = -1;
    /** File replies stop after this many bytes until it is set back to -1; -1 for no hold. */
    private long mFileHold = -1;
    private final Object mHold = new Object();
    private final List<String> mRequests = java.util.Collections.synchronizedList(new ArrayList<>());

    public BackendServer(int port, File data) throws IOException {
        mData = data;
        File state = new File(data, "state.json");
        mState = state.isFile() ? mGson.fromJson(read(state), State.class) : new State();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setExecutor(Executors.newFixedThreadPool(4));
        mServer.createContext("/", this::handle);
        mTlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mTlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        mTlsServer.setExecutor(Executors.newFixedThreadPool(4));
        mTlsServer.createContext("/", this::handle);
        mTunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public BackendServer start() {
        mServer.start();
        mTlsServer.start();
        Thread tunnels = new Thread(this::acceptTunnels, "backend-tunnels");
        tunnels.setDaemon(true);
        tunnels.start();
        return this;
    }

    /** The port that takes a proxy's CONNECT for the https addresses. */
    public int getTlsProxyPort() {
        return mTunnel.getLocalPort();
    }

    /**
     * A TLS context with the hosts' key and certificate, made once: the TLS server's, and a
     * client's that trusts that certificate, as a phone would with its issuer installed.
     */
    public static synchronized SSLContext tls() throws IOException {
        if (sTls != null) {
            return sTls;
        }
        File store = new File(Files.createTempDirectory("backend").toFile(), "hosts.p12");
        store.deleteOnExit();
        try {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "hosts", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=api.example", "-ext", "SAN=dns:api.example,dns:config.example,dns:games.example",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(STORE_PASSWORD))
                    .redirectErrorStream(true).start();
            keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, STORE_PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, STORE_PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            sTls = context;
            return sTls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = mTunnel.accept();
                new Thread(() -> tunnel(client), "backend-tunnel").start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    /** Answers the CONNECT that opens the tunnel, then carries its bytes to and from the TLS server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), mTlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int b, run = 0; run < 4 && (b = in.read()) != -1; ) {
                run = (b == '\r' || b == '\n') ? run + 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Thread up = new Thread(() -> pipe(in, server), "backend-tunnel-up");
            up.setDaemon(true);
            up.start();
            pipe(server.getInputStream(), c);
        } catch (IOException e) {
            // the tunnel ends with either side
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * Every request so far, as host + path + "?" + query, and " " + its Range header if it has one;
     * one that came over TLS starts with "https://".
     */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /** From now on a chunk that would take a file past the given size is refused, as if the line broke. */
    public void cutUploadsAt(long bytes) {
        mUploadCut = bytes;
    }

    /** From now on a file's reply stops after this many bytes until this is set to -1, as a slow line would. */
    public void holdFilesAt(long bytes) {
        synchronized (mHold) {
            mFileHold = bytes;
            mHold.notifyAll();
        }
    }

    public void stop() {
        holdFilesAt(-1);
        mServer.stop(0);
        mTlsServer.stop(0);
        try {
            mTunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("backend on 127.0.0.1:" + server.getPort() + ", https tunnels on 127.0.0.1:"
                + server.getTlsProxyPort() + ", data in " + args[1]);
    }

    // ---------------------------------------------------------------- requests

    /** A request's host, path and parameters (query, form body and multipart alike). */
    static class Request {
        HttpExchange exchange;
        String host, path;
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        byte[] body;

        String param(String name) {
            return params.get(name);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request r = parse(exchange);
            String range = exchange.getRequestHeaders().getFirst("Range");
            mRequests.add((exchange instanceof HttpsExchange ? "https://" : "") + r.host + r.path + "?" + exchange.getRequestURI().getRawQuery() + (range == null ? "" : " " + range));
            route(r);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.exchange = exchange;
        r.host = exchange.getRequestURI().getHost();
        if (r.host == null) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        }
        r.path = exchange.getRequestURI().getPath();
        parseForm(exchange.getRequestURI().getRawQuery(), r.params);
        r.body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(r, type.substring(type.indexOf("boundary=") + 9));
        }
        return r;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Request r, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(r.body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < r.body.length && r.body[start] == '-' && r.body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headersEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(r.body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(r.body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            byte[] data = java.util.Arrays.copyOfRange(r.body, headersEnd + 4, next - 2);
            String name = headerValue(headers, "name");
            if (headers.contains("filename=")) {
                r.files.put(name, data);
            } else {
                String charset = "UTF-8";
                int at = headers.indexOf("charset=");
                if (at >= 0) {
                    charset = headers.substring(at + 8).split("[\\r\\n;]")[0].trim();
                }
                r.params.put(name, new String(data, Charset.forName(charset)));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void route(Request r) throws IOException {
        String key = r.host + r.path;
        switch (key) {
            case "config.example/api/configurations/video_editor_version.json":
                sendJson(r, JsonParser.parseString(read(new File(mData, "version.json"))));
                return;
            case "config.example/api/configurations/video_editor_configuration.json":
                sendJson(r, JsonParser.parseString(read(new File(mData, "configuration.json"))));
                return;
            case "games.example/api/familyApps/apps":
                sendJson(r, family(r, "family_apps.json"));
                return;
            case "games.example/api/familyApps/suggestions":
                sendJson(r, family(r, "family_suggestions.json"));
                return;
            default:
                break;
        }
        synchronized (this) {
            switch (key) {
                case "api.example/api/users/login.json":
                    login(r);
                    return;
                case "api.example/api/fileUpload/new.json":
                    newUpload(r);
                    return;
                case "api.example/api/fileUpload/receive.json":
                    receive(r);
                    return;
                case "api.example/api/fileUpload/getFileState.json":
                    fileState(r);
                    return;
                case "api.example/api/video/new.json":
                    newVideo(r);
                    return;
                case "api.example/api/video.json":
                    square(r);
                    return;
                case "api.example/api/video/view.json":
                    view(r);
                    return;
                case "api.example/api/video/like.json":
                    like(r);
                    return;
                case "api.example/api/video/shareTrack.json":
                    shareTrack(r);
                    return;
                case "api.example/api/video/mine.json":
                    mine(r);
                    return;
                case "api.example/api/video/mineDel.json":
                    mineDel(r);
                    return;
                default:
                    break;
            }
        }
        if (r.path.startsWith("/files/") && (r.host.equals("games.example") || r.host.equals("config.example"))) {
            sendFile(r, new File(new File(mData, "files"), r.path.substring(7)));
        } else if (r.path.startsWith("/files/") && r.host.equals("api.example")) {
            sendFile(r, new File(new File(mData, "uploads"), r.path.substring(7)));
        } else if (r.path.startsWith("/covers/") && r.host.equals("api.example")) {
            sendFile(r, new File(new File(mData, "covers"), r.path.substring(8)));
        } else {
            send(r.exchange, 404, "text/plain", ("no such endpoint: " + key).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- api.example

    private void login(Request r) throws IOException {
        String id = r.param("facebook_id");
        if (id == null || id.isEmpty()) {
            sendJson(r, status("error", "facebook_id is missing"));
            return;
        }
        User user = mState.users.computeIfAbsent(id, k -> new User());
        user.facebookId = id;
        user.username = r.param("username");
        user.avata = r.param("avata");
        user.token = r.param("facebook_token");
        save();
        sendJson(r, status("success", ""));
    }

    private void newUpload(Request r) throws IOException {
        String suffix = r.param("suffix") == null ? "mp4" : r.param("suffix").replaceAll("[^A-Za-z0-9]", "");
        String key = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "/"
                + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "." + suffix;
        File file = upload(key);
        file.getParentFile().mkdirs();
        file.createNewFile();
        JsonObject reply = status("success", "");
        reply.addProperty("key", key);
        sendJson(r, reply);
    }

    private File upload(String key) {
        return new File(new File(mData, "uploads"), key);
    }

    private boolean validKey(String key) {
        return key != null && key.matches("[0-9]{8}/[0-9a-f]{12}\\.[A-Za-z0-9]+") && upload(key).isFile();
    }

    private void receive(Request r) throws IOException {
        String key = r.param("key");
        if (!validKey(key)) {
            sendJson(r, status("error", "unknown key"));
            return;
        }
        long offset = Long.parseLong(r.param("offset"));
        if (mUploadCut >= 0 && offset + r.body.length > mUploadCut) {
            sendJson(r, status("error", "connection lost"));
            return;
        }
        try (RandomAccessFile file = new RandomAccessFile(upload(key), "rw")) {
            file.seek(offset);
            file.write(r.body);
        }
        sendJson(r, status("success", ""));
    }

    private void fileState(Request r) throws IOException {
        String key = r.param("key");
        if (!validKey(key)) {
            sendJson(r, status("error", "unknown key"));
            return;
        }
        JsonObject reply = status("success", "");
        reply.addProperty("fsize", upload(key).length());
        sendJson(r, reply);
    }

    private void newVideo(Request r) throws IOException {
        String key = r.param("key");
        if (!validKey(key) || upload(key).length() == 0) {
            sendJson(r, status("error", "the file of this key is not uploaded"));
            return;
        }
        User owner = mState.users.get(r.param("facebook_id"));
        if (owner == null) {
            sendJson(r, status("error", "please log in first"));
            return;
        }
        Video v = new Video();
        v.id = mState.nextVideoId++;
        v.key = key;
        v.owner = owner.facebookId;
        v.title = r.param("title") == null ? "" : r.param("title");
        v.mvId = r.param("mv_id");
        v.speed = r.param("speed");
        v.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        byte[] cover = r.files.get("cover");
        if (cover != null && cover.length > 0) {
            File file = new File(new File(mData, "covers"), v.id + ".png");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), cover);
            v.hasCover = true;
        }
        mState.videos.add(v);
        save();
        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(v.id));
        data.addProperty("title", v.title);
        data.addProperty("mp4_path", mp4Url(v));
        data.addProperty("cover_path", coverUrl(v));
        data.addProperty("share_url", shareUrl(v));
        JsonObject reply = status("success", "");
        reply.add("data", data);
        sendJson(r, reply);
    }

    private void square(Request r) throws IOException {
        int page = r.param("page") == null ? 0 : Integer.parseInt(r.param("page"));
        List<Video> newest = newestFirst(null);
        JsonArray data = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(newest.size(), (page + 1) * PAGE_SIZE); i++) {
            Video v = newest.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", v.id);
            item.addProperty("title", v.title);
            item.addProperty("cover", coverUrl(v));
            item.addProperty("avata", avatar(v));
            data.add(item);
        }
        JsonObject reply = status("success", "");
        reply.addProperty("total_page", Math.max(1, (newest.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        reply.add("data", data);
        sendJson(r, reply);
    }

    private void view(Request r) throws IOException {
        Video v = video(r.param("id"));
        if (v == null) {
            sendJson(r, status("error", "no such video"));
            return;
        }
        User owner = mState.users.get(v.owner);
        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(v.id));
        data.addProperty("file_md5", md5(upload(v.key)));
        data.addProperty("title", v.title);
        data.addProperty("cover", coverUrl(v));
        data.addProperty("create_at", v.createdAt);
        data.addProperty("username", owner == null ? "" : owner.username);
        data.addProperty("avata", avatar(v));
        data.addProperty("is_like", v.likes.contains(device(r)));
        data.addProperty("share_url", shareUrl(v));
        data.addProperty("like_count", v.likes.size());
        data.addProperty("mp4_path", mp4Url(v));
        JsonObject reply = status("success", "");
        reply.add("data", data);
        sendJson(r, reply);
    }

    private static String device(Request r) {
        return r.param("device_id") == null ? "" : r.param("device_id");
    }

    private void like(Request r) throws IOException {
        Video v = video(r.param("id"));
        if (v == null) {
            sendJson(r, status("error", "no such video"));
        } else if (!v.likes.add(device(r))) {
            sendJson(r, status("error", "already liked"));
        } else {
            save();
            sendJson(r, status("success", ""));
        }
    }

    private void shareTrack(Request r) throws IOException {
        Video v = video(r.param("id"));
        if (v == null) {
            sendJson(r, status("error", "no such video"));
            return;
        }
        if ("facebook".equals(r.param("platform"))) {
            v.sharedToFacebook = true;
            save();
        }
        sendJson(r, status("success", ""));
    }

    private void mine(Request r) throws IOException {
        String owner = r.param("facebook_id");
        User user = mState.users.get(owner);
        JsonArray data = new JsonArray();
        for (Video v : newestFirst(owner)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(v.id));
            item.addProperty("video_name", v.key.substring(v.key.indexOf('/') + 1));
            item.addProperty("cover", coverUrl(v));
            item.addProperty("created_at", v.createdAt);
            item.addProperty("shared_to_facebook", v.sharedToFacebook);
            item.addProperty("shared_to_instagram", false);
            item.addProperty("shared_to_twitter", false);
            data.add(item);
        }
        JsonObject reply = status("success", "");
        reply.addProperty("avata", user == null ? "" : user.avata);
        reply.addProperty("username", user == null ? "" : user.username);
        reply.add("data", data);
        sendJson(r, reply);
    }

    private void mineDel(Request r) throws IOException {
        Video v = video(r.param("video_id"));
        if (v == null || !v.owner.equals(r.param("facebook_id"))) {
            sendJson(r, status("error", "no such video of yours"));
            return;
        }
        mState.videos.remove(v);
        upload(v.key).delete();
        new File(new File(mData, "covers"), v.id + ".png").delete();
        save();
        sendJson(r, status("success", ""));
    }

    private List<Video> newestFirst(String owner) {
        List<Video> list = new ArrayList<>();
        for (int i = mState.videos.size() - 1; i >= 0; i--) {
            Video v = mState.videos.get(i);
            if (owner == null || v.owner.equals(owner)) {
                list.add(v);
            }
        }
        return list;
    }

    private Video video(String id) {
        for (Video v : mState.videos) {
            if (String.valueOf(v.id).equals(id)) {
                return v;
            }
        }
        return null;
    }

    private static String mp4Url(Video v) {
        return "http://api.example/files/" + v.key;
    }

    private static String coverUrl(Video v) {
        return v.hasCover ? "http://api.example/covers/" + v.id + ".png" : "";
    }

    private static String shareUrl(Video v) {
        return "http://api.example/share/" + v.id;
    }

    private String avatar(Video v) {
        User owner = mState.users.get(v.owner);
        return owner == null || owner.avata == null ? "" : owner.avata;
    }

    /** Written whole: a reader of state.json never finds half of it. */
    private void save() throws IOException {
        File temp = new File(mData, "state.json.tmp");
        Files.write(temp.toPath(), mGson.toJson(mState).getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), new File(mData, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }

    // ---------------------------------------------------------------- games.example

    /**
     * The data file's list, with each file name it gives ("icon", "icon_gray", "image", "apk")
     * turned into the url that serves it, and an apk's md5 computed from its bytes.
     */
    private JsonElement family(Request r, String name) throws IOException {
        JsonArray list = JsonParser.parseString(read(new File(mData, name))).getAsJsonArray();
        JsonArray data = new JsonArray();
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            for (String[] field : new String[][] {{"icon", "icon_url"}, {"icon_gray", "icon_url_gray"}, {"image", "image_url"}}) {
                if (item.has(field[0])) {
                    item.addProperty(field[1], "http://games.example/files/" + item.remove(field[0]).getAsString());
                }
            }
            if (item.has("apk")) {
                String apk = item.remove("apk").getAsString();
                item.addProperty("click_url", "http://games.example/files/" + apk);
                item.addProperty("md5", md5(new File(new File(mData, "files"), apk)));
            } else if (!item.has("md5")) {
                item.addProperty("md5", "");
            }
            data.add(item);
        }
        JsonObject reply = status("success", "");
        reply.add("data", data);
        return reply;
    }

    // ---------------------------------------------------------------- replies

    private static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return o;
    }

    private void sendJson(Request r, JsonElement json) throws IOException {
        send(r.exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The file, or the part of it from a "Range: bytes=N-" on. */
    private void sendFile(Request r, File file) throws IOException {
        if (!file.isFile() || file.getName().startsWith(".")) {
            send(r.exchange, 404, "text/plain", new byte[0]);
            return;
        }
        long length = file.length();
        long from = 0;
        String range = r.exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Math.min(length, Long.parseLong(range.substring(6, range.length() - 1)));
            r.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        String name = file.getName();
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        r.exchange.getResponseHeaders().set("Content-Type", type);
        r.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        r.exchange.sendResponseHeaders(range != null ? 206 : 200, length - from == 0 ? -1 : length - from);
        try (InputStream in = Files.newInputStream(file.toPath()); OutputStream out = r.exchange.getResponseBody()) {
            in.skip(from);
            long hold;
            synchronized (mHold) {
                hold = mFileHold;
            }
            if (hold >= 0) {
                out.write(in.readNBytes((int) hold));
                out.flush();
                synchronized (mHold) {
                    while (mFileHold >= 0) {
                        mHold.wait();
                    }
                }
            }
            in.transferTo(out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static String md5(File file) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
