/*
 * Flavor for XML carried as a String, labelled with the localized criteria field text.
 */
package com.dorlatro.client.gui;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.datatransfer.DataFlavor;

public class XmlDataFlavor extends DataFlavor {

    public XmlDataFlavor() {
        super("application/xml; class=java.lang.String",
                LanguageBundle.getInstance().getText("form.field.criteria"));
    }

}
