// Stand-in for Google's People API server: a local HTTP server on 127.0.0.1 at a free port that
// answers GET v1/people/me with the fields named in personFields of the person that it holds.
package peopleapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;

public final class PeopleApiServer {
    private final HttpServer server;
    private volatile JSONObject person = new JSONObject();

    public PeopleApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/people/me", this::handle);
        server.start();
    }

    /** The root URL to give the People client. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The person, in the People API's JSON, that people/me stands for. */
    public void setPerson(JSONObject person) {
        this.person = person;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        JSONObject body = new JSONObject();
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                status = 405;
            } else if (authorization == null || !authorization.startsWith("Bearer ")) {
                status = 401;
                body.put("error", new JSONObject().put("code", status).put("message", "no bearer token"));
            } else {
                body.put("resourceName", "people/me");
                // A request with no personFields still gets a 200 response holding only
                // resourceName in this stub, whereas the People API rejects a get on people/me
                // that lacks personFields.
                for (String field : personFields(exchange.getRequestURI().getRawQuery())) {
                    body.putOpt(field, person.opt(field));
                }
            }
        } catch (JSONException e) {
            status = 500;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String[] personFields(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("personFields=")) {
                return URLDecoder.decode(pair.substring("personFields=".length()), StandardCharsets.UTF_8).split(",");
            }
        }
        return new String[0];
    }
}
