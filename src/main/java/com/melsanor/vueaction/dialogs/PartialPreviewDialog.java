package com.melsanor.vueaction.dialogs;

import com.melsanor.common.PrintMargins;
import com.melsanor.common.PrintOptions;
import com.melsanor.common.PrintProperties;
import com.melsanor.core.PAN_CtlDimensions;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.core.Rect;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.vueframe.PageRenderer;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The <b><i>PartialPreviewDialog</b></i> is the GUI dialog used to
 * provide a print preview for ONLY part of the file.
 */

public class PartialPreviewDialog extends VueBasicDialog
	{
	private static final int TEXT_COLUMNS = 30;
	private PagePreviewPanel previewPanel = null;
	private CTextField				paperSizeField = null;
	private CTextField				printableAreaField = null;
	private CTextField				drawingAreaField = null;
	private PrintProperties		printProperties = null;

	private Dimension		pageGrid = null;
	private PAN_Rectangle pagesBounds = null;

	private static final String[] buttonLabels = new String[] { "OK" };
	
	//--------------------------------------------------------------------------------------------
	/**
	 * Construct the dialog.
	 *
	 * @param parent      parent window. Used to relatively position this dialog.
	 * @param props       The print properties to preview.
	 */
	//--------------------------------------------------------------------------------------------
	public PartialPreviewDialog( VueFrame parent, PrintProperties props )
		{
		super( parent, "PARTIALPREVIEW", PartialPreviewDialog.buttonLabels, null, true );
		// Works on copies of the properties and options, so the scaling change below does not
		// reach the caller's settings.
		printProperties = new PrintProperties(props);
		PrintOptions options = new PrintOptions( props.getOptions() );
		printProperties.setOptions( options );
		pageGrid = getPageGrid();
		// too many pages: fall back to a single page
		if( pageGrid.width*pageGrid.height > 32 )
			{
			this.printProperties.getOptions().setScaling( 0 );
			pageGrid = new Dimension( 1, 1 );
			}
	}

	//---------------------------------------------------------------------------------------------

	private PageRenderer createPageRenderer()
		{
		PageRenderer renderer = getFrame().getController2().createPageRenderer( getVueBean(), printProperties );
		renderer.setPage( getVueBean().getPage() );
		return renderer;
		}
	//---------------------------------------------------------------------------------------------

	/**
	 * Initializes the dialog.
	 */
	protected void init()
		{
		super.init();

		// create the print preview panel
		CPanel panel = GUIFactory.createPanel(new StackLayout(1, 5, 5, 5));
		panel.setBorder(null);
		previewPanel = new PagePreviewPanel( this );
		panel.add( previewPanel );
		
		// create the information fields
		CPanel infoPanel = GUIFactory.createPanel( new StackLayout(2, 15, 5, 5 ) );
		infoPanel.setBorder(null);
		CLabel label;
		label = GUIFactory.createLabel( getResourceString("PAPERSIZE") );
		infoPanel.add( (Component) label );
		paperSizeField = GUIFactory.createTextField();
		paperSizeField.setColumns( PartialPreviewDialog.TEXT_COLUMNS );
		paperSizeField.setEditable( false );
		paperSizeField.setBackground( Color.lightGray );
		infoPanel.add( (Component) paperSizeField );
		
		label = GUIFactory.createLabel( getResourceString("PRINTABLEAREA") );
		infoPanel.add( (Component) label );
		printableAreaField = GUIFactory.createTextField();
		printableAreaField.setColumns( PartialPreviewDialog.TEXT_COLUMNS );
		printableAreaField.setEditable( false );
		printableAreaField.setBackground( Color.lightGray );
		infoPanel.add( (Component) printableAreaField );
		
		label = GUIFactory.createLabel( getResourceString("DRAWINGAREA") );
		infoPanel.add( (Component) label );
		drawingAreaField = GUIFactory.createTextField();
		drawingAreaField.setColumns( PartialPreviewDialog.TEXT_COLUMNS );
		drawingAreaField.setEditable( false );
		drawingAreaField.setBackground( Color.lightGray );
		infoPanel.add( (Component) drawingAreaField );
		panel.add( (Component) infoPanel );
		
		setContent( panel );

		// Must run after the fields above exist, since it writes into them.
		updateSizeLabels();
		}

	/**
	 * Updates the size labels that show the paper dimensions, the printable area, and the drawing area.
	 */
	private void updateSizeLabels()
		{
		// Units default to 1 (inches) when the profile has no entry.
		int units = this.getFrame().getProfile2().getInteger( "PrintOptions", "VisibleUnits", 1 );
		PAN_CtlDimensions paperDimensions = new PAN_CtlDimensions( getOptions().getPaperDimensions() );
		// Paper dimensions are stored in points; dividing by 72 gives inches, e.g. 612 x 792
		// becomes 8.5 x 11.
		paperDimensions.setWidth( paperDimensions.getWidth()/72  );
		paperDimensions.setHeight( paperDimensions.getHeight()/72  );
	
		int orientation = resolveOrientation( getOptions() );
		// 1 = landscape
		if( orientation == 1 )
			{
			// transpose
			double tmp = paperDimensions.getWidth();
			paperDimensions.setWidth( paperDimensions.getHeight() );
			paperDimensions.setHeight( tmp );
			}
		
		// 0 = pixels, 1 = inches, 2 = millimeters
		switch( units )
			{
			case 0:
				// Pixel figures assume 600 per inch: 8.5 inches shows as 5100. Any other units
				// value leaves the field unchanged.
				paperSizeField.setText( formatNumber(600*paperDimensions.getWidth()) + " x " + formatNumber(600*paperDimensions.getHeight()) + " " + getResourceString("PIXELS") );
				break;
			case 1:
				paperSizeField.setText( formatNumber(paperDimensions.getWidth()) + " x " + formatNumber(paperDimensions.getHeight()) + " " + getResourceString("INCHES") );
				break;
			case 2:
				paperSizeField.setText( formatNumber(25.4*paperDimensions.getWidth()) + " x " + formatNumber(25.4*paperDimensions.getHeight()) + " " + getResourceString("MMS") );
				break;
			}

		PAN_Rectangle printableBounds = getPrintableBounds( paperDimensions );
		
		switch( units )
			{
			case 0:
				// The printable area is per page, so it is multiplied by the grid size to cover
				// all pages.
				printableAreaField.setText( formatNumber(600*pageGrid.width*printableBounds.getWidth(), 2) + " x " + formatNumber(600*pageGrid.height*printableBounds.getHeight(), 2) + " " + getResourceString("PIXELS") );
				break;
			case 1:
				printableAreaField.setText( formatNumber(pageGrid.width*printableBounds.getWidth(), 2) + " x " + formatNumber(pageGrid.height*printableBounds.getHeight(), 2) + " " + getResourceString("INCHES") );
				break;
			case 2:
				printableAreaField.setText( formatNumber(25.4*pageGrid.width*printableBounds.getWidth(), 2) + " x " + formatNumber(25.4*pageGrid.height*printableBounds.getHeight(), 2) + " " + getResourceString("MMS") );
				break;
			}
		
		PAN_CtlFileInfo info = getVueBean().getFileInfo();
		PAN_CtlRange drawingArea = new PAN_CtlRange();
		
		// Area 2 uses the selected area, 1 the current view extents, otherwise the whole drawing
		// or, for file type 5, its page size.
		if( getOptions().getArea() == 2 )
			drawingArea.setRange( getOptions().getSelectedArea() );
		else
			if( getOptions().getArea() == 1 )
				drawingArea.setRange( getVueBean().getController().getViewExtents() );
			else
				if( info.getType() == 5 )
					drawingArea.setRange( info.getPageSize() );
				else 
					drawingArea.setRange( info.getCoordinates() );
		
		if( getOptions().getScaling() == 0 )
			{
			// Changes here write into the scale object returned by the file info itself.
			PAN_CtlPoint scale = info.getInsertion().scale;
			double originalX = scale.x;
			double originalY = scale.y;
			// account for division by zero
			if( scale.x == 0 )
				scale.x = 1.0d;
			if( scale.y == 0 )
				scale.y = 1.0d;
			scale.setPoint( 1/scale.x, 1/scale.y );
			drawingArea.scale( scale );
			scale.setPoint( originalX, originalY );
	
			// printable bounds is wider than the drawing area
			if( printableBounds.getWidth()/printableBounds.getHeight() > Math.abs(drawingArea.width()/drawingArea.height()) )
				drawingArea.scale( printableBounds.getHeight()/drawingArea.getHeight() );
			else
				drawingArea.scale( printableBounds.getWidth()/drawingArea.getWidth() );
			}
		else
			{
			PrintProperties printProps = new PrintProperties();
			PrintOptions tmpOptions = new PrintOptions( getOptions() );
			printProps.setOptions( tmpOptions );
			
			// The renderer fills the factors into the temporary options, so the dialog's own
			// options stay unchanged.
			createPageRenderer().computePrintScale( tmpOptions );
			drawingArea.scale( tmpOptions.getFactor2()/tmpOptions.getFactor1() );
			}
			
		double width = drawingArea.getWidth();
		double height = drawingArea.getHeight();
		// A zero-sized drawing area can give NaN through the scaling above; it is shown as 0.
		if( Double.isNaN(width) )
			width = 0.0d;
		if( Double.isNaN(height) )
			height = 0.0d;
		
		switch( units )
			{
			case 0:
				drawingAreaField.setText( formatNumber(600*width, 2) + " x " + formatNumber(600*height, 2) + " " + getResourceString("PIXELS") );
				break;
			case 1:
				drawingAreaField.setText( formatNumber(width, 2) + " x " + formatNumber(height,2) + " " + getResourceString("INCHES") );
				break;
			case 2:
				drawingAreaField.setText( formatNumber(25.4*width, 2) + " x " + formatNumber(25.4*height, 2) + " " + getResourceString("MMS") );
				break;
			}
		}

	//---------------------------------------------------------------------------------------------
	// utility methods

	/**
	 * Returns the print options.
	 *
	 * @return The print options.
	 */
	private PrintOptions getOptions()
		{
		return printProperties.getOptions();
		}
		
	//---------------------------------------------------------------------------------------------
	// helpers

	/**
	 * Returns the paper dimensions in inches.
	 *
	 * @return The paper dimenions in inches.
	 */
	private PAN_CtlDimensions getPaperDimensionsInInches()
		{
		PAN_CtlDimensions paperDimensions = getOptions().getPaperDimensions();
		return new PAN_CtlDimensions( paperDimensions.getWidth() / 72,
		                            paperDimensions.getHeight() / 72 );
		}

	/**
	 * Computes the preview scale.
	 *
	 * @return The preview scale.
	 */
	private double computeScale()
		{
		PAN_CtlDimensions paperDimensions = getPaperDimensionsInInches();
		double paperWidth = paperDimensions.getWidth()*pageGrid.width;
		double paperHeight = paperDimensions.getHeight()*pageGrid.height;
		PAN_Rectangle pagesBounds = getPagesBounds();
		PAN_CtlRange bounds = new PAN_CtlRange( 0, 0, paperWidth, paperHeight );
		bounds.add( new PAN_CtlRange(pagesBounds.getX(), pagesBounds.getY(), pagesBounds.getX() + pagesBounds.getWidth(), pagesBounds.getY() + pagesBounds.getHeight()) );
		double width = bounds.getWidth();
		double height = bounds.getHeight();
		
		// 4 is the gap between pages in the preview panel
		double previewWidth = PagePreviewPanel.WIDTH - 4*pageGrid.width - PagePreviewPanel.MARGIN;
		double previewHeight = PagePreviewPanel.HEIGHT - 4*pageGrid.height - PagePreviewPanel.MARGIN;
		// Compares aspect ratios: a wider panel means height limits the scale.
		if( previewWidth/previewHeight > width/height )
			return previewHeight/height;
		else
			return previewWidth/width;
	}

	/**
	 * Returns the page bounds for the specified page.
	 *
	 * @param pageNumber The page number.
	 *
	 * @return The page's bounds.
	 */
	private PAN_Rectangle getPageBounds( int pageNumber )
		{
		return createPageRenderer().getPageBounds( printProperties, pageNumber );
		}

	/**
	 * Computes the scaled paper dimensions.
	 *
	 * @return The scaled paper dimensions.
	 */
	private PAN_CtlDimensions getScaledPaperDimensions()
		{
		double scale = computeScale();
		PAN_CtlDimensions paperDimensions = getPaperDimensionsInInches();
		return new PAN_CtlDimensions( scale * paperDimensions.getWidth(),
		                            scale * paperDimensions.getHeight() );
		}

	/**
	 * Returns the printable bounds for the specified paper dimensions.
	 *
	 * @param paperDimensions The paper's dimensions.
	 *
	 * @return The printable bounds.
	 */
	private PAN_Rectangle getPrintableBounds( PAN_CtlDimensions paperDimensions )
		{
		PrintMargins margins = printProperties.getMargins();
		Rect originOffsets = new Rect( 0, 0, 0, 0 );
		double scale = 1.0;

		// 2 = millimeters
		if( margins.getUnits() == 2 )
			scale /= 25.4;

		double left   = Math.max( scale * margins.getLeft(),   originOffsets.left   ) - originOffsets.left;
		double top    = Math.max( scale * margins.getTop(),    originOffsets.top    ) - originOffsets.top;
		double right  = Math.max( scale * margins.getRight(),  originOffsets.right  ) - originOffsets.right;
		double bottom = Math.max( scale * margins.getBottom(), originOffsets.bottom ) - originOffsets.bottom;

		return new PAN_Rectangle( left, top,
		                        paperDimensions.getWidth() - left - right,
		                        paperDimensions.getHeight() - top - bottom );
		}

	private PAN_CtlRange getMarginRange()
		{
		PrintMargins margins = printProperties.getMargins();
		Rect originOffsets = new Rect( 0, 0, 0, 0 );
		double scale = 1.0;

		// 2 = millimeters
		if( margins.getUnits() == 2 )
			scale /= 25.4;

		double left   = Math.max( scale * margins.getLeft(),   originOffsets.left   ) - originOffsets.left;
		double top    = Math.max( scale * margins.getTop(),    originOffsets.top    ) - originOffsets.top;
		double right  = Math.max( scale * margins.getRight(),  originOffsets.right  ) - originOffsets.right;
		double bottom = Math.max( scale * margins.getBottom(), originOffsets.bottom ) - originOffsets.bottom;

		return new PAN_CtlRange( left, top, right, bottom );
		}

	/**
	 * Returns the page grid dimensions.
	 *
	 * @return The page grid dimensions.
	 */
	private Dimension getPageGrid()
		{
		return createPageRenderer().getPageGrid(printProperties);
		}

	/**
	 * Returns the bounds of all pages.
	 *
	 * @return The bounds encompassing all the pages.
	 */
	private PAN_Rectangle getPagesBounds()
		{
		if( pagesBounds == null )
			{
			PAN_CtlDimensions paperDimensions = getPaperDimensionsInInches();
			double paperWidth = paperDimensions.getWidth();
			double paperHeight = paperDimensions.getHeight();
			// 1 = landscape
			if( resolveOrientation( getOptions() ) == 1 )
				{
				// transpose
				double tmp = paperWidth;
				paperWidth = paperHeight;
				paperHeight = tmp;
				}

			double xOffset = 0;
			double yOffset = 0;

			for( int j = 0; j < pageGrid.height; j++ )
				{
				for( int i = 0; i < pageGrid.width; i++ )
					{
					int pageNumber = j*pageGrid.width + i;
					// Each page's bounds are moved by its column and row times the paper size so
					// all pages share one coordinate space; the first page is taken without
					// offset.
					PAN_Rectangle pageBounds = new PAN_Rectangle( getPageBounds(pageNumber) );

					if( pageBounds != null )
						{
						if( pagesBounds == null )
							pagesBounds = pageBounds;
						else
							pagesBounds.add( new PAN_Rectangle(pageBounds.getX() + xOffset,
							                                 pageBounds.getY() + yOffset,
							                                 pageBounds.getWidth(), pageBounds.getHeight()) );
						}
					xOffset += paperWidth;
					}

				xOffset = 0;
				yOffset += paperHeight;
				}
			}

		return pagesBounds;
		}
		
	/**
	 * Draws hatched area
	 *
	 * @param g The graphic context.
	 * @param bounds The bounds of the hatched area 
	 *
	 */
	private static void drawHatchedRectangle(Graphics g, Rectangle bounds, Color color, int HatchSize)
		{
		// Should Hatch be determined by some well known vue style?
		if (bounds.width != 0 && bounds.height != 0)
			{
			drawBackHatch(g, bounds, color, HatchSize);
			drawForwardHatch(g, bounds, color, HatchSize);
			}
		}
		
	/**
	 * Draws forward hatch lines
	 *
	 * @param g The graphic context.
	 * @param bounds The bounds of the hatched area 
	 *
	 */
	private static void drawForwardHatch(Graphics g, Rectangle bounds, Color color, int HatchSize)
		{
		// Lines rise from lower left to upper right every HatchSize pixels; each end slides along
		// the left and bottom edge or the top and right edge, so lines stay inside the bounds.
		g.setColor(color);
		int x1 = bounds.x;
		int y1 = bounds.y + HatchSize - 1;
		int x2 = bounds.x + HatchSize - 1;
		int y2 = bounds.y;

		while (x1 < bounds.x + bounds.width && y2 < bounds.y + bounds.height)
			{
			g.drawLine(x1, y1, x2, y2);
			y1 = y1 + HatchSize;
			x2 = x2 + HatchSize;
			// If we exceed the bottom
			if (y1 >= bounds.y + bounds.height)
				{
				// Then adjust y1 to the intersecting x along our diagonal hatch
				x1 = x1 + ((y1 - (bounds.y + bounds.height)) % HatchSize) + 1 ;
				// we can exceed the bottom by one pixel, so adjust back
				y1 = bounds.y + bounds.height - 1;
				}
			if (x2 >= bounds.x + bounds.width)
				{
				// Then adjust x2 to the intersecting y along our diagonal hatch
				y2 = y2 + ((x2 - (bounds.x + bounds.width)) % HatchSize) + 1;
				// we can exceed the right by one pixel, so adjust back
				x2 = bounds.x + bounds.width - 1;
				}
			}
		}
		
	/**
	 * Draws back hatch lines
	 *
	 * @param g The graphic context.
	 * @param bounds The bounds of the hatched area 
	 *
	 */
	private static void drawBackHatch(Graphics g, Rectangle bounds, Color color, int HatchSize)
		{
		// Lines fall from upper left to lower right, starting at the bottom-left corner and
		// stepping upward by HatchSize.
		g.setColor(color);
		int x1 = bounds.x;
		int y1 = bounds.y + bounds.height - HatchSize;
		int x2 = bounds.x + HatchSize - 1;
		int y2 = bounds.y + bounds.height - 1;
			
		while (x1 < bounds.x + bounds.width && y2 >= 0)
			{
			g.drawLine(x1, y1, x2, y2);
			y1 = y1 - HatchSize;
			x2 = x2 + HatchSize;
			// If we exceed the top
			if (y1 < bounds.y)
				{
				// Then adjust y1 to the intersecting x along our diagonal hatch
				x1 = x1 - (y1 - bounds.y);
				// By extending this line outside the restricted area we prevent a partial
				//   line from being displayed on the corner x1,bounds.y on slant crosshatch
				y1 = bounds.y;
				}
			if (x2 >= bounds.x + bounds.width)
				{
				// Then adjust x2 to the intersecting y along our diagonal hatch
				y2 = y2 - ((x2 - (bounds.x + bounds.width)) + 1);
				// we can exceed the right by one pixel, so adjust back
				x2 = bounds.x + bounds.width - 1;
				}
			}
		}

	//---------------------------------------------------------------------------------------------
	// Helpers

	/**
	 * Returns the resolved orientation.
	 *
	 * @param options The print options.
	 *
	 * @return The resolved orientation.
	 */
	private int resolveOrientation( PrintOptions options )
		{
		int orientation = options.getOrientation();
		// 2 = automatic, resolved by the page renderer
		if( orientation == 2 )
			{
			orientation = createPageRenderer().getOrientation();
			}

		return orientation;
		}

	//---------------------------------------------------------------------------------------------
	// Accessors used by the preview panel

	static PAN_CtlDimensions scaledPaperOf( PartialPreviewDialog dialog )
		{
		return dialog.getScaledPaperDimensions();
		}

	static PrintOptions optionsOf( PartialPreviewDialog dialog )
		{
		return dialog.getOptions();
		}

	static int orientationOf( PartialPreviewDialog dialog, PrintOptions options )
		{
		return dialog.resolveOrientation( options );
		}

	static Dimension pageGridOf( PartialPreviewDialog dialog )
		{
		return dialog.pageGrid;
		}

	static void drawSelection( Graphics g, Rectangle bounds, Color color, int HatchSize )
		{
		drawHatchedRectangle( g, bounds, color, HatchSize );
		}

	static PAN_Rectangle pagesBoundsOf( PartialPreviewDialog dialog )
		{
		return dialog.getPagesBounds();
		}

	static double scaleOf( PartialPreviewDialog dialog )
		{
		return dialog.computeScale();
		}
	}
