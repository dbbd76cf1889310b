package com.telriza.rakulpreetsingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Typeface;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telriza.rakulpreetsingh.network.ServiceGenerator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Retrofit;

public class BiographyTest extends AppTest {

    @Test
    public void showsABoldHeadingAndABodyPerItem() {
        tap("Biography", "Early Life");
        TextView heading = (TextView) Host.find(activity.getWindow().getDecorView(), "Early Life");
        assertEquals(Typeface.BOLD, heading.getTypeface().getStyle());
        assertTrue(texts().get(texts().indexOf("Early Life") + 1).startsWith("Tara Veylan grew up"));
        // an item without a title adds its body alone
        assertTrue(texts().contains("She is known for doing her own stunt work and for her long-running fitness column."));
    }

    @Test
    public void aFailedRequestShowsTheRetryDialogWhoseRetryAsksAgain() throws Exception {
        // a network that fails the first request and passes the later ones on to the stand-in
        AtomicInteger requests = new AtomicInteger();
        HttpServer network = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        network.createContext("/", exchange -> {
            if (requests.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            HttpURLConnection stub = (HttpURLConnection) new URL("http://celebapp.example" + exchange.getRequestURI()).openConnection();
            stub.setDoOutput(true);
            stub.setRequestProperty("Content-Type", "application/json");
            try (InputStream in = exchange.getRequestBody(); OutputStream out = stub.getOutputStream()) {
                in.transferTo(out);
            }
            byte[] answer = stub.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(stub.getResponseCode(), answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        network.start();
        try {
            retrofit(new Retrofit.Builder().baseUrl("http://127.0.0.1:" + network.getAddress().getPort() + "/")
                    .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build());
            tap("Biography", "Slow/Bad Internet Connection");
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            tap("Retry", "Early Life");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(2, requests.get());
            assertTrue(!dialog.isShowing());
        } finally {
            network.stop(0);
        }
    }

    @After
    public void resetClient() throws Exception {
        retrofit(null);
    }

    private static void retrofit(Retrofit retrofit) throws Exception {
        Field field = ServiceGenerator.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        field.set(null, retrofit);
    }
}
