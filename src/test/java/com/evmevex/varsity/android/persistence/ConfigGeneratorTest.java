/*
 * Runs ViewerDatabaseConfigUtil in a separate JVM, using the running JVM's java binary and
 * classpath, with an empty temporary project containing res/raw as its working directory. The
 * config file it writes there must hold eleven tables and match the one in src/main/res/raw line
 * for line, ignoring lines that start with '#'.
 */
package com.evmevex.varsity.android.persistence;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** ViewerDatabaseConfigUtil, run as the standalone build step it is. */
public class ConfigGeneratorTest
{
    /**
     * Lines starting with '#' are dropped, so only the remaining lines decide whether two config
     * files are equal.
     */
    private static List<String> config(File file) throws Exception
    {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath()))
        {
            if (!line.startsWith("#"))
            {
                lines.add(line);
            }
        }
        return lines;
    }

    @Test
    public void generatorWritesTheConfigOfEveryListedTableAsShipped() throws Exception
    {
        File project = Files.createTempDirectory("project").toFile();
        File raw = new File(project, "res/raw");
        raw.mkdirs();

        // inheritIO sends the generator's output and errors to the test's own console.
        Process generator = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "ViewerDatabaseConfigUtil").directory(project).inheritIO().start();

        // The generator must exit with code 0 before its output is compared.
        assertEquals(0, generator.waitFor());
        List<String> written = config(new File(raw, "application_ormlite_config.txt"));
        assertEquals(11, written.stream().filter(line -> line.startsWith("tableName=")).count());
        assertEquals(config(new File("src/main/res/raw/application_ormlite_config.txt")), written);
    }
}
