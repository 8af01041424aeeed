/*
 * Draws a small overview of the dialog's page with a box marking the bean's current view extents,
 * and hands mouse input and box drawing to a ViewportDragTool. The constructor sizes the component
 * from the page's aspect ratio and creates a renderer through updateView, which swaps the renderer
 * whenever the dialog's bean changes and keeps the broadcaster's model listener in step. paint
 * sets up the bean's RenderOptions, renders page and markup, then recomputes the box through
 * updateViewport before the drag tool draws it.
 */
package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.RenderOptions;
import com.melsanor.graphics.ViewportState;
import com.melsanor.view.CompareViewRenderer;
import com.melsanor.view.SingleViewRenderer;
import com.melsanor.view.ViewRenderer;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueMarkupListener;
import com.melsanor.vuebean.event.VueViewListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OverviewPanel extends Component implements VueViewListener, VueMarkupListener, ActionListener {

	private ViewRenderer view; // the view renderer.
	private ViewportDragTool mouseHandler; // the mouse handler.
	private Dimension preferredSize;
	private final ViewportState renderModel;

	private boolean dirty;
	private boolean toggled;
	private boolean suppressRepaint;
	private final SpecialViewDialog owner;

	public OverviewPanel(SpecialViewDialog owner) {
		this.owner = owner;
		this.view = null;
		this.mouseHandler = null;
		this.preferredSize = new Dimension();
		this.renderModel = new ViewportState();
		this.dirty = false;
		this.toggled = false;
		this.suppressRepaint = false;
		
		final PAN_CtlRange pageRange = SpecialViewDialog.beanOf(owner).getPageSizeEx();
		SpecialViewDialog.beanOf(owner).worldToClient(pageRange);

		// Height over width in client units, taken as absolute; a width at or below 1e-9, negative
		// widths included, falls back to ratio 1 rather than dividing by it.
		double ratio = Math.abs((pageRange.width() > 1.0E-9) ? pageRange.height() / pageRange.width() : 1);
		// The longer side gets 256 pixels: a 200 by 100 page gives ratio 0.5 and 256 by 128, a 100
		// by 300 page gives ratio 3 and (int)(85.33 + 0.5) = 85 by 256.
		if (ratio < 1) {
			this.preferredSize.width = 256;
			this.preferredSize.height = (int)(256*ratio + 0.5);
		} else {
			this.preferredSize.width = (int)(256/ratio + 0.5);
			this.preferredSize.height = 256;
		}

		this.mouseHandler = new ViewportDragTool(this);
		
		// Listeners stay off while isInClbModeAndViewLocked is true; a later setEnabled(true) adds
		// them regardless.
		if (! SpecialViewDialog.actionOwnerOf(owner).isInClbModeAndViewLocked()) {
		    this.addMouseListener(this.mouseHandler);
		    this.addMouseMotionListener(this.mouseHandler);
		}
		
		this.updateView();
	}

	/** Enables or disables the mouse handling of this component. */
	public void setEnabled(boolean flag) {
		if (this.mouseHandler == null)
			return;

		// Removing first means enabling an already enabled panel does not register the handler
		// twice, which AWT would otherwise allow.
		this.removeMouseListener(this.mouseHandler);
		this.removeMouseMotionListener(this.mouseHandler);
		if (flag) {
			this.addMouseListener(this.mouseHandler);
			this.addMouseMotionListener(this.mouseHandler);
		}
	} /* end setEnabled() */

	/**
	 * @return the preferred size of the component, 256px on its longer side.
	 */
	public Dimension getPreferredSize() {
		return this.preferredSize;
	}

	private ViewRenderer getView() {
		return this.view;
	}

	/**
	 * Updates the view renderer and refreshes it.
	 */
	public void refreshView() {
		updateView();
		this.getView().invalidate();
		this.getView().refresh();
	}

	public void updateView() {
		final VueBean vue = SpecialViewDialog.beanOf(this.owner);
		// A renderer belongs to one bean, so when the dialog's bean changed the old one is
		// unregistered and invalidated before a new one is made.
		if (this.view != null && vue != this.view.getBean()) {
			SpecialViewDialog.frameOf(this.owner).getVueBroadcaster().removeModelListener(this.view);
			this.view.invalidate();
			this.view = null;
		}

		if (this.view == null) {
			if (vue instanceof CompareVueBean) {
				this.view = new CompareViewRenderer((CompareVueBean) vue, this);
			} else {
				this.view = new SingleViewRenderer(vue, this);
			}
			SpecialViewDialog.frameOf(this.owner).getVueBroadcaster().addModelListener(this.view);
		}
	} /* end updateView() */

	/** Returns the page size, adjust the aspect ratio to fit the given dimension. */
	private final PAN_CtlRange pageRangeFor(Dimension size) {
		final PAN_CtlRange range = SpecialViewDialog.beanOf(this.owner).getPageSizeEx();
		// Fits the page range to width over height, e.g. 256 by 128 gives 2.
		range.setRatio(((double) size.width)/size.height);
		return range;
	} /* end pageRangeFor() */

	/** Renders ourselves */
	public void paint(Graphics g) {
		final RenderOptions transform = SpecialViewDialog.beanOf(this.owner).getRenderOptions();
		final Dimension size = this.getSize();
		final PAN_CtlRange range = pageRangeFor(size);

		// Set the strategic parameters of the model...
		transform.setDestination(new PAN_CtlRange(size));
		transform.setSource(range);
		transform.setComponent(this);

		// An InterruptedException from prepare or render abandons the page drawing, but markup and
		// the box are still drawn.
		try {
			this.getView().prepare();
			this.getView().render(g, transform);
		} catch (InterruptedException ex) {
			// An interrupted rendering is ignored.
		}
		
		
		/*
		 * Render the markup with the page rotation and flip.
		 */
		if (SpecialViewDialog.beanOf(this.owner).isMarkupModeEnabled() && 
				SpecialViewDialog.beanOf(this.owner).isMarkupVisible()) {
			// Rotation and flip go on a new RenderOptions built from transform, not on transform,
			// which updateViewport reads afterwards.
			RenderOptions markupTransform = new RenderOptions(transform);
			markupTransform.setRotate(SpecialViewDialog.markupOf(this.owner).getRotationAngle());
			markupTransform.setFlip(SpecialViewDialog.markupOf(this.owner).getFlip());
			SpecialViewDialog.markupOf(this.owner).renderOntoGraphics(g, markupTransform);
		}

		// Now paint the view rectangle.
		this.updateViewport(transform);
		this.mouseHandler.drawBox(g);
	} /* end paint() */

	public void onViewEvent(VueEvent ev) {
		// Only 3012 repaints, and only when an earlier 3020 or unsuppressed 3003 marked the panel
		// dirty, so several such events give one repaint.
		if (ev.getEvent() == 3020) {
			this.getView().invalidate();
			this.dirty = true;
		} else if (ev.getEvent() == 3003 && !this.suppressRepaint) {
			this.dirty = true;
		} else if (ev.getEvent() == 3012 && this.dirty) {
			this.dirty = false;
			this.repaint();
		}

	} /* end onViewEvent() */

	public void onMarkupEvent(VueEvent ev) {
		this.repaint();
	} /* end onMarkupEvent() */

	/** Updates the view framing rectangle as well as other mouse handler related items. */
	private void updateViewport(RenderOptions transform) {
		// Get the extents from the bean.
		final PAN_CtlRange range = SpecialViewDialog.beanOf(this.owner).getViewExtents();
		// With no extents the box keeps whatever it held from the last paint.
		if (range == null) {
			return;
		}

		this.renderModel.setPageSize(transform.getPageSize());
		this.renderModel.setSource(transform.getSource());
		this.renderModel.setDestination(transform.getDestination());
		this.renderModel.setViewExtents(range);
		final Dimension size = this.getSize();
		// The box is clipped to the component inset by 2 pixels per side: a 256 by 128 panel clips
		// to (2, 2, 252, 124).
		final Rectangle rectangle = new Rectangle(2, 2, size.width - 4, size.height - 4).intersection(range.toRectangle());
		this.mouseHandler.setBox(rectangle);
	} /* end updateViewport() */

	public void actionPerformed(ActionEvent e) {
		// Flipped on each action from the dialog's check box item and read through isToggled.
		this.toggled = ! this.toggled;
	}

	static ViewRenderer viewOf(OverviewPanel panel) {
		return panel.view;
	}

	static ViewRenderer currentViewOf(OverviewPanel panel) {
		return panel.getView();
	}

	static boolean isToggled(OverviewPanel panel) {
		return panel.toggled;
	}

	/**
	 * Returns the value just stored; while true, onViewEvent ignores 3003 events.
	 */
	static boolean setSuppressRepaint(OverviewPanel panel, boolean repaint) {
		return panel.suppressRepaint = repaint;
	}

	static ViewportState renderModelOf(OverviewPanel panel) {
		return panel.renderModel;
	}

	static SpecialViewDialog ownerOf(OverviewPanel panel) {
		return panel.owner;
	}
}
