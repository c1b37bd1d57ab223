/*
 * Sets up a form's number spinner. It installs a NumberEditor with pattern "0", so values show as
 * whole numbers with no grouping or decimals. It keeps the spinner's earlier size and gives it an
 * 11-point plain font.
 */
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JSpinner;

public class I4jScript_Internal_19 extends Script
{

    private void eval(Context context, FormComponent component, FormEnvironment env, JSpinner spinner)
        throws Exception
    {
        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(spinner, "0");
        // The size is captured before setEditor because a new editor can change the preferred
        // size. Reapplying it as both preferred and minimum keeps the layout from shifting.
        java.awt.Dimension bounds = spinner.getPreferredSize();
        spinner.setEditor(editor);
        spinner.setPreferredSize(bounds);
        spinner.setMinimumSize(bounds);
        Font font = new Font("Arial", Font.PLAIN, 11);
        spinner.setFont(font);
    }

    protected Object evaluate(Object aobj[]) throws Exception
    {
        eval((Context) aobj[0], (FormComponent) aobj[1], (FormEnvironment) aobj[2], (JSpinner) aobj[3]);
        return null;
    }
}
