/*
 * Presents a list of account templates as a one-column Swing table that shows each template's
 * name. Callers change the rows through the add, set, remove and replace methods, and each of
 * these fires a full table-data-changed event so an attached JTable reads the rows again. The
 * column header text is looked up through the event context every time it is requested.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class AccountTemplateModel extends AbstractTableModel {
    /**
     * Holds one resource key per column; getColumnCount takes its length, so adding a key adds a
     * column that getValueAt must also handle.
     */
    private static final String[] columnNames = new String[]{decodeString(toXorChars(""))};
    private final EventContext context;
    /**
     * Raw list of AccountTemplate objects in display order, where row index equals list index.
     */
    private final List templates;
    
    public AccountTemplateModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        
        templates = new ArrayList();
    }
    
     /**
      * Copies the rows into a new array, so changing the returned array leaves the model's rows as
      * they are.
      */
     public AccountTemplate[] getTemplates() {
        return (AccountTemplate[])templates.toArray(new AccountTemplate[templates.size()]);
    }
     
     public void setTemplates(AccountTemplate[] templates) {
     	// Clearing first makes this a full replacement, so no rows from the previous set remain.
     	this.templates.clear();
        this.templates.addAll(Arrays.asList(templates));
        fireTableDataChanged();
     }

    public AccountTemplate getTemplate(int rowIndex) {
        return (AccountTemplate)templates.get(rowIndex);
    }
    
    public void addTemplate(AccountTemplate template) {
    	templates.add(template);
    	fireTableDataChanged();
    }
    
    public void setTemplate(int row, AccountTemplate template) {
    	templates.set(row, template);
    	fireTableDataChanged();
    }
    
    public void removeTemplate(int row) {
    	templates.remove(row);
    	fireTableDataChanged();
    }
    
    /**
     * Matches with the templates' equals method, as List.contains does.
     */
    public boolean containsTemplate(AccountTemplate template) {
        return templates.contains(template);
    }
    
    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return templates.size();
    }

    /**
     * Column 0 is the only column; any other index, or a row index out of range, ends in
     * IndexOutOfBoundsException.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        AccountTemplate template = getTemplate(rowIndex);
        switch (columnIndex) {
            case 0: {
                return template.getName();
            }
        }
        throw new IndexOutOfBoundsException();
    }
    
    @Override
    public String getColumnName(int column) {
        return new StringResource(context, columnNames[column]).toString();
    }

    static private char[] toXorChars(String s){
    	char[] chars = s.toCharArray();
    	if(chars.length == 1)chars[0]=(char)(chars[0]^'l');
    	return chars;
    }
    static private String decodeString(char[] chars){
    	for(int i=0,count=chars.length;i<count;i++){
    		switch(i%5){
    			case 0:{chars[i]^='g';break;}
    			case 1:{chars[i]^='Z';break;}
    			case 2:{chars[i]^='2';break;}
    			case 3:{chars[i]^='\033';break;}
    			default:{chars[i]^='l';}
    		}
    	}
    	return new String(chars).intern();
    }
}
