package com.elrorio.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import com.elrorio.inet.connection.RemoteFileClient;
import com.elrorio.inet.hostkeys.SftpConnectionSettings;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Ant task that runs a transfer script, and the script runner behind it. */
class CommandTaskTest {

    // The task hands the runner its options under hidden (empty) names, so the runner finds no
    // script. Handed option names of the test's own, the runner runs the script up to "connect":
    // the SFTP client that it makes takes an empty name (new File("")) as its local folder, which is no
    // folder; given a folder, the client refuses to be created (no licence is installed). A
    // command with an argument would stop sooner, at ScriptRunner's hidden variable brackets.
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
        project.init();
        ProjectHelper.configureProject(project, build);

        BuildException stop = assertThrows(BuildException.class, () -> project.executeTarget("run"));
        assertTrue(stop.getMessage().contains("No script given"), stop.getMessage());

        IllegalArgumentException noFolder = assertThrows(IllegalArgumentException.class,
                () -> ConfigLoader.main(new String[] {"-input", script.toString()}));
        assertEquals("", noFolder.getMessage()); // the message and the folder's name, both hidden
        SftpConnectionSettings settings = new SftpConnectionSettings("localhost", "user", "secret");
        RuntimeException refusal = assertThrows(RuntimeException.class,
                () -> new RemoteFileClient(settings, dir.toFile()));
        assertEquals("no licence is installed for this component", refusal.getMessage());
    }
}
