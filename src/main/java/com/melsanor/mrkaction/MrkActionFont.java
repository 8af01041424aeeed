/*
 * Puts a font control group (name combo, editable size combo, and bold, italic and underline
 * buttons) on a CToolBar and applies the chosen font to the entity spec and to the markup bean's
 * spec. register() fills the font list that addViewToContext gives to the name combo, so it must
 * run first. actionPerformed reads all five controls into a new CFont. updateData does the
 * reverse, loading the spec's font into the controls while updatingControls is set. The controls
 * are built once and shared by every toolbar until removeViewFromContext clears them.
 */
package com.melsanor.mrkaction;

import com.melsanor.graphics2d.CFont;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.util.StringUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class MrkActionFont extends MrkActionAbstractMenu implements MouseListener {

	private CButton boldButton = null;
	
	
	private CButton italicButton = null;
	
	
	private CButton underlineButton = null;
	
	private CComboBox fontNameBox = null;
	
	
	private CComboBox fontSizeBox = null;
	

	private String fontNameLabel = null;
	private String fontSizeLabel = null;

	private String boldTooltip = null;
	private String italicTooltip = null;
	private String underlineTooltip = null;
	private String boldLabel = null;
	private String italicLabel = null;
	private String underlineLabel = null;

	private String[] fontNames = null;
	/**
	 * Offered sizes; resetControls selects the first, 8, and because the combo is editable a typed
	 * value can also arrive.
	 */
	private String[] fontSizes = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};

	/**
	 * True only inside updateData; actionPerformed returns at once while it is set, so selection
	 * changes made by code are not written back as font edits.
	 */
	boolean updatingControls = false;

	public MrkActionFont() {
		super();
		loadLabels();
	}

	public void register() {
		super.register();
		fontNames = Graphics2DFactory.getFontList();
	}

	public void unregister() {
		super.unregister();
		fontNames = null;
	}

	private CButton createToggleButton(String icon, String label, String tooltip) {
		CButton button = GUIFactory.createButton();
		button.addActionListener(this);
		setupAbstractButton(button, icon, label, tooltip);
		return button;
	}

	private CComboBox createComboBox(Object[] items) {
		CComboBox box = GUIFactory.createComboBox(items);
		box.addActionListener(this);
		return box;
	}

	/**
	 * Menus get nothing. For a toolbar the controls are built only while boldButton is still null,
	 * then the same instances are added to each toolbar passed in. Each combo's maximum size is
	 * fixed to its natural preferred size before the preferred size is changed to 110x23 or 50x23.
	 */
	public void addViewToContext(Object context, String viewName) {
		if (context instanceof CMenu) {
		}
		if (context instanceof CToolBar) {
			if (boldButton == null) {
				registerContext(context);
				boldButton = createToggleButton(null, boldLabel, boldTooltip);
				italicButton = createToggleButton(null, italicLabel, italicTooltip);
				underlineButton = createToggleButton(null, underlineLabel, underlineTooltip);

				fontNameBox = createComboBox((Object[]) fontNames);
				fontSizeBox = createComboBox((Object[]) fontSizes);
				fontSizeBox.setEditable(true);

				fontNameBox.setMaximumSize( fontNameBox.getPreferredSize() );
				fontNameBox.setPreferredSize( new Dimension(110, 23) );
				fontSizeBox.setMaximumSize( fontSizeBox.getPreferredSize() );
				fontSizeBox.setPreferredSize( new Dimension(50, 23) );
			}
			((CToolBar) context).add(fontNameBox);
			((CToolBar) context).add(fontSizeBox);
			((CToolBar) context).add(boldButton);
			((CToolBar) context).add(italicButton);
			((CToolBar) context).add(underlineButton);
		}
	}
	private void resetControls() {
		fontNameBox.setSelectedIndex(0);
		fontSizeBox.setSelectedIndex(0);
		setSelected(boldButton, false);
		setSelected(italicButton, false);
		setSelected(underlineButton, false);
	}
	/**
	 * Nulling the fields lets the next addViewToContext build fresh controls; the fontNameBox
	 * check skips the call when nothing was built.
	 */
	public void removeViewFromContext(Object context) {
		if ((context instanceof CToolBar) && (fontNameBox != null)) {
			((CToolBar) context).remove(fontNameBox);
			fontNameBox = null;
			((CToolBar) context).remove(fontSizeBox);
			fontSizeBox = null;
			((CToolBar) context).remove(boldButton);
			boldButton = null;
			((CToolBar) context).remove(italicButton);
			italicButton = null;
			((CToolBar) context).remove(underlineButton);
			underlineButton = null;
		}
	}
	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
	
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * A markup bean without an active layer forces the controls off whatever was requested; with
	 * no bean the requested state is used.
	 */
	protected void setEnabled(boolean enabled) {
		MarkupBean mb = getMarkupBean();
		if ((mb != null) && (mb.getActiveMarkupLayer() == null)) {
			enabled = false;
		}
		
		setEnabled(fontNameBox, enabled);
		setEnabled(fontSizeBox, enabled);
		setEnabled(boldButton, enabled);
		setEnabled(italicButton, enabled);
		setEnabled(underlineButton, enabled);
	}
	/**
	 * Each resource buffer is consumed part by part through nextPart. Name and size keep their
	 * first part; for the three styles the first part is dropped, the second becomes the label and
	 * the third the tooltip.
	 */
	private void loadLabels() {
		StringBuffer sb = null;
		fontNameLabel = Resources.nextPart( Resources.loadFrameStringBuffer("MODIFY_FONT_NAME") );
		fontSizeLabel = Resources.nextPart( Resources.loadFrameStringBuffer("MODIFY_FONT_SIZE") );

		sb = Resources.loadFrameStringBuffer("MODIFY_FONT_BOLD");
		Resources.nextPart(sb);
		boldLabel = Resources.nextPart(sb);
		boldTooltip = Resources.nextPart(sb);
		sb = Resources.loadFrameStringBuffer("MODIFY_FONT_ITALIC");
		Resources.nextPart(sb);
		italicLabel = Resources.nextPart(sb);
		italicTooltip = Resources.nextPart(sb);
		sb = Resources.loadFrameStringBuffer("MODIFY_FONT_UNDERLINE");
		Resources.nextPart(sb);
		underlineLabel = Resources.nextPart(sb);
		underlineTooltip = Resources.nextPart(sb);
	}
	public void actionPerformed(ActionEvent e) {
		// ignore events fired while updateData() refreshes the controls
		if (updatingControls) return;
		Messages.debugMsg(100, "actionPerformed("+e+")"+e.getSource());
		MarkupEntitySpec entitySpec = getEntitySpec();
		if (entitySpec == null) return;

		Object source = e.getSource();
		
		// A click flips the button's selection here, before the style bits are read.
		if (source == boldButton) {
			setSelected(boldButton, !boldButton.isSelected());
		}else if (source == italicButton) {
			setSelected(italicButton, !italicButton.isSelected());
		}else if (source == underlineButton) {
			setSelected(underlineButton, !underlineButton.isSelected());
		}
		
		// Style bits: bold 1, italic 2, underline 4, so bold with underline gives 1 | 4 = 5.
		int fontStyle = (boldButton.isSelected() ? 1 : 0) |
			(italicButton.isSelected() ? 2 : 0) |
			(underlineButton.isSelected() ? 4 : 0);
		String fontName = (String)fontNameBox.getCSelectedItem();
		// A height of 0 means keep the entity's current width and height; only a size-combo event,
		// or an entity with no font yet, sets a new height.
		double height = 0;

		// Choosing "14" gives height 14; a value that parses to 0 falls back to 12.
		if (source == fontSizeBox) {
			int iValue = StringUtil.safeParseInt( (((String)fontSizeBox.getCSelectedItem()).trim()) );
			height = iValue;
			if( height == 0 ) height = 12;
		}
		CFont entityFont = null;
		CFont currentFont = getEntitySpec().getFont();
		if ( height == 0 && currentFont == null ) {
			// No current font to keep the size of, so the size combo's value is used.
			height = StringUtil.safeParseInt( (((String)fontSizeBox.getCSelectedItem()).trim()) );
			if( height == 0 ) height = 12;
		}
		// Outside size-combo events the current font's width and height are kept; otherwise width
		// 0 and the computed height are passed.
		if ( height == 0 ) {			
			entityFont = Graphics2DFactory.createFont(fontName, fontStyle, currentFont.getWidth(),
							currentFont.getHeight() );
		}else {
			entityFont = Graphics2DFactory.createFont(fontName, fontStyle, 0, height);
		}
		
		// In action mode 'A' the mode is set again with false and the controls are reloaded from
		// the spec.
		entitySpec.setFont(entityFont);
		setEntitySpec(entitySpec);
		getMarkupBean().getMarkupEntitySpec().setFont(entityFont);
		if( getMarkupBean().getActionMode() == 'A' ) {
			getMarkupBean().setActionMode('A', false);
			updateData();
		}
	}
	/**
	 * Case-insensitive match; if several entries match, the last one stays selected, and an
	 * unknown name leaves the selection as it was.
	 */
	private void selectFontName(String str) {
		if (fontNames != null) {
			for (int i = 0; i < fontNames.length; i ++) {
				if (str.equalsIgnoreCase(fontNames[i] ) ) {
					fontNameBox.setSelectedIndex(i);
				}
			}
		}
	}
    private void removeListeners()
	{
		fontNameBox.removeActionListener(this);
		fontSizeBox.removeActionListener(this);
	}
	private void addListeners() {
		fontNameBox.addActionListener(this);
		fontSizeBox.addActionListener(this);
	}
    private void setSizeText(int value)
	{
		String strTemp = new String("" + value);
		fontSizeBox.setSelectedItem(strTemp);
    }
	/**
	 * The combos' listeners are removed and re-added around the update, and updatingControls also
	 * screens events from the buttons, which keep theirs. Height is rounded to the nearest whole
	 * number, so 11.6 selects "12".
	 */
	public void updateData() {
		MarkupEntitySpec spec = getEntitySpec();
		if (spec == null) {
			return;
		}
		CFont font = spec.getFont();
		//load the data
		updatingControls = true;
		
        removeListeners();
		if (font == null) {
			resetControls();
		}else {
			selectFontName(font.getName());
			setSizeText ((int)Math.rint(font.getHeight()));
			if (boldButton != null)	{				
				setSelected(boldButton, font.isBold());
			}
			if (italicButton != null) {
				setSelected(italicButton, font.isItalic());
			}
			if (underlineButton != null) {
				setSelected(underlineButton, font.isUnderline());
			}
		}
		updatingControls = false;
		
		addListeners();
	}
}
