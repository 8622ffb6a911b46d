/*
 * Stand-in for the Spotify accounts service and Web API, for the calls the app and the stand-in
 * login screen make, on 127.0.0.1 only:
 *   GET  /authorize      (client_id, response_type=code, redirect_uri) -> 302 to redirect_uri?code=...
 *   POST /api/token      grant_type=authorization_code (code, redirect_uri) or refresh_token
 *                        (refresh_token), client in Basic auth -> access/refresh tokens, or 400
 *   GET  /v1/me/tracks   (limit, offset; Bearer access token, else 401) -> a page of saved tracks
 *   GET  /images/<id>    -> a small PNG of one colour per id
 * Codes and tokens are its own, random and checked. The saved tracks come from a JSON data file:
 * an array of {"id", "name", "artist", "album", "duration_ms", "image"}.
 * Command line: SpotifyServer <tracks.json> [port] [page size]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class SpotifyServer {
    private static final int EXPIRES_IN = 3600;
    private static final int MAX_LIMIT = 50;

    private final JSONArray mTracks;
    private final int mPageSize;
    private final SecureRandom mRandom = new SecureRandom();
    /** code -> client id + " " + redirect URI */
    private final Map<String, String> mCodes = new ConcurrentHashMap<>();
    /** access token -> expiry (ms) */
    private final Map<String, Long> mAccessTokens = new ConcurrentHashMap<>();
    /** refresh token -> client id */
    private final Map<String, String> mRefreshTokens = new ConcurrentHashMap<>();
    private HttpServer mServer;
    private String mBaseUrl;

    /**
     * pageSize caps the limit a client asks for (the Web API caps it at 50).
     */
    public SpotifyServer(File tracksFile, int pageSize) throws IOException, JSONException {
        mTracks = new JSONArray(new String(Files.readAllBytes(tracksFile.toPath()), StandardCharsets.UTF_8));
        mPageSize = Math.min(pageSize, MAX_LIMIT);
    }

    /**
     * Starts on 127.0.0.1 (port 0: any free port) and returns the base URL, e.g. http://127.0.0.1:4711.
     */
    public String start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int pageSize = args.length > 2 ? Integer.parseInt(args[2]) : MAX_LIMIT;
        String url = new SpotifyServer(new File(args[0]), pageSize).start(port);
        System.out.println("Spotify stand-in server on " + url);
        System.out.println("Point the app at it: -Dspotify.accounts.url=" + url + " -Dspotify.api.url=" + url);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && path.equals("/authorize")) {
                authorize(exchange, query(exchange.getRequestURI().getRawQuery()));
            } else if (method.equals("POST") && path.equals("/api/token")) {
                token(exchange);
            } else if (method.equals("GET") && path.equals("/v1/me/tracks")) {
                tracks(exchange, query(exchange.getRequestURI().getRawQuery()));
            } else if (method.equals("GET") && path.startsWith("/images/")) {
                image(exchange, path.substring("/images/".length()));
            } else {
                send(exchange, 404, new JSONObject().put("error", new JSONObject().put("status", 404).put("message", "Service not found")));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        String clientId = query.get("client_id");
        String redirectUri = query.get("redirect_uri");
        if (clientId == null || redirectUri == null) {
            send(exchange, 400, new JSONObject().put("error", "invalid_request"));
            return;
        }
        String answer;
        // Redirects at once with a new code, with no login or consent page and no state parameter
        // echoed back, unlike the Spotify accounts service, which shows its login page first and
        // returns any state it was given.
        if ("code".equals(query.get("response_type"))) {
            String code = random();
            mCodes.put(code, clientId + " " + redirectUri);
            answer = "code=" + code;
        } else {
            answer = "error=unsupported_response_type";
        }
        exchange.getResponseHeaders().set("Location", redirectUri + "?" + answer);
        exchange.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String clientId = client(exchange);
        if (clientId == null) {
            send(exchange, 400, error("invalid_client", "Invalid client"));
            return;
        }
        JSONObject answer = new JSONObject().put("token_type", "Bearer").put("expires_in", EXPIRES_IN);
        if ("authorization_code".equals(form.get("grant_type"))) {
            String grant = form.get("code") == null ? null : mCodes.remove(form.get("code"));
            if (grant == null || !grant.equals(clientId + " " + form.get("redirect_uri"))) {
                send(exchange, 400, error("invalid_grant", "Invalid authorization code"));
                return;
            }
            String refresh = random();
            mRefreshTokens.put(refresh, clientId);
            answer.put("refresh_token", refresh);
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            String refresh = form.get("refresh_token");
            if (refresh == null || !clientId.equals(mRefreshTokens.get(refresh))) {
                send(exchange, 400, error("invalid_grant", "Invalid refresh token"));
                return;
            }
        } else {
            send(exchange, 400, error("unsupported_grant_type", "grant_type must be authorization_code or refresh_token"));
            return;
        }
        String access = random();
        mAccessTokens.put(access, System.currentTimeMillis() + EXPIRES_IN * 1000L);
        send(exchange, 200, answer.put("access_token", access));
    }

    private void tracks(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Long expiry = authorization == null || !authorization.startsWith("Bearer ") ? null
                : mAccessTokens.get(authorization.substring("Bearer ".length()));
        if (expiry == null || expiry < System.currentTimeMillis()) {
            send(exchange, 401, new JSONObject().put("error", new JSONObject().put("status", 401)
                    .put("message", expiry == null ? "Invalid access token" : "The access token expired")));
            return;
        }
        int limit;
        int offset;
        try {
            limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 20;
            offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        } catch (NumberFormatException e) {
            limit = -1;
            offset = -1;
        }
        if (limit < 1 || limit > MAX_LIMIT || offset < 0) {
            send(exchange, 400, new JSONObject().put("error", new JSONObject().put("status", 400).put("message", "Invalid limit or offset")));
            return;
        }
        // A limit above the page size is cut down, and the cut value is what the response reports
        // and what next and previous step by. The Web API serves up to the 50 it allows, so a page
        // size below 50 makes this server page in smaller steps than a client asked for.
        limit = Math.min(limit, mPageSize);
        JSONArray items = new JSONArray();
        for (int i = offset; i < Math.min(offset + limit, mTracks.length()); i++) {
            // Every item gets the same fixed added_at, unlike the Web API, which gives the time
            // the user saved the track.
            items.put(new JSONObject().put("added_at", "2018-01-01T00:00:00Z").put("track", track(mTracks.getJSONObject(i))));
        }
        String href = mBaseUrl + "/v1/me/tracks?offset=%d&limit=" + limit;
        send(exchange, 200, new JSONObject()
                .put("href", String.format(href, offset))
                .put("items", items)
                .put("limit", limit)
                .put("offset", offset)
                .put("total", mTracks.length())
                .put("next", offset + limit < mTracks.length() ? String.format(href, offset + limit) : JSONObject.NULL)
                .put("previous", offset > 0 ? String.format(href, Math.max(0, offset - limit)) : JSONObject.NULL));
    }

    /**
     * A data file entry as the Web API's track object (the fields the app reads, and ids).
     */
    private JSONObject track(JSONObject entry) throws JSONException {
        JSONObject album = new JSONObject()
                .put("name", entry.getString("album"))
                .put("images", new JSONArray().put(new JSONObject()
                        .put("url", mBaseUrl + "/images/" + entry.getString("image")).put("height", 64).put("width", 64)));
        return new JSONObject()
                .put("id", entry.getString("id"))
                .put("uri", "spotify:track:" + entry.getString("id"))
                .put("name", entry.getString("name"))
                .put("duration_ms", entry.getLong("duration_ms"))
                .put("artists", new JSONArray().put(new JSONObject().put("name", entry.getString("artist"))))
                .put("album", album);
    }

    private void image(HttpExchange exchange, String id) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // Artwork is a plain square whose hue comes from the low 8 bits of the id's hash, so each
        // id always gets the same colour, while the Web API links to the album's real cover
        // images.
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /**
     * The client id of the Basic authorization header.
     */
    private String client(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        try {
            // Only the client id before the colon is kept and the secret after it is never
            // checked, unlike the accounts service, which rejects a wrong client secret; a header
            // with no colon, or a colon first, gives null.
            String pair = new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())), StandardCharsets.UTF_8);
            return pair.indexOf(':') > 0 ? pair.substring(0, pair.indexOf(':')) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private JSONObject error(String error, String description) throws JSONException {
        return new JSONObject().put("error", error).put("error_description", description);
    }

    private String random() {
        byte[] bytes = new byte[24];
        mRandom.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
