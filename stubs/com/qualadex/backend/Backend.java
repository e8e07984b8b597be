/*
 * Stands in for the app's own backend (https://backend.example/api/v3), which can't be had here. It
 * listens on 127.0.0.1 and keeps everything in memory: registrations and users, sign-in with a
 * password check, password-reset requests, what the app writes on the user, the user's state assets
 * (the states the app uploads, kept per user; a new one, such as a receipt, gets an id),
 * and the content it is started with (a JSON object of arrays by API path, e.g. {"categories":[...]}).
 * Only the endpoints the app calls. Alone: java -cp target/classes:<gson jar> com.qualadex.backend.Backend [content.json]
 */
package com.qualadex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Backend implements HttpHandler {

    private static final String API = "/api/v3/";
    private static final List<String> STATES = Arrays.asList("flashcard_states", "rating_states", "asset_views", "purchase_receipts");

    private final HttpServer mServer;
    private final JsonObject mContent;
    /** Users, their passwords and their reset tokens, by email. */
    private final Map<String, JsonObject> mUsers = new HashMap<>();
    private final Map<String, String> mPasswords = new HashMap<>();
    private final Map<String, String> mResetTokens = new HashMap<>();
    /** State assets by user id and API path, e.g. "3/purchase_receipts". */
    private final Map<String, JsonArray> mStates = new HashMap<>();
    private int mNextId = 1;

    public Backend(String contentJson) throws IOException {
        mContent = contentJson == null ? new JsonObject() : JsonParser.parseString(contentJson).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(API, this);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        final Backend backend = new Backend(args.length > 0 ? new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8) : null);
        System.out.println("-Dbackend.url=" + backend.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        final String query = exchange.getRequestURI().getQuery();
        final String token = query != null && query.startsWith("authentication_token=") ? query.substring(21) : null;
        final Object[] answer;
        synchronized (this) {
            answer = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(API.length()),
                    body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject(), token);
        }
        final byte[] bytes = answer[1].toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * @return the HTTP status and the JSON answer to a request such as "POST registrations"
     */
    private Object[] answer(String request, JsonObject body, String token) {
        final String email = string(body, "email");
        final String password = string(body, "password");
        switch (request) {
            case "POST registrations":
                if (email.isEmpty() || password.isEmpty()) {
                    return error(422, "Email and password are required.");
                } else if (mUsers.containsKey(email)) {
                    return error(422, "An account with this email already exists.");
                }
                final JsonObject newUser = new JsonObject();
                newUser.addProperty("id", mNextId++);
                newUser.addProperty("email", email);
                newUser.addProperty("first_name", string(body, "first_name"));
                newUser.addProperty("authentication_token", UUID.randomUUID().toString());
                newUser.addProperty("sign_in_count", 1);
                mUsers.put(email, newUser);
                mPasswords.put(email, password);
                return new Object[]{201, newUser};
            case "POST sessions":
                if (!mUsers.containsKey(email) || !mPasswords.get(email).equals(password)) {
                    return error(401, "Wrong email or password.");
                }
                final JsonObject signedIn = mUsers.get(email);
                signedIn.addProperty("sign_in_count", signedIn.get("sign_in_count").getAsInt() + 1);
                return new Object[]{200, signedIn};
            case "POST passwords":
                if (!mUsers.containsKey(email)) {
                    return error(404, "No account has this email.");
                }
                mResetTokens.put(email, UUID.randomUUID().toString());
                return new Object[]{200, new JsonObject()};
        }

        final JsonObject user = mUsers.values().stream()
                .filter(u -> u.get("authentication_token").getAsString().equals(token)).findFirst().orElse(null);
        if (user == null) {
            return error(401, "Not signed in.");
        }
        final String path = request.substring(request.indexOf(' ') + 1);
        final JsonArray states = STATES.contains(path) ? mStates.computeIfAbsent(user.get("id") + "/" + path, key -> new JsonArray()) : null;
        if (request.equals("GET user")) {
            final JsonArray users = new JsonArray();
            users.add(user);
            return new Object[]{200, users};
        } else if (request.equals("PUT user")) {
            // Names the account (a guest becoming a member), classifies it or keeps what the app wrote on it
            // (credits, dates); empty values change nothing.
            final String oldEmail = user.get("email").getAsString();
            if (!email.isEmpty() && !email.equals(oldEmail)) {
                if (mUsers.containsKey(email)) {
                    return error(422, "An account with this email already exists.");
                }
                mUsers.put(email, mUsers.remove(oldEmail));
                mPasswords.put(email, mPasswords.remove(oldEmail));
                user.addProperty("email", email);
            }
            if (!password.isEmpty()) {
                mPasswords.put(user.get("email").getAsString(), password);
            }
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                if (!Arrays.asList("id", "email", "password", "authentication_token").contains(entry.getKey())
                        && !string(body, entry.getKey()).isEmpty()) {
                    user.add(entry.getKey(), entry.getValue());
                }
            }
            return new Object[]{200, user};
        } else if (states != null && request.startsWith("GET ")) {
            return new Object[]{200, states};
        } else if (states != null && !request.startsWith("GET ")) {
            // What the app wrote changes the state with its id (DELETE removes it), or is a new one.
            if (!body.has("id")) {
                body.addProperty("id", mNextId++);
            }
            body.addProperty("user_id", user.get("id").getAsInt());
            JsonObject state = new JsonObject();
            for (int i = states.size() - 1; i >= 0; i--) {
                if (states.get(i).getAsJsonObject().get("id").equals(body.get("id"))) {
                    state = states.remove(i).getAsJsonObject();
                }
            }
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                state.add(entry.getKey(), entry.getValue());
            }
            if (request.startsWith("POST ")) {
                states.add(state);
            }
            return new Object[]{201, state};
        } else if (request.startsWith("GET ")) {
            // Content: what the backend was started with, none of a kind it was not given.
            return new Object[]{200, mContent.has(path) ? mContent.get(path) : new JsonArray()};
        }
        return error(404, "Not found.");
    }

    private static String string(JsonObject body, String name) {
        final JsonElement element = body.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static Object[] error(int code, String message) {
        final JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return new Object[]{code, error};
    }
}
