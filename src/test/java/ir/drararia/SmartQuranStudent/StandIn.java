/*
 * A JUnit rule that, for one test, serves files from a temporary folder through `StandInServer`
 * and makes the JDK's plain HTTP connections go through it as a proxy. Before the test, the folder
 * is created, the server is started and the proxy properties are set; afterwards all three are
 * undone in reverse order.
 */
package ir.drararia.SmartQuranStudent;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * For one test, serves a temporary folder as the audio hosts (and answers the licence host) through
 * the stand-in server, which the JDK reaches as its HTTP proxy.
 */
public class StandIn extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    /**
     * The server needs the folder's root before it starts, so the folder is created first.
     */
    @Override
    protected void before() throws Throwable {
        folder.create();
        // Port 0 leaves the choice of port to the server, and `port()` reports the one it got, so
        // parallel runs need no fixed port.
        server = new StandInServer(0, folder.getRoot());
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The JDK reads these properties for http URLs, so app code that downloads over plain HTTP
        // reaches the server without any change.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        // The properties are cleared before the server stops, so later tests do not keep sending
        // requests to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
        folder.delete();
    }

    /**
     * Lets a test check how many requests reached the licence host.
     */
    public int licenceCalls() {
        return server.licenceCalls();
    }

    /** Puts a file of a few bytes on the hosts, e.g. serve("Reciter101/001001.mp3"). */
    public File serve(String path) throws IOException {
        // The path is relative to the folder root, which plays the part of the host's document
        // root.
        File f = new File(folder.getRoot(), path);
        f.getParentFile().mkdirs();
        // Eight fixed bytes are enough for code that only downloads and checks that a file exists.
        Files.write(f.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        return f;
    }
}
