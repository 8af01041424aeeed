package com.melsanor.mrkaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Resources;
import com.melsanor.util.Util;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.text.ParseException;

/**
 * Purpose: Prompt user for line thickness<br>
 * 
 **/

public class LineThicknessDialog extends VueBasicDialog
	{
	/**
	 *lowest allowed thickness
	 */
	public static int minThickness = 1;

	/**
	 *highest allowed thickness
	 */
	public static int maxThickness = 10;

	private CTextField thicknessField = null;
	/**
	 * Stays 0.0 until OK succeeds; check isAccepted before relying on getThickness.
	 */
	private double thickness = 0.0;

	/**
	 * Creates a new <code>LineThicknessDialog</code> instance.
	 *
	 * @param frame a <code>VueFrame</code> value
	 */
	public LineThicknessDialog( VueFrame frame )
		{
		super( frame, "LINE_THICKNESS_CUSTOM" );
		}

	/**
	 * <code>initContents</code> override generates dialog initial widgets.
	 *
	 */
	protected void buildContent()
		{
		super.buildContent();
		setContent( buildPanel() );
		}

	/**
	 * builds panel for this dialog.
	 *
	 * @return a <code>CPanel</code> value
	 */
	private CPanel buildPanel()
		{
		CPanel panel = GUIFactory.createPanel();
		CLabel label;

		panel.setLayout( new StackLayout( 1, 0, 10, 10, true ) );
		panel.setBorder( GUIFactory.createEmptyBorder( new Insets( 10, 10, 10, 10 ) ) );
		label = GUIFactory.createLabel( getResourceString( "ASKINT" ) );
		thicknessField = GUIFactory.createTextField();
		thicknessField.setPreferredSize( new Dimension( 150, 25 ) );
		panel.add( (Component)label );
		panel.add( (Component)thicknessField );
		return panel;
		}

	/**
	 * <code>getThickness</code> returns the value input by the user.
	 *
	 * @return a <code>double</code> value
	 */
	public double getThickness()
		{
		return thickness;
		}

	/**
	 * <code>buttonClicked</code> handles dialog button clicks.
	 *
	 * @param id an <code>int</code> value
	 */
	public void buttonPressed( int id )
		{
		switch ( id )
			{
			case 0 : // OK
				String value = thicknessField.getText().trim();
				try
					{
					// Accepts fractional values such as 2.5; the limits are only compared, not
					// rounded.
					thickness = Util.parseDouble( value );

					// Below the minimum: the message is shown, the field is reset to 1 and the
					// dialog stays open, so the user must press OK again.
					if ( thickness < minThickness )
						{
						thickness = minThickness;
						showMessage( "ENTERRANGEINT", new String[]
							{
							formatNumber( (double) minThickness ),
							formatNumber( (double) maxThickness )
							});
						thicknessField.setText( formatNumber( (double) minThickness ) );
						return ;
						}
					else if ( thickness > maxThickness )
						{
						showMessage( "ENTERRANGEINT", new String[]
							{
							formatNumber( (double) minThickness ),
							formatNumber( (double) maxThickness )
							});
						thicknessField.setText( formatNumber( (double) maxThickness ) );
						return ;
						}
					}
					
				catch ( ParseException pe )
					{
					// A value that does not parse clears the field and keeps the dialog open.
					showError( getResourceString( "ASKDOUBLE" ) );
					thicknessField.setText( "" );
					return ;
					}
				// Reached only for values from 1 to 10 inclusive.
				setAccepted( true );
				close();
				break;
				
			case 1 : // Cancel
				setAccepted( false );
				close();
				break;
			}
		}

	private void showError( String message )
		{
		// 2: warning message type
		GUIFactory.createOptionPane().showMessageDialog( getDialogComponent(), 
				message, 
				Resources.loadFrameString( "JVUE_SHORTNAME" ),
	   			2 );
		}
}
