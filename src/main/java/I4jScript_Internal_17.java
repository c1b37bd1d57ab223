/*
 * Checks a server settings screen: it reads the host, password and password-confirmation installer
 * variables, shows an error dialog and returns false at the first check that fails, and otherwise
 * returns true.
 */
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_17 extends Script
{

    private boolean eval(InstallerContext context, InstallerScreen screen, FormEnvironment env) throws Exception
    {
        // The casts assume each variable holds a String, and a null variable would throw here. The
        // checks run host, then password, then confirmation, so each attempt shows at most one
        // message.
        if (((String) context.getVariable("server.host")).length() == 0)
        {
            Util.showErrorMessage("Host field cannot be emty!");
            return false;
        }

        String password = (String) context.getVariable("server.password");
        if (password.length() == 0)
        {
            Util.showErrorMessage("Password field cannot be emty!");
            return false;
        }

        String confirmPass = (String) context.getVariable("server.password.confirm");
        if (!password.equals(confirmPass))
        {
            Util.showErrorMessage("Passwords are not equal!");
            return false;
        } else
            return true;
    }

    protected Object evaluate(Object aobj[]) throws Exception
    {
        // Slots 0 to 2 of the argument array must hold the context, the screen and the form
        // environment. The boolean result is boxed for the runtime.
        return PrimitiveWrapper.wrap(eval((InstallerContext) aobj[0], (InstallerScreen) aobj[1], (FormEnvironment) aobj[2]));
    }
}
