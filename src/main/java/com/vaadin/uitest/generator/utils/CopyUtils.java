/*
 * Deletes a folder recursively: it collects every path under the folder first, then deletes them
 * deepest first, so each directory is already empty when it is reached.
 */
package com.vaadin.uitest.generator.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class CopyUtils {

    /**
     * Deletes the folder and everything in it, the deepest paths first.
     */
    public static void deleteDirectory(Path directory) throws IOException {
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(directory)) {
            // Reverse order puts a/b/c before a/b, and a/b before a.
            paths = walk.sorted(Comparator.reverseOrder()).toList();
        }
        for (Path path : paths) {
            Files.deleteIfExists(path);
        }
    }
}
