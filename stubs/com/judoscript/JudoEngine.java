// Stand-in for the JudoScript scripting engine (com.judoscript.JudoEngine), which no registry
// serves: it is not rebuilt here, so running a script fails with an exception that says so.
// Called members only.
package com.judoscript;

import java.util.Map;

public class JudoEngine {

    public void runScript(String scriptPath, String[] args, Map options) throws Exception {
        throw new UnsupportedOperationException("the JudoScript engine is not available: " + scriptPath);
    }
}
