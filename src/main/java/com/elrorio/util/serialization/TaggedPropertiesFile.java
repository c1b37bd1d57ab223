/*
 * Reads a properties file through the inherited file source and wraps the loaded entries in a
 * TaggedProperties that carries a locale taken from the file name. The constructor keeps the File
 * so read can parse its name after the base class has loaded the content.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

public class TaggedPropertiesFile extends PropertiesFile
{

    private File file;

    public TaggedPropertiesFile(File file)
    {
        super(new FileSource(file));
        this.file = file;
    }

    public Properties read() throws IOException
    {
        Properties base = super.read();
        Locale locale = getLocale(file);
        return new TaggedProperties(locale.getLanguage(), locale.getDisplayName(), base);
    }

    /**
     * Takes the text between the first underscore and the last dot and splits it on underscores,
     * e.g. "msgs_de_AT.properties" gives "de_AT", so language "de" and country "AT". Without an
     * underscore, or when isAvailable is false, the locale keeps an empty language.
     */
    private Locale getLocale(File file)
    {
        Locale result = new Locale("");
        if(isAvailable())
        {
            String fileName = file.getName();
            int index = fileName.indexOf("_");
            if(index != -1)
            {
                int extIndex = fileName.lastIndexOf('.');
                String strLocale = extIndex != -1 ?
                        fileName.substring(index + 1, extIndex) :
                        fileName.substring(index + 1);

                String[] parts = StringTools.split(strLocale, "_", false);
                String lang = parts.length > 0 ? parts[0] : "";
                String country = parts.length > 1 ? parts[1] : "";
                String variant = parts.length > 2 ? parts[2] : "";
                result = new Locale(lang, country, variant);
            }
        }
        return result;
    }
}
