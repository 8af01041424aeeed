/*
 * Builds a read-only text listing of version information: build strings from resources, the server
 * build and serial number from the runtime profile, Java and OS details, and one true/false line
 * per product feature. buildContent collects every entry into one StringBuffer through line, then
 * puts the text into a non-editable text area inside a scroll pane as the dialog content.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CTextArea;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.JavaVendor;
import com.melsanor.util.Product;
import com.melsanor.util.Profile;
import com.melsanor.vueframe.VueFrame;

/** Version details: client and server builds, the Java runtime and the licensed features. */
public class ProductInfoDialog extends VueBasicDialog {

    public ProductInfoDialog(VueFrame frame) {
        super(frame, "VERSION_INFO_", new String[] { "OK" }, null, false);
    }

    protected void buildContent() {
        super.buildContent();
        Profile profile = getFrame().getProfile2();
        Product product = getFrame().getProduct();
        StringBuffer text = new StringBuffer();
        line(text, getResourceString("CLIENT_BUILD"), getResourceString("_BUILD") + " (" + getResourceString("_BUILDDATE") + ")");
        line(text, getResourceString("SERVER_BUILD"), profile.getString("RunTime", "BuildInfo", ""));
        line(text, getResourceString("SERIALN"), profile.getString("RunTime", "SerialNumber", ""));
        line(text, "Java", JavaVendor.getVendor() + " " + JavaVendor.getVersion());
        line(text, "OS", JavaVendor.getOSName() + " " + JavaVendor.getOSVersion());
        // Each feature flag goes through String.valueOf, so its value reads literally "true" or
        // "false", e.g. "Markup: false".
        line(text, "Compare", String.valueOf(product.isCompareSupported()));
        line(text, "Markup", String.valueOf(product.isMarkupSupported()));
        line(text, "Measure", String.valueOf(product.isMeasureSupported()));
        line(text, "Conversion", String.valueOf(product.isBasicConversionSupported()));
        line(text, "3D", String.valueOf(product.is3DSupported()));
        line(text, "DMU", String.valueOf(product.isDMUSupported()));
        line(text, "Collaboration", String.valueOf(product.isRealTimeCollaborationSupported()));
        CTextArea area = GUIFactory.createTextArea();
        area.setEditable(false);
        area.setText(text.toString());
        // The scroll pane keeps every line reachable when the text is taller than the dialog.
        setContent(GUIFactory.createScrollPane(area));
    }

    /**
     * Appends one "name: value" entry ending in a newline, so the text area shows one entry per
     * line; a null name or value is appended by StringBuffer as the text "null".
     */
    private static void line(StringBuffer text, String name, String value) {
        text.append(name).append(": ").append(value).append('\n');
    }
}
