package com.elrorio.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Ant task that runs a transfer script, and the script runner behind it. */
class CommandTaskTest {

    // The task hands the runner its options under hidden (empty) names, which ConfigLoader reads
    // too: ArgumentMap drops empty names, so the runner finds no script. Handed the script itself,
    // the runner runs it up to "connect": the SFTP client that it makes takes an empty name
    // (new File("")) as its local folder, which is no folder; given a folder, the client refuses to
    // be created (no licence is installed: SftpClientTest). A command with an argument would stop sooner, at
    // ScriptRunner's hidden variable brackets.
    @Test
    void runsFromABuildFileUntilTheHiddenOptionNamesAndTheRunnerUntilTheSftpClient(@TempDir Path dir)
            throws Exception {
        Path script = dir.resolve("script.txt");
        Files.writeString(script, "# upload\nconnect\nput a.txt\n");
        File build = dir.resolve("build.xml").toFile();
        Files.writeString(build.toPath(), "<project default='run'>"
                + "<taskdef name='command' classname='com.elrorio.parse.CommandTask'/>"
                + "<target name='run'><command inputFile='" + script + "'/></target></project>");
        Project project = new Project();
        // init loads Ant's built-in tasks before the build file is read.
        project.init();
        // The taskdef makes <command> known within this project only.
        ProjectHelper.configureProject(project, build);

        BuildException stop = assertThrows(BuildException.class, () -> project.executeTarget("run"));
        // Only the message is checked; it comes from the runner finding no script.
        assertTrue(stop.getMessage().contains("No script given"), stop.getMessage());

        // Parsed directly, so the runner is handed the script itself rather than its options.
        RefNode commands = new NodeReader(new StringReader(Files.readString(script))).readScript();
        ScriptRunner runner = new ScriptRunner();
        IllegalArgumentException noFolder = assertThrows(IllegalArgumentException.class, () -> {
            // Runs the nodes in order, as the task would; connect throws before put is reached.
            for (int i = 0; i < commands.getChildCount(); i++) {
                commands.getChild(i).accept(runner, null);
            }
        });
        assertEquals("", noFolder.getMessage()); // the message and the folder's name, both hidden
    }
}
