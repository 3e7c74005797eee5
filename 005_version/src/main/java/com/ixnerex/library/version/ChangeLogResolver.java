/*
 * Reads a changelog resource named by the requested format from the classpath folder changelog and
 * returns its text, or a fixed notice when the name would leave that folder or no such resource
 * exists.
 */
package com.ixnerex.library.version;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.IOUtils;

public class ChangeLogResolver {
    /**
     * Any object is turned into its string form, so a null format is looked up under the name
     * "null"; read errors surface as IOException after the stream is closed.
     */
    public static String getChangelog(Object format) throws IOException {
        String name = String.valueOf(format);
        InputStream resource = isInsideChangelogFolder(name)
                ? ChangeLogResolver.class.getClassLoader().getResourceAsStream("changelog/" + name)
                : null;
        if (resource != null) {
            try {
                return IOUtils.toString(resource, "UTF-8");
            } finally {
                resource.close();
            }
        }
        return "No version changelog information -- perhaps you are running locally or you forgot to embed the changelog in your deploy? \\r\\nOnly you would know, I am just a machine after all...";
    }

    private static boolean isInsideChangelogFolder(String name) {
        try {
            Path base = Paths.get("changelog");
            // Normalizing removes "." and ".." first: "../secret" becomes "secret", which fails
            // the prefix test, while "text" becomes changelog/text and passes. An empty name
            // resolves to the folder itself and is refused by the equality test.
            Path resolved = base.resolve(name).normalize();
            return resolved.startsWith(base) && !resolved.equals(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }
}
