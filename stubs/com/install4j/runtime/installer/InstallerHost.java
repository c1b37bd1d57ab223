// Stand-in for the installer API (com.install4j), which no registry serves: the installer is the
// host program of the installer's scripts and actions. This host holds the installation's context
// (directory, variables, components) and does the host's part: it calls the scripts and runs the
// actions with that context.
package com.install4j.runtime.installer;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.actions.UninstallAction;
import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.install4j.runtime.installer.helper.Script;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallerHost implements InstallerContext, UninstallerContext {

    private final File installationDirectory;
    private final Map<String, Object> variables = new HashMap<String, Object>();
    private final List<InstallationComponentSetup> components = new ArrayList<InstallationComponentSetup>();

    public InstallerHost(File installationDirectory) {
        this.installationDirectory = installationDirectory;
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    public Object getVariable(String name) {
        return variables.get(name);
    }

    public File getInstallationDirectory() {
        return installationDirectory;
    }

    public void addInstallationComponent(final String name, final boolean selected) {
        components.add(new InstallationComponentSetup() {
            public String getName() {
                return name;
            }

            public boolean isSelected() {
                return selected;
            }
        });
    }

    public Collection getInstallationComponents() {
        return components;
    }

    /** Calls the compiled script of the given class with the arguments of its kind. */
    public Object callScript(String scriptClass, Object... args) throws Exception {
        Script script = (Script) Class.forName(scriptClass).getDeclaredConstructor().newInstance();
        return script.call(args);
    }

    /** Runs an installation action; a cancel by the user fails it. */
    public boolean install(InstallAction action) {
        try {
            return action.install(this);
        } catch (UserCanceledException e) {
            return false;
        }
    }

    /** Runs an uninstallation action; a cancel by the user fails it. */
    public boolean uninstall(UninstallAction action) {
        try {
            return action.uninstall(this);
        } catch (UserCanceledException e) {
            return false;
        }
    }

    /**
     * install|uninstall ACTION_CLASS INSTALLATION_DIR [NAME=VALUE...]: runs the action; a value of
     * digits is an Integer variable, any other a String.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 3 || !(args[0].equals("install") || args[0].equals("uninstall"))) {
            System.err.println("usage: install|uninstall ACTION_CLASS INSTALLATION_DIR [NAME=VALUE...]");
            System.exit(2);
        }
        InstallerHost host = new InstallerHost(new File(args[2]).getAbsoluteFile());
        for (int i = 3; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            String name = args[i].substring(0, eq);
            String value = args[i].substring(eq + 1);
            host.setVariable(name, value.matches("[0-9]+") ? (Object) Integer.valueOf(value) : value);
        }
        Object action = Class.forName(args[1]).getDeclaredConstructor().newInstance();
        boolean done = args[0].equals("install")
                ? host.install((InstallAction) action)
                : host.uninstall((UninstallAction) action);
        System.out.println(args[0] + " " + args[1] + ": " + (done ? "done" : "failed"));
        System.exit(done ? 0 : 1);
    }
}
