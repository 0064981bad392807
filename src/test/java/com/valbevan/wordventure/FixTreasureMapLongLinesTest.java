/*
 * Runs FixTreasureMapLongLines in its own JVM on a two-path vector drawable and checks the
 * res/drawable/vector_treasuremap.xml it writes. A short path stays one element with each number
 * pulled up against its command. A long path is split at its Z commands into numbered elements.
 * The input file is replaced for the run and put back afterwards.
 */
package com.valbevan.wordventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

public class FixTreasureMapLongLinesTest {
    private static final Path INPUT =
            Paths.get("/Users/devuser/projects/wordventure/trunk/assets/treasuremapfull2_canvas.xml");

    @Test
    public void mainKeepsShortPathsAndSplitsLongOnesAtZ() throws Exception {
        // Once compacted to "M0 0", thirty " L10 10" and "Z", each subpath is 4 + 210 + 1 = 215
        // characters, and four of them make the long shore path.
        String subpath = "M 0 0" + " L 10 10".repeat(30) + " Z";
        String input = "<vector>\n"
                + "    <path\n        android:name=\"island\"\n        android:pathData=\"M 10 20 L 30 40 Z\"\n"
                + "        android:fillColor=\"#00FF00\"/>\n"
                + "    <path\n        android:name=\"shore\"\n        android:pathData=\""
                + String.join(" ", subpath, subpath, subpath, subpath) + "\"\n"
                + "        android:fillColor=\"#0000FF\"/>\n"
                + "</vector>\n";
        // Keeps any existing input so the finally block can restore it, or delete the file if
        // there was none.
        byte[] before = Files.exists(INPUT) ? Files.readAllBytes(INPUT) : null;
        // The tool's working directory is this folder, so its output lands under res/drawable
        // here, which must exist before the run.
        Path folder = Files.createTempDirectory("treasuremap");
        Files.createDirectories(folder.resolve("res/drawable"));
        Files.createDirectories(INPUT.getParent());
        Files.writeString(INPUT, input);
        try {
            Process process = new ProcessBuilder(
                    Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", new File("target/classes").getAbsolutePath(),
                    FixTreasureMapLongLines.class.getName())
                    .directory(folder.toFile()).inheritIO().start();
            assertEquals(0, process.waitFor());
        } finally {
            if (before == null) {
                Files.delete(INPUT);
            } else {
                Files.write(INPUT, before);
            }
        }

        String output = Files.readString(folder.resolve("res/drawable/vector_treasuremap.xml"));
        assertTrue(output, output.contains("android:name=\"island\"\n\t\tandroid:pathData=\"M10 20 L30 40 Z\"\n"));
        String piece = "M0 0" + " L10 10".repeat(30) + "Z";
        // Three compacted subpaths go into shore_a0 and the fourth into shore_a1, with no third
        // piece, and the space before each Z is gone.
        assertTrue(output, output.contains("\t\tandroid:name=\"shore_a0\"\n\t\tandroid:pathData=\"" + piece.repeat(3) + "\"\n"));
        assertTrue(output, output.contains("\t\tandroid:name=\"shore_a1\"\n\t\tandroid:pathData=\"" + piece + "\"\n"));
        assertFalse(output, output.contains("shore_a2"));
        assertTrue(output, output.contains("\t<!-- end long line -->\n"));
    }
}
