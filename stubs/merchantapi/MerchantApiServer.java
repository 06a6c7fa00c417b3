/*
 * Stand-in for the merchant API server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers print_order_detail from the orders in its data file, orders.json.
 */
package merchantapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantApiServer {
    private final HttpServer server;
    private final Data data;

    static class Data {
        String access_token;
        String currency;
        List<Order> orders;
    }

    static class Order {
        int job_id;
        String customer;
        List<Item> items;
    }

    static class Item {
        String name;
        int quantity;
        BigDecimal price;
    }

    public MerchantApiServer() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                MerchantApiServer.class.getResourceAsStream("orders.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/print_order_detail", this::printOrderDetail);
        server.start();
    }

    /** The API's base URL, for RestClient's yelo.base_url setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void printOrderDetail(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (!data.access_token.equals(form.get("access_token"))) {
            answer(exchange, 401, "Invalid access token", null);
        } else {
            Order order = data.orders.stream()
                    .filter(o -> String.valueOf(o.job_id).equals(form.get("job_id")))
                    .findFirst().orElse(null);
            if (order == null) {
                answer(exchange, 404, "Order " + form.get("job_id") + " not found", null);
            } else {
                answer(exchange, 200, "Order details", html(order));
            }
        }
    }

    private String html(Order order) {
        StringBuilder rows = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        for (Item item : order.items) {
            BigDecimal line = item.price.multiply(BigDecimal.valueOf(item.quantity));
            total = total.add(line);
            rows.append("<tr><td>").append(escape(item.name)).append("</td><td>").append(item.quantity)
                    .append("</td><td>").append(data.currency).append(line).append("</td></tr>");
        }
        return "<html><body><h2>Order #" + order.job_id + "</h2><p>" + escape(order.customer) + "</p>"
                + "<table><tr><th>Item</th><th>Qty</th><th>Price</th></tr>" + rows
                + "<tr><th colspan=\"2\">Total</th><th>" + data.currency + total + "</th></tr></table>"
                + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void answer(HttpExchange exchange, int status, String message, String html)
            throws IOException {
        Map<String, Object> json = new HashMap<>();
        json.put("status", status);
        json.put("message", message);
        json.put("data", html);
        byte[] bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
