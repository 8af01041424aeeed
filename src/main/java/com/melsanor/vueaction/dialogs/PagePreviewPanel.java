/*
 * Paints a fixed-size print preview for a PartialPreviewDialog: a grid of paper sheets with
 * shadows, page numbers when there is more than one sheet, and the renderer's combined page bounds
 * hatched in blue on top. All geometry comes from the dialog's static accessors. The scaled paper
 * size is read once at construction; the rest is read on every paint.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlDimensions;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

class PagePreviewPanel extends Component
	{
	public static final int	WIDTH					= 360;
	public static final int	HEIGHT				= 250;
	public static final int	MARGIN				= 20;
	public static final int	DEFAULT_SCALE	= 1;
	private static final int	GAP					= 4;

	PAN_CtlDimensions	paperDimensions;

	private final PartialPreviewDialog dialog;

	//--------------------------------------------------------------------------------------------
	public PagePreviewPanel( PartialPreviewDialog dialog )
		{
		this.dialog = dialog;

		paperDimensions = null;
		// This holds portrait preview pixels; paint() swaps width and height itself when the
		// orientation is landscape.
		paperDimensions = PartialPreviewDialog.scaledPaperOf( dialog );
		}

	public void paint( Graphics g )
		{
		getSize();
		g.setColor( Color.lightGray );
			g.clipRect( 0, 0, WIDTH + MARGIN, HEIGHT + MARGIN );
		g.fillRect( 0, 0, WIDTH + MARGIN, HEIGHT + MARGIN );

		double width = paperDimensions.getWidth();
		double height = paperDimensions.getHeight();
		// 1 = landscape
		int orientation = PartialPreviewDialog.orientationOf(dialog, PartialPreviewDialog.optionsOf(dialog) );
		if( orientation == 1 )
			{
			width = paperDimensions.getHeight();
			height = paperDimensions.getWidth();
			}

		Rectangle selection = computeGridBounds();
		
		// This is the union of the sheet grid (each sheet plus GAP) and the selection, which may
		// start at a negative offset; the whole extent is what gets centred.
		PAN_CtlRange bounds = new PAN_CtlRange( 0, 0, (width + GAP) * PartialPreviewDialog.pageGridOf(dialog).width, (height + GAP) * PartialPreviewDialog.pageGridOf(dialog).height );
		bounds.add( new PAN_CtlRange(selection.x, selection.y, selection.x + selection.width, selection.y + selection.height) );

		// The offset is half the spare room, pushed right by any negative selection x. With a
		// 300-wide extent it is (380-300)/2 = 40; with selection.x = -10 it becomes 50, so the
		// selection's left edge lands at 40.
		int dx = (int)Math.rint((((double)(PagePreviewPanel.WIDTH + PagePreviewPanel.MARGIN)) - bounds.getWidth())/2.0) - Math.min( 0, selection.x );
		int dy = (int)Math.rint((((double)(PagePreviewPanel.HEIGHT + PagePreviewPanel.MARGIN)) - bounds.getHeight())/2.0) - Math.min( 0, selection.y );

		// draw the pages
		int x = 0;
		int y = 0;
		for( int j = 0; j < PartialPreviewDialog.pageGridOf(dialog).height; j++ )
			{
			for( int i = 0; i < PartialPreviewDialog.pageGridOf(dialog).width; i++ )
				{
				int pageNumber = j*PartialPreviewDialog.pageGridOf(dialog).width + i;
				
				// draw the shadow
				g.setColor( Color.black );
				// The shadow starts one pixel lower-right and is one pixel larger, so the white
				// sheet leaves a dark band on its right and bottom edges.
				g.fillRect( x + dx + 1, y + dy + 1, (int)Math.rint(width + 1), (int)Math.rint(height + 1) );
				g.setColor( Color.white );
				g.fillRect( x + dx, y + dy, (int)Math.rint(width), (int)Math.rint(height) );
			
				// Because x is an int, each += truncates. With width 50.7 the sheets start at 0,
				// 54, 108 and are each drawn 51 wide.
				x += width + GAP;
				}
				
			x = 0;
			y += height + GAP;
			}
			
		x = 0;
		y = 0;
		g.setColor( Color.lightGray );
		for( int j = 0; j < PartialPreviewDialog.pageGridOf(dialog).height; j++ )
			{
			for( int i = 0; i < PartialPreviewDialog.pageGridOf(dialog).width; i++ )
				{
				int pageNumber = j*PartialPreviewDialog.pageGridOf(dialog).width + i;
			
				// draw the page number
				if( PartialPreviewDialog.pageGridOf(dialog).width*PartialPreviewDialog.pageGridOf(dialog).height > 1 )
					g.drawString( "" + (pageNumber + 1), x + dx + 1, y + dy + 10 );
				x += width + GAP;
				}
				
			x = 0;
			y += height + GAP;
			}
			
		PartialPreviewDialog.drawSelection( g, new Rectangle(selection.x + dx, selection.y + dy, selection.width, selection.height), Color.blue, 5 );
		}

	/**
	 * Scales the dialog's page bounds by its preview scale, then adds one GAP per gap between
	 * sheets, since the painted grid has spacing that the scale lacks. For example, a 3 by 2 grid
	 * adds 8 pixels of width and 4 of height.
	 */
	private Rectangle computeGridBounds()
		{
		PAN_Rectangle pagesBounds = new PAN_Rectangle( PartialPreviewDialog.pagesBoundsOf( dialog ) );
		pagesBounds.scale( PartialPreviewDialog.scaleOf( dialog ) );
		Rectangle rect = pagesBounds.getRectangle();
		rect.width += GAP * (PartialPreviewDialog.pageGridOf(dialog).width - 1);
		rect.height += GAP * (PartialPreviewDialog.pageGridOf(dialog).height - 1);
		return rect;
		}

	/**
	 * The size is fixed at 380 by 270, and the minimum and maximum sizes return the same value.
	 */
	public Dimension getPreferredSize()
		{
		return new Dimension( WIDTH + MARGIN, HEIGHT + MARGIN );
		}

	public Dimension getMinimumSize()
		{
		return getPreferredSize();
		}

	public Dimension getMaximumSize()
		{
		return getPreferredSize();
		} 
	}
