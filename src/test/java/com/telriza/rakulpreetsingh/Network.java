package com.telriza.rakulpreetsingh;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.telriza.rakulpreetsingh.network.ServiceGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The network between the app and its REST stand-in, as a test sees it: it passes each request on
 * to the stand-in and keeps its body, and can fail the first requests. The app's client
 * (ServiceGenerator) is pointed at it until stop().
 */
public class Network {
    public final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    public final AtomicInteger failures = new AtomicInteger();
    private final HttpServer server;

    private Network() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            JsonObject request = new Gson().fromJson(new String(body, "UTF-8"), JsonObject.class);
            request.addProperty("path", exchange.getRequestURI().getPath());
            requests.add(request);
            if (failures.getAndDecrement() > 0) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            HttpURLConnection stub = (HttpURLConnection) new URL("http://celebapp.example" + exchange.getRequestURI()).openConnection();
            stub.setDoOutput(true);
            stub.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = stub.getOutputStream()) {
                out.write(body);
            }
            byte[] answer = stub.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(stub.getResponseCode(), answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    /** Starts it and points the app's client at it; create the app's screens afterwards. */
    public static Network start() throws Exception {
        Network network = new Network();
        client(new Retrofit.Builder().baseUrl("http://127.0.0.1:" + network.server.getAddress().getPort() + "/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build());
        return network;
    }

    public void stop() throws Exception {
        client(null);
        server.stop(0);
    }

    /** The requests sent with this action ("" for an ad request, which has none). */
    public long count(String action) {
        return requests.stream().filter(r -> action.equals(r.has("action") ? r.get("action").getAsString() : "")).count();
    }

    private static void client(Retrofit retrofit) throws Exception {
        Field field = ServiceGenerator.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        field.set(null, retrofit);
    }
}
