// Stand-in for the portal: an HTTPS server on 127.0.0.1:443 with the key pair stubs/portal.p12,
// which pom.xml gives the tests' JVM; stubs/hosts points portal.example here.
package portal;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import javax.net.ssl.SSLContext;

public class Portal {

    public static HttpsServer start() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        for (String[] page : new String[][] {{"Default", "{\"returnResult\":\"connOk\"}"}, {"Login", "<html><body>Login</body></html>"}}) {
            byte[] body = page[1].getBytes("UTF-8");
            server.createContext("/CPT_Mobile/" + page[0] + ".aspx", exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        return server;
    }
}
