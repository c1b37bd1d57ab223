/*
 * Fills a combo box with the strings returned by NetworkInterfaceInfo.getSystemInet4Addresses,
 * adding one item per array entry in array order.
 */
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.elrorio.util.net.NetworkInterfaceInfo;

import javax.swing.JComboBox;

public class I4jScript_Internal_18 extends Script
{

    private void eval(Context context, FormComponent component, FormEnvironment env, JComboBox combo)
        throws Exception
    {
        // Any exception from the lookup or from addItem is swallowed. The combo keeps whatever
        // items were added before the failure.
        try
        {
            String addresses[] = NetworkInterfaceInfo.getSystemInet4Addresses();
            for (int i = 0; i < addresses.length; i++)
                combo.addItem(addresses[i]);

        }
        catch (Exception exception) { }
    }

    protected Object evaluate(Object aobj[]) throws Exception
    {
        // Slot 3 of the argument array must be the combo box. The script has no result, so it
        // returns null.
        eval((Context) aobj[0], (FormComponent) aobj[1], (FormEnvironment) aobj[2], (JComboBox) aobj[3]);
        return null;
    }
}
