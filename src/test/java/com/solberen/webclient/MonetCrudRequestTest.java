/*
 * Runs each test twice, once for each HTTP client the factory builds, against a JDK HttpServer
 * bound to a free loopback port. The server's single handler records the last request body and
 * Content-Type, then picks its answer by path. It sends fixed or echoed Order JSON, a multipart
 * acknowledgement or a login target; for any other path it takes the status code and error body
 * from the path itself. request() builds an anonymous AbstractMonetCrudRequest whose server
 * context points at that port. failure() turns an expected MonetException into a return value for
 * the assertions.
 */
package com.solberen.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldaria.serialization.Charsets;
import com.solberen.webclient.domain.ServerContext;
import com.solberen.webclient.exception.AccessDeniedException;
import com.solberen.webclient.exception.BadRequestException;
import com.solberen.webclient.exception.ConflictException;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.exception.RedirectException;
import com.solberen.webclient.exception.ServiceUnavailableException;
import com.solberen.webclient.exception.UnauthorizedException;
import com.solberen.webclient.http.MonetHttpClient;
import com.solberen.webclient.http.MonetHttpClientFactory;
import com.solberen.webclient.http.MonetHttpFormPart;
import com.solberen.webclient.serializer.SerializerUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A CRUD request, made the way the app's networks make it, over each HTTP client against a local
 * server. Robolectric runs it because OkHttp finds android.* classes and then uses them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MonetCrudRequestTest {

    /**
     * Entity the serializer maps to and from JSON with id and name; the assertions read its fields
     * directly.
     */
    public static class Order {
        Integer id;
        String name;
    }

    private final String clientName;
    private final MonetHttpClient client;
    private HttpServer server;
    /**
     * Set by the server's handler for each request and read by the test after the call returns.
     * lastBody holds only the latest request, while loginBody keeps the login body after the
     * request is resent.
     */
    private String lastBody, lastContentType, loginBody;

    public MonetCrudRequestTest(String clientName) {
        this.clientName = clientName;
        // Any name other than okhttp selects buildApache43Client.
        this.client = clientName.equals("okhttp") ? MonetHttpClientFactory.buildOkClient() : MonetHttpClientFactory.buildApache43Client();
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> clients() {
        // Each array is one constructor argument, and the name {0} labels each run with it.
        return Arrays.asList(new Object[]{"okhttp"}, new Object[]{"apache"});
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back later through server.getAddress(); a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is read before branching, so every path, error paths and login included,
            // overwrites lastBody.
            lastBody = IOUtils.toString(exchange.getRequestBody(), "UTF-8");
            lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            int code = 200;
            String answer = "";
            try {
                if (path.equals("/Order/7")) {
                    answer = "{\"id\":7,\"name\":\"seven\"}";
                } else if (path.equals("/Order")) {
                    // Creating echoes the posted order with id 8 assigned, so the test sees both
                    // the server's id and its own name.
                    Order order = SerializerUtil.fromToObject(lastBody, Order.class);
                    order.id = 8;
                    answer = SerializerUtil.objectToString(order);
                } else if (path.equals("/Order/photo")) {
                    answer = "true";
                } else if (path.equals("/login")) {
                    loginBody = lastBody;
                    answer = "{\"targetUrl\":\"/\"}";
                } else { // /<kind>/<status>
                    // For a path such as /status/409, split gives "", "status" and "409": parts[2]
                    // is the status code and parts[1] selects the error body.
                    String[] parts = path.split("/");
                    code = Integer.parseInt(parts[2]);
                    if (parts[1].equals("messages")) {
                        answer = "{\"errorMessages\":[{\"id\":\"e1\",\"resource\":{\"key\":\"order.locked\",\"i18nMessage\":\"Order is locked\"}}]}";
                    } else if (parts[1].equals("deprecated")) {
                        answer = "{\"errorMessage\":{\"message\":\"Old style\"}}";
                    }
                    // The address is padded with spaces; the redirect test expects them trimmed.
                    exchange.getResponseHeaders().add("Location", " http://127.0.0.1/moved ");
                }
            } catch (MonetException e) {
                // If deserializing the posted order throws MonetException, the request is answered
                // with status 599.
                code = 599;
            }
            byte[] out = answer.getBytes(Charsets.UTF_8);
            // For HttpServer, -1 means no body follows, while 0 would start a chunked body.
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops at once without waiting for open exchanges; the next test starts its own server.
        server.stop(0);
    }

    private AbstractMonetCrudRequest<Order> request() {
        AbstractMonetCrudRequest<Order> request = new AbstractMonetCrudRequest<Order>(Order.class) {
            @Override
            protected ServerContext getServerContext() {
                // Built on each call with the current port and the credentials driver and secret,
                // which the error test later finds in loginBody.
                return new ServerContext("http://127.0.0.1:" + server.getAddress().getPort(), "driver", "secret");
            }
        };
        // Every request of one run shares the same client.
        request.setHttpClient(client);
        return request;
    }

    @Test
    public void getsPostsAndUploadsEntities() throws Exception {
        assertEquals("seven", request().findById(7).name);

        Order order = new Order();
        order.name = "new";
        Order created = request().create(order);
        assertEquals(Integer.valueOf(8), created.id);
        assertEquals("new", created.name);
        // For both clients, create sends JSON with the charset named in the Content-Type.
        assertEquals("application/json;charset=UTF-8", lastContentType);

        List<MonetHttpFormPart> parts = Collections.singletonList(new MonetHttpFormPart("note", "text/plain", "hello"));
        // The server answers true, which is parsed as Boolean.class.
        assertTrue(request().multipart("Order/photo", parts, Boolean.class));
        assertTrue(lastContentType.startsWith("multipart/form-data"));
        // The part's name and its text appear in the raw multipart body.
        assertTrue(lastBody.contains("name=\"note\"") && lastBody.contains("hello"));
    }

    @Test
    public void errorStatusesBecomeTheirExceptions() {
        // Each row holds a status, the expected exception class and the resource id. 404, 412, 500
        // and the unlisted 418 all give the base MonetException, told apart only by the resource
        // id.
        Object[][] cases = {
                {400, BadRequestException.class, "general.badRequestException"},
                {401, AccessDeniedException.class, "access.denied"},
                {403, UnauthorizedException.class, "No.permission.to.access"},
                {404, MonetException.class, "general.not.found"},
                {409, ConflictException.class, "general.conflictException"},
                {412, MonetException.class, "general.preconditionsFailedException"},
                {500, MonetException.class, "general.internalServerErrorException"},
                {503, ServiceUnavailableException.class, "general.exception.service.unavailable"},
                {418, MonetException.class, "general.unknownStatusCodeException"}};
        for (Object[] c : cases) {
            MonetException e = failure("status/" + c[0]);
            // The status is the assertion message, so a failing row names itself.
            assertEquals(c[0] + "", c[1], e.getClass());
            assertEquals(c[0] + "", c[2], e.getResourceID());
        }
        // 401 and 403 log in once with the context's credentials before the request is resent
        assertEquals("j_username=driver&j_password=secret", loginBody);

        // With an errorMessages list, the exception message is the entry's i18nMessage; with the
        // older errorMessage object, it is that object's message.
        assertEquals("Order is locked", failure("messages/409").getMessage());
        assertEquals("Old style", failure("deprecated/400").getMessage());
    }

    @Test
    public void redirectsBecomeRedirectExceptions() {
        // 301 gives a permanent redirect and 302 a temporary one; both carry the trimmed Location
        // address.
        RedirectException moved = (RedirectException) failure("status/301");
        assertTrue(moved.isPermanent());
        assertEquals("http://127.0.0.1/moved", moved.getRedirectAddress());
        assertFalse(((RedirectException) failure("status/302")).isPermanent());
    }

    /** Posts an order (redirects of a POST are not followed by either client) and returns the failure. */
    private MonetException failure(String path) {
        try {
            // Every failure case posts an empty Order; on these paths the server uses only the
            // path to choose its answer.
            request().post(path, new Order(), Order.class);
        } catch (MonetException e) {
            return e;
        }
        // fail throws, so the return after it only satisfies the compiler.
        fail(clientName + " " + path + " did not fail");
        return null;
    }
}
