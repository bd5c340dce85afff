// Stand-in for commons-io's IOUtils under its shrunk name: hands on to the real IOUtils.
package org.a.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public final class b {
    /** The whole stream as a String (UTF-8). */
    public static String a(InputStream in) throws IOException {
        return IOUtils.toString(in, StandardCharsets.UTF_8);
    }
}
