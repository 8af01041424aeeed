package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTextPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.IconCache;
import com.melsanor.util.JavaVendor;
import com.melsanor.util.Messages;
import com.melsanor.util.Profile;
import com.melsanor.util.Resources;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Locale;

public class AboutDialog extends VueBasicDialog
{
  /**
   * Button order matters: buttonPressed treats index 1, the second name here, as the request for
   * version details.
   */
  public static final String[] buttonNames = { "OK", "VERSION_INFO_"};

  private static final String bundleName = "VueFrame";
  /**
   * When GUIFactory.isKFC() is true the smaller 370x160 size is used, otherwise 400x200.
   * buildContent applies it to the scroll pane and, in the smaller case, also to the text pane
   * itself.
   */
  private static final Dimension contentSize = GUIFactory.isKFC() ? new Dimension(370,160)
                          : new Dimension(400,200);
  private static final String paragraphBreak = "\n\n";

  /**
   * Filled by buildContent from the runtime profile. It stays empty when the profile has no
   * version entry, so the heading line then ends with a bare trailing space.
   */
  private String jvueVersion = "";

  private CLabel iconLabelLeft;
  private CLabel iconLabelRight;
  private CButton linkButton;
  private CIcon icon = null;
  private static final Color blueColor = new Color(20, 20, 250);
  private static final Color redColor = new Color(250, 20, 20);

  public AboutDialog(VueFrame frame)
  {
    super(frame, "ABOUT", AboutDialog.buttonNames, null, true);
    // Packing after the base constructor sizes the window to its content before it is centred.
    pack();
    center();
  }

  protected void buildContent()
  {
    super.buildContent();

    String productName = getFrame().getProductName();
    String serverLabel = getResourceString("CSI_SERVER", bundleName);
    String serverHost = getVueBean().getServerControl().getConnectionHost();
    String serverString = serverLabel + " "  + serverHost;
    String copyrightNotice = getFrame().getProfile2().getString(
      "OEM", "NOTICE_COPYRIGHT", "");
    String aboutLabel = getResourceString("ABOUT");

    String nameLabel = aboutLabel + " " + productName;

    jvueVersion = getJVueVersion();

    //init Dialog
    setTitle(nameLabel);

    CPanel main = GUIFactory.createPanel(new BorderLayout(10, 10));
    CTextPane text = null;

    // add controls

    // contents in text panel
    StringBuffer contents = new StringBuffer(productName == null ? "" : productName);

    contents.append(" " + jvueVersion);

    // client build
    appendBuildInfo(contents);

    // A blank line separates the client build from the server section; appendServerInfo continues
    // that section on single newlines.
    contents.append(paragraphBreak);
    contents.append(serverString);

    //server info
    appendServerInfo(contents);

    //copyright
    if(!copyrightNotice.equals(""))
    {
      contents.append(paragraphBreak);
      contents.append(copyrightNotice);
    }

    //link
    linkButton = GUIFactory.createButton("www.vendor.example");
    linkButton.setForeground(blueColor);
    linkButton.setBorder(null);
    linkButton.setBorderPainted(false);
    linkButton.setFocusPainted(false);
    // Clicks reach dialogAction through the dialog's own listener, and the button's visible text
    // doubles as the address opened there.
    linkButton.addActionListener(this);
    ((Component) linkButton).addMouseListener(new HoverListener());

    text = GUIFactory.createTextPane();
    text.setEditable(false);
    text.setAlignment(1);
    text.setBackground(getContentPane().getBackground());
    // This equals Font.BOLD, since PLAIN adds no bits. The Japanese locale falls back to plain
    // weight, which is the only locale-dependent choice here.
    int style = Font.PLAIN | Font.BOLD;
    if (Resources.getLocale().equals(Locale.JAPANESE))
    {
      style = Font.PLAIN;
    }
    Font f = new Font("SansSerif", style, 12);
    text.setFont(f);
    text.setText(contents.toString());
    if (GUIFactory.isKFC())
    {
      text.setPreferredSize(contentSize);
    }

    // add text to scroll pane
    CScrollPane textScrollPane = GUIFactory.createScrollPane(text);
    textScrollPane.setPreferredSize(contentSize);
    textScrollPane.setBorder(null);

    // contents in top panel
    CPanel topPanel = GUIFactory.createPanel(new BorderLayout());
    topPanel.add((Component) textScrollPane, BorderLayout.CENTER);
    topPanel.add((Component) linkButton, BorderLayout.SOUTH);

    main.add((Component) topPanel, BorderLayout.CENTER);

    // contents in bottom panel
    CPanel bottomPanel = GUIFactory.createPanel(new BorderLayout(40, 20));
    bottomPanel.setBorder(null);
    main.add((Component) bottomPanel, BorderLayout.SOUTH);

    iconLabelLeft = GUIFactory.createLabel();
    iconLabelRight = GUIFactory.createLabel();

    // Loaded once and shared by both labels.
    icon = IconCache.loadIcon("/com/melsanor/vueaction/dialogs/images/av.gif");
    iconLabelLeft.setIcon(icon);
    iconLabelRight.setIcon(icon);

    setContent(main);
  }

  /**
   * Starts with its own paragraph break, so a blank line separates the product line from the
   * client build line. The result reads "<CLIENT_BUILD> <build>: <date>".
   */
  private void appendBuildInfo(StringBuffer contents)
  {
    contents.append(paragraphBreak);

    String build_client = getResourceString("_BUILD", bundleName);
    String builddate_client = getResourceString("_BUILDDATE", bundleName);
    contents.append(getResourceString("CLIENT_BUILD") + " " + build_client +
      ": " + builddate_client);
  }

  /**
   * Get version from the runtime profile
   */
  private String getJVueVersion()
  {
    String version = getFrame().getProfile2().getString(
      "RunTime", "JVueVersion", "");
    return version;
  }

  /**
   * Appends on single newlines after serverString, so host, serial and server build form one
   * paragraph. Missing profile entries print as empty values after their labels.
   */
  private void appendServerInfo(StringBuffer contents)
  {
    contents.append("\n");
    Profile profile = getFrame().getProfile2();

    //Get serial number.
    String serialStr = profile.getString("RunTime",
                                        "SerialNumber", "");
    contents.append(getResourceString("SERIALN") + ": " + serialStr);

    String buildInfo = profile.getString("RunTime",
                                                    "BuildInfo", "");
    contents.append("\n");
    contents.append(getResourceString("SERVER_BUILD") + " " + buildInfo);
  }

  protected void buttonPressed(int buttonID)
  {
    // Case 1 opens a separate ProductInfoDialog on top; every other ID, including OK, goes to the
    // base handling.
    switch (buttonID) {
      case 1:
        ProductInfoDialog info = new ProductInfoDialog(getFrame());
        info.show();
        break;
      default:
        super.buttonPressed(buttonID);
        break;
    }
  }

  protected void dialogAction(ActionEvent ae)
  {
    Object component = ae.getSource();

    if(component == linkButton)
    {
      try
      {
        // The applet context is used only in a browser environment; otherwise the click does
        // nothing.
        if(JavaVendor.isBrowser())
        {
          URL theURL = new URL("http://" + linkButton.getText());
          getFrame().getApplet().getAppletContext().showDocument(theURL, "__blank");
        }
      }
      catch(Exception e)
      {
        Messages.error("Cannot open web address");
      }
    }
  }

  /**
   * Attached only to linkButton. The identity checks keep it from recolouring any other component
   * it might be added to.
   */
  class HoverListener extends MouseAdapter {
    public HoverListener () {

    }

    public void mouseEntered(MouseEvent e) {
      Component comp = e.getComponent();
      if(comp == linkButton)
      {
        linkButton.setForeground(redColor);
      }
    }

    public void mouseExited(MouseEvent e) {
      Component comp = e.getComponent();
      if(comp == linkButton)
      {
        linkButton.setForeground(blueColor);

      }
    }
  }
}
