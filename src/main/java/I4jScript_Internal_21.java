/*
 * Serves as a condition for an install action. It scans the installer's components in iteration
 * order and returns whether the first component named exactly as the literal below is selected, or
 * false when no such component exists.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.util.Iterator;

public class I4jScript_Internal_21 extends Script
{

    private boolean eval(InstallerContext context, InstallAction action) throws Exception
    {
        InstallationComponentSetup component;
        for (Iterator iterator = context.getInstallationComponents().iterator(); iterator.hasNext();)
        {
            component = (InstallationComponentSetup) iterator.next();
            // Putting the literal first means a component with a null name is simply skipped. Only
            // the first exact match is consulted.
            if ("ELRORIO Secure FTP Server".equals(component.getName()))
                return component.isSelected();
        }

        return false;
    }

    protected Object evaluate(Object aobj[]) throws Exception
    {
        // The argument array must carry the installer context at index 0 and the action at index
        // 1.
        return PrimitiveWrapper.wrap(eval((InstallerContext) aobj[0], (InstallAction) aobj[1]));
    }
}
