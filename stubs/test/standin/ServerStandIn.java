/*
 * Stand-in for the app's servers (every host in Config and ApiParam). It answers each request with
 * the file found for its host and path in a data folder (data/HOST/PATH, "index" for a path ending
 * in "/"; 404 when there is none) and records each request with its body. okhttp's MockWebServer
 * does the HTTP work: one server is the JVM's http proxy, one the https proxy (CONNECT, then TLS
 * with a certificate from a test authority that the JVM's trust store is pointed at: see
 * authority()). The app's URLs are not touched.
 */
package standin;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public class ServerStandIn implements Closeable {
    private static final String TRUST_STORE = "stubs/test/stand-in-ca.p12";
    private static HeldCertificate authority;

    /** A request as the server saw it. */
    public static final class Exchange {
        public final String method;
        public final String url;
        public final String body;

        Exchange(String method, String url, String body) {
            this.method = method;
            this.url = url;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + url + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final File dataDir;
    private final List<Exchange> exchanges = new CopyOnWriteArrayList<>();
    private final MockWebServer httpProxy = new MockWebServer();
    private final MockWebServer httpsProxy = new MockWebServer();

    public ServerStandIn(File dataDir) {
        this.dataDir = dataDir;
    }

    public File dataDir() {
        return dataDir;
    }

    public List<Exchange> exchanges() {
        return exchanges;
    }

    /** The recorded requests whose URL contains the given text. */
    public List<Exchange> exchanges(String urlPart) {
        List<Exchange> found = new CopyOnWriteArrayList<>();
        for (Exchange exchange : exchanges) {
            if (exchange.url.contains(urlPart)) {
                found.add(exchange);
            }
        }
        return found;
    }

    /** Writes the file the server answers for a URL such as "https://host/path/". */
    public ServerStandIn serve(String url, String content) throws IOException {
        return serve(url, content.getBytes(StandardCharsets.UTF_8));
    }

    public ServerStandIn serve(String url, byte[] content) throws IOException {
        File file = fileFor(HttpUrl.parse(url).host(), HttpUrl.parse(url).encodedPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return this;
    }

    private File fileFor(String host, String path) {
        return new File(new File(dataDir, host), path.endsWith("/") ? path + "index" : path);
    }

    public ServerStandIn start() throws Exception {
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(serverCertificate(), authority().certificate())
                .build();
        httpsProxy.useHttps(serverCertificates.sslSocketFactory(), true);
        httpsProxy.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        httpsProxy.setDispatcher(new FileDispatcher("https") {
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        httpProxy.setDispatcher(new FileDispatcher("http"));
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        httpProxy.start(loopback, 0);
        httpsProxy.start(loopback, 0);

        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpProxy.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(httpsProxy.getPort()));
        return this;
    }

    @Override
    public void close() throws IOException {
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
        httpProxy.shutdown();
        httpsProxy.shutdown();
    }

    /** A certificate for every host folder in the data folder, and the example domains. */
    private HeldCertificate serverCertificate() throws Exception {
        HeldCertificate.Builder builder = new HeldCertificate.Builder()
                .signedBy(authority())
                .addSubjectAlternativeName("*.example")
                .addSubjectAlternativeName("*.tvhome.example")
                .addSubjectAlternativeName("*.cdn.tvhome.example")
                .addSubjectAlternativeName("*.cdn.stg.tvhome.example");
        File[] hosts = dataDir.listFiles();
        if (hosts != null) {
            for (File host : hosts) {
                builder.addSubjectAlternativeName(host.getName());
            }
        }
        return builder.build();
    }

    /**
     * The test authority, kept with its certificate as a trusted entry in stubs/test/stand-in-ca.p12,
     * the trust store that the build points the JVM at before the app starts.
     */
    private static synchronized HeldCertificate authority() throws Exception {
        if (authority == null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", TRUST_STORE))) {
                store.load(in, "changeit".toCharArray());
            }
            X509Certificate certificate = (X509Certificate) store.getCertificate("ca");
            PrivateKey key = (PrivateKey) store.getKey("ca", "changeit".toCharArray());
            authority = new HeldCertificate(new KeyPair(certificate.getPublicKey(), key), certificate);
        }
        return authority;
    }

    private class FileDispatcher extends Dispatcher {
        private final String scheme;

        FileDispatcher(String scheme) {
            this.scheme = scheme;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("CONNECT".equals(request.getMethod())) {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
            // The request line keeps an absolute target (plain http through a proxy); getPath() does not.
            String target = request.getRequestLine().split(" ")[1];
            HttpUrl url = target.startsWith("http://") || target.startsWith("https://")
                    ? HttpUrl.parse(target)
                    : HttpUrl.parse(scheme + "://" + request.getHeader("Host") + target);
            exchanges.add(new Exchange(request.getMethod(), url.toString(), request.getBody().readUtf8()));
            File file = fileFor(url.host(), url.encodedPath());
            if (!file.isFile()) {
                return new MockResponse().setResponseCode(404);
            }
            try {
                Buffer body = new Buffer().write(Files.readAllBytes(file.toPath()));
                return new MockResponse().setBody(body);
            } catch (IOException e) {
                return new MockResponse().setResponseCode(500);
            }
        }
    }
}
