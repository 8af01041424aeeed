package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;

/**
 * The mouse listener for the markup view.
 */
/*
 * Implementation notes: This class handles mouse and key events on markup
 * entities: selecting, moving, resizing and rotating them, and showing their
 * tooltips. Shift key events are turned into copies of the last mouse event
 * with the changed modifiers.
 *
 * This class consumes many of the mouse events it receives. If the mouse event
 * took some action, the event is consumed to prevent later listeners from also
 * receiving the event.
 */
class MarkupMouseHandler extends SelectionHandler
{
  // distance a cursor must move after mouse down to be considered a drag
  private final static double HIT_TOLERANCE = 4.5;
  private final static boolean DEBUG_LOGGING = false;
  /**
   * Shared by every handler. The pattern puts the month first and uses a 12-hour clock with an
   * AM/PM marker.
   */
  private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
      "MM/dd/yyyy hh:mm:ss aaa");
  /**
   * Both delays go to the tooltip controller's one-shot timers. The first runs from a request
   * until the tooltip shows; the second runs from the tooltip showing until it hides.
   */
  private final static int TOOLTIP_SHOW_DELAY = 750;
  private final static int TOOLTIP_HIDE_DELAY = 5000;

  private PAN_CtlPoint pressPoint = null; // initial mouse click point
  private PAN_CtlPoint[] boundsPoints = new PAN_CtlPoint[2]; // the opposite
                                                             // corners of bb
  private int anchorIndex = 0; // 0 or 1, denotes which corner is dragged
  private PAN_CtlRange dragBounds = new PAN_CtlRange(); // bounds after drag
  private MouseEvent lastEvent = null; // last event seen, used by key forwarder

  /**
   * Create a new mouse handler for the markup view, which tracks mouse events
   * (clicks, motion, and drags) for a single markup view.
   *
   * @param bean the markup bean to operate on
   */
  public MarkupMouseHandler( MarkupBean bean )
  {
    super( bean );
    captureListeners();
    // Listeners are captured before the first selection change is fired.
    fireSelectionChanged();
  }

  /**
   * Capture the listeners for this mouse handler, then repaint the view and
   * refresh the control points.
   */
  @Override
  public void captureListeners()
  {
    super.captureListeners();
    repaintView();
    refreshControlPoints();
  }

  /**
   * Test the tolerance of the given point and the pressPoint.
   *
   * @param point the point being dragged to
   */
  private final boolean isPastDragThreshold( Point point )
  {
    PAN_CtlPoint p1 = new PAN_CtlPoint( pressPoint );
    PAN_CtlPoint pview = getPageTransform().transform( p1, p1 );
    pview.subtract( point.x, point.y, 0.0 );
    double norm = pview.norm();

    return norm > HIT_TOLERANCE;
  }

  /**
   * Snap the given point to a vertical or horizontal axis with respect to the
   * underlying markup entity. This is used when the shift key is down while a
   * control point is dragged.
   *
   * @param point the point to snap
   * @return the adjusted point, or the parameter if no change
   */
  private final PAN_CtlPoint snapToAxis( PAN_CtlPoint point )
  {
    MarkupEntityImpl entity = getTargetEntity();
    if (entity == null || getSelectedPolygon() == null || getPointIndex() < 0)
      return point;
    // Entities whose name contains "3D" are never snapped.
    if (entity.getName().indexOf( "3D" ) >= 0)
      return point;

    // determine point to snap with reference to
    PAN_CtlPoint[] polygon = getSelectedPolygon().points;
    int index = getPointIndex();
    PAN_CtlPoint local;
    if (entity instanceof MarkupDistance)
    {
      // A distance entity snaps only its last two points, each against the other. With 5 points,
      // index 4 locks to point 3 and index 3 to point 4; any other index is returned unchanged.
      if (index == polygon.length - 1)
        local = polygon[polygon.length - 2];
      else if (index == polygon.length - 2)
        local = polygon[polygon.length - 1];
      else
        return point;
    }
    else
    {
      // test if the control point we are modifying is the initial point
      // (polygon[0]). If it is, lock to polygon[1].
      if (index == 0)
        local = polygon[1];
      else
        local = polygon[index - 1];
    }
    if (local == null)
      return point;

    // snap the point to either vertical or horizontal axis
    double dx = point.x - local.x;
    double dy = point.y - local.y;
    PAN_CtlPoint cp = new PAN_CtlPoint( point.x, point.y );
    // Keeps the larger of the two moves and drops the other. With local (0,0), point (10,3)
    // becomes (10,0) and (3,10) becomes (0,10); a tie snaps x. The input point is never modified.
    if (Math.abs( dx ) > Math.abs( dy ))
      cp.y = local.y;
    else
      cp.x = local.x;
    return cp;
  }

  /**
   * Rotate the entity to the proper orientation
   */
  private final void rotateEntity( int pointIndex, PAN_CtlPoint viewPoint,
      boolean snapToAngle )
  {
    // grab the rotation point
    PAN_CtlPoint pivot = new PAN_CtlPoint(
        getTargetEntity().getRotationPoint() );

    // grab the anchor point for the transformation
    PAN_CtlPolygon polygon = getSelectedPolygon();
    PAN_CtlPoint anchorPoint = new PAN_CtlPoint( polygon.points[pointIndex] );

    // apply the parent flip
    int flip = markupBean.getFlip();
    // Mirrors about the pivot using the flip bits: 1 flips x and 2 flips y, so 3 flips both.
    Transform2D tx = new Transform2D();
    tx.translate( -pivot.x, -pivot.y );
    tx.scale( (flip & 1) != 0 ? -1.0 : 1.0,
        (flip & 2) != 0 ? -1.0 : 1.0 );
    tx.translate( pivot.x, pivot.y );
    tx.transform( pivot, pivot );
    tx.transform( anchorPoint, anchorPoint );

    // compute angles and error along snap angles
    double angle1 = Math.atan2( anchorPoint.y - pivot.y, anchorPoint.x
        - pivot.x );
    double angle2 = Math.atan2( viewPoint.y - pivot.y, viewPoint.x - pivot.x );
    // Rotation delta, measured at the pivot, from the handle's direction to the cursor's. It is
    // not normalised, so it can lie anywhere in (-2π, 2π).
    double angle = angle2 - angle1;
    if (snapToAngle)
    {
      double snangle = Math.PI * (1.0 / 4.0);
      // Rounds to a multiple of 45 degrees. For example, 0.9 rad / 0.785 rounds to 1, giving 0.785
      // rad.
      angle = snangle * Math.round( angle / snangle );
    }

    // some entities turn the other way
    if (getTargetEntity().isRotationInverted())
      angle = -angle;

    // set rotation angle to origin plus angle
    double rotation = angle + markupBean.getRotationInRadians();
    // The angle is set from the bean rotation plus this delta, not added to the entity's current
    // angle. Repeated drag events therefore replace the rotation rather than accumulate it.
    getTargetEntity().setRotationAngle( rotation );
  }

  /**
   * Process mouse clicked events. A left double click fires the entity under
   * the cursor.
   *
   * @param e the event that will be processed.
   */
  @Override
  public void mouseClicked( MouseEvent e )
  {
    if (e.isConsumed())
      return;

    // remember the event and hide any tooltip
    lastEvent = e;
    getTooltipController().hideTooltip();

    boolean forwarded = false;
    if (Util.isLeftButtonPressed( e ) && e.getClickCount() == 2)
    {
      MarkupEntityImpl decoratedEntity = getTargetEntity();

      // get the entity to post a double click action
      MarkupEntityImpl entity = null;
      if (decoratedEntity!=null)
      {
        // Polygon index 0 is the decorated entity itself, and index k > 0 is its child k-1. A
        // negative index fires nothing.
        int index = getPolygonIndex();
        if (index > 0)
          entity = (MarkupEntityImpl) decoratedEntity.getChild( index - 1 );
        else if (index == 0)
          entity = decoratedEntity;
      }
      
      // post a double-click action to the preferred event handler
      if (entity != null)
      {
        forwarded = true;
        fireEntity( entity, e.getPoint() );
      }
      
      // allow other entities to fire double click events, if allowed
      if (decoratedEntity==null)
      {
        // Hit-testing other entities happens only when nothing is targeted, and only fireable
        // entities are fired.
        Point p = e.getPoint();
        PAN_CtlPoint viewPoint = new PAN_CtlPoint( p.x, p.y );
        PAN_CtlPoint pagePoint = getPageTransform().inverseTransform( viewPoint, viewPoint );
        MarkupEntity hitEntity = findEntityAt( pagePoint );
        if (hitEntity != null && ((MarkupEntityImpl)hitEntity).isFireable())
        {
          forwarded = true;
          fireEntity( (MarkupEntityImpl) hitEntity, e.getPoint() );
        }
      }
    }

    // Unused clicks are left unconsumed so later listeners still receive them.
    if (forwarded)
      e.consume();
  }

  /**
   * Process mouse pressed events. A single press performs two actions:
   * (1) Select the entity under the press, if intersecting.
   * (2) Test if the mouse pressed on a control point (if selected) or on the
   *    bounds (if multiple entities or point selected entity).
   *
   * @param e the event that will be processed.
   */
  @Override
  public void mousePressed( MouseEvent e )
  {
    if (e.isConsumed())
      return;

    // do not process consecutive clicks (handled by mouse click call)
    if (e.getClickCount() >= 2)
      return;
    lastEvent = e;

    markupBean.notifyMousePressed();

    // save a page point to be used in the drag event
    Point p = e.getPoint();
    pressPoint = new PAN_CtlPoint( p );
    // Kept in page coordinates. Each drag event replaces it, so drag offsets are measured from the
    // previous event, not from the press.
    pressPoint = getPageTransform().inverseTransform( pressPoint, pressPoint );

    // test for an appropriate probe region
    if (Util.isLeftButtonPressed( e ))
    {
      // test for a handle selected
      boolean controlPointSelected = hasPointSelected();
      // A press on a control point of editable markup keeps the selection as it is. The following
      // drag then moves that point.
      if (controlPointSelected && getTargetEntity() != null
          && getTargetEntity().getMarkup() != null
          && !getTargetEntity().getMarkup().isReadOnly())
      {
        Messages.debugMsg( 20, "clicked on move cpoint" );
        e.consume();
        return;
      }

      // test for an entity intersection with the press point
      MarkupEntityImpl decoratedEntity = getTargetEntity();
      // Pressing the selected entity without control leaves the selection unchanged. The event is
      // consumed only when the markup is editable.
      if (decoratedEntity != null && decoratedEntity.isHit( pressPoint ))
      {
        // drill down if user control-clicked on the selected entity.
        if (!e.isControlDown())
        {
          if (!isMarkupReadOnly())
            e.consume();
          return;
        }

        // drill down to find a child entity in a group.
        MarkupEntityImpl ent = (MarkupEntityImpl) getSelected();
        // Control-click on a group takes the first child hit out of the group. The group stays
        // selected and the child is made visible.
        if (ent != null && ent instanceof MarkupGroup)
        {
          int count = ent.getChildCount();
          for (int i = 0; i < count; i++)
          {
            MarkupEntityImpl child = (MarkupEntityImpl) ent.getChild( i );
            if (child != null && child.isHit( pressPoint ))
            {
              clearTarget();
              repaintSelection();
              ent.removeChild( child );
              selectEntity( ent );
              child.setVisible( true );
              e.consume();
              return;
            }
          }
        }
      }

      // find the entity under the press point
      HitInfo result = getHitTarget( pressPoint );
      if (result == null)
      {
        // Selection-changed is fired only if something was targeted before, so repeated presses on
        // empty space fire it once.
        boolean fireHint = (decoratedEntity != null);

        // pressed on empty space: clear the selection, and with shift start
        // a drag rectangle
        deselect( false );
        resetIndices();
        if (fireHint)
          fireSelectionChanged();

        // Shift on empty space starts a drag rectangle. Drag events then move it and the release
        // ends it.
        if (e.isShiftDown())
          startDrag( p );
      }
      else
      {
        // select the entity, or add it to the selection with control or shift
        if (!e.isControlDown() && !e.isShiftDown())
        {
          // A plain press replaces the selection; control or shift adds to it.
          selectEntityChecked( result.entity );
        }
        else if (result.entity instanceof MarkupEntityImpl)
        {
          // pointers and read-only entities cannot be added
          if ((result.entity instanceof MarkupPointer)
              || result.entity.getMarkupLayer().isReadOnly()
              ||getTargetEntity() instanceof
              MarkupPointer)
          {
            e.consume();
            return;
          }
          addToSelection( (MarkupEntityImpl) result.entity );
        }

        // recompute control points and test the press point against them
        computeControlPoints();
        hitTest( p );

        // break the event propagation.
        e.consume();
      }
    }
    // Reached on every path that does not return early. A cleared active flag makes the next drag
    // event recompute the drag bounds.
    setActive( false );
  }

  /**
   * Process mouse button up. This finishes a move of the selected entities or
   * a drag operation.
   *
   * @param e the event that will be processed.
   */
  @Override
  public void mouseReleased( MouseEvent e )
  {
    if (e.isConsumed())
      return;

    // do not process consecutive clicks (handled by mouse click call)
    if (e.getClickCount() >= 2)
      return;
    lastEvent = e;

    MarkupEntityImpl decoratedEntity = getTargetEntity();
    // Cleared for any button, before the button test.
    if (decoratedEntity != null)
      decoratedEntity.setDragging( false );

    Point p = e.getPoint();
    if (Util.isLeftButtonPressed( e ))
    {
      // Handle mouse-drag entity
      if (getSelected() != null)
      {
        if (decoratedEntity != null)
        {
          // Active is set only after at least one drag event has been applied. Only then is the
          // moved copy exchanged in; a press and release without movement just repaints.
          if (isActive())
          {
            Messages.debugMsg( 20, "entity moved" );

            // erase the drag image
            if (!getTargetEntity().isEntityXorable())
              repaintSelection();

            exchangeEntities();
            updateVisibility();

            // reposition control points
            computeControlPoints();
            hitTest( p );
          }
          else
          {
            repaintSelected();
          }
        }

        // break event propagation if we used the mouse
        if (!isMarkupReadOnly())
          e.consume();
      }
      else if (isDragging())
      {
        // finish a drag operation
        endDrag( p );
      }

      // reset the cursor to selected-entities status
      updateCursor();

      // Active is cleared only for the left button.
      setActive( false );
    }
  }

  /**
   * Compute the bounding box points (min and max) of the selected entity. This
   * is used to readjust the bounding box points by the control point being
   * adjusted.
   */
  private void updateBoundsPoints()
  {
        // don't bother unless the bounding box is editable
        if (controlPolygons == null)
          return;
        
        // grab the bounds
        PAN_Rectangle bounds = getSelectedPolygon().getBounds();
        
        // set the arrays
        boundsPoints[0] = bounds.getMin();
        boundsPoints[1] = bounds.getMax();
        // dragBounds now holds the same two point objects as boundsPoints. Translating a bounds
        // point below therefore also moves a corner of the drag range.
        dragBounds.min = boundsPoints[0];
        dragBounds.max = boundsPoints[1];
        anchorIndex = 0;

        // based on the control point selected, choose the corner to move.
        switch (getPointIndex()) 
        {
        // Maps a handle to the dragged corner, boundsPoints[anchorIndex]. With bounds
        // (0,0)-(10,5): handle 0 drags (0,0), 1 drags (10,0), 2 drags (10,5) and 3 drags (0,5).
        // Handles 4 and 7 move the min corner; 5 and 6 move the max corner.
        case 0: anchorIndex = 0; break;
        case 1: anchorIndex = 0; // same as case 0, but x is swapped
          double temp = boundsPoints[0].x;
          boundsPoints[0].x = boundsPoints[1].x;
          boundsPoints[1].x = temp;
          break;
        case 2: anchorIndex = 1; break;
        case 3: anchorIndex = 1; // same as case 2, but x is swapped
          temp = boundsPoints[0].x;
          boundsPoints[0].x = boundsPoints[1].x;
          boundsPoints[1].x = temp;
          break;
        case 4: 
        case 7:
          anchorIndex = 0; break;
        case 5: 
        case 6:
          anchorIndex = 1; break;
        default: 
          Messages.debugMsg( 20, "bad bounding box cpoint index" );
        anchorIndex = 0;
        }
  }
  
  /**
   * Process mouse drags events. A selected entity is moved, resized or
   * rotated, or its control points are adjusted. When changes occur, repaints
   * and refreshes are made.
   *
   * @param e the event that will be processed.
   */
  @Override
  public void mouseDragged( MouseEvent e )
  {
    if (e.isConsumed())
      return;
    
    lastEvent = e;
    getTooltipController().hideTooltip();
    
    // drag the target entity if its markup is editable
    MarkupEntityImpl decoratedEntity = getTargetEntity();
    if (decoratedEntity != null && decoratedEntity.getMarkup() != null
        && !decoratedEntity.getMarkup().isReadOnly() && hasPolygonSelected())
    {
      decoratedEntity.setDragging( true );

      // get the point in page coordinates that represents where the new mouse
      // down point is.
      Point p = e.getPoint();

      // compute the bounds of the drag operation
      if (!isActive())
      {
        // The first drag event after a press computes the bounds. Later events first repaint the
        // previous drag image.
        updateBoundsPoints();
        setSuppressSelection( e.isShiftDown() && !hasPointSelected() );
      }
      else
      {
        drawChildEntity();
        repaintSelection();
      }

      // nothing to drag without control polygons
      if (controlPolygons == null)
      {
        // Consumed without setting active, so the next drag event again recomputes the bounds.
        e.consume();
        return;
      }

      // compute the offset to be applied to the selected point in zoom coord
      PAN_CtlPoint newDrag = new PAN_CtlPoint( p );
      // The offset is in page units and covers only the movement since the previous event.
      PAN_CtlPoint dragPage = getPageTransform().inverseTransform( newDrag, newDrag );
      PAN_CtlPoint offset = new PAN_CtlPoint( dragPage.x - pressPoint.x,
          dragPage.y - pressPoint.y, dragPage.z - pressPoint.z );

      // set when a rotation handle is dragged
      boolean rotated = false;

      // adjust control points.
      if (hasPointSelected())
      {
        // transform the offset into the relative frame of the entity.
        Transform2D tx = getInverseTransform();
        // Turns the page-space offset into the entity's own frame, so handles follow the cursor on
        // rotated entities.
        if (tx != null)
          offset = tx.transformRelative( offset, offset );
        int index = getPointIndex();

        // translate transformed offset into original object
        Messages.debugMsg("moving CPoint("+index+")");
        // Handles 0-3 rotate instead of resizing when input is enabled. break check skips the
        // resize rules and goes straight to the corner move below, and a rotation is never applied
        // as bounds.
        rotated = isInputEnabled() && index < 4;
        if (isPolygonGenerated())
        {
          // if entity requires regeneration:
          // compute new bounding box, resize the entity.
          check:
          {
            if (rotated)
            {
              rotateEntity( index, dragPage, e.isShiftDown() );
              break check;
            }

            // lock height/width dimension as desired during a drag
            switch (index)
            {
            // Handles 4 and 6 move only vertically; handles 5 and 7 move only horizontally.
            case 4: 
            case 6: offset.x = 0.0; break;
            case 7: 
            case 5: offset.y = 0.0; break;
            }
                                    
            // perform aspect ratio lock
            if (e.isShiftDown() && !dragBounds.isEmpty())
            {
              // The width/height ratio of the current drag range is held while shift is down, and
              // only for a non-empty range.
              double sign = 1.0;
              double ar = dragBounds.getWidth() /
                  dragBounds.getHeight();
              
              switch (getPointIndex()) 
              {
              case 0:
              case 2:
                break;
                  
              case 1:
              case 3:
                sign = -1; break;
                  
              // The width follows the height change, half on each side. With ar = 2 and offset.y =
              // 4, offset.x becomes 4. The dragged corner moves (4,4) and the opposite corner
              // moves (-4,0), so the width grows 8 while the height grows 4.
              case 4: 
              case 6:
                // width and height movement, translate
                offset.x = 0.5 * offset.y * ar;
                boundsPoints[1 - anchorIndex].translate
                  (-offset.x, 0.0);
                break check;
                
              // The height follows the width change, half on each side. With ar = 2 and offset.x =
              // 4, offset.y becomes 1. The dragged corner moves (4,1) and the opposite corner
              // moves (0,-1), so the height grows 2 while the width grows 4.
              case 7:
              case 5:
                // vertical movement, translate   
                offset.y = 0.5 * offset.x / ar;
                boundsPoints[1 - anchorIndex].translate
                  (0.0, -offset.y);
                break check;
                
              default: 
                Messages.debugMsg("bad bounding box cpoint index");
                break check;
              }

              // adjust bounding box to fit aspect ratio + sign
              double dy = sign * offset.y * ar;
              double dx = sign * offset.x / ar;
              // For corners, the larger implied move wins. With ar = 2 and offset (1,3), dy = 6
              // exceeds 1, so the offset becomes (6,3). Handles 1 and 3 negate it, giving (-6,3).
              if ( Math.abs( dy ) > Math.abs( offset.x ) )
                offset.x = dy;
              else
                offset.y = dx;
            }
          }

          // move the dragged corner of the bounding box
          boundsPoints[anchorIndex].translate( offset );
          // Replaces the half offset, which is in the entity frame, with its equivalent under the
          // entity transform.
          if (tx != null)
          {
            // shift the bounds by half the offset in the entity's frame
            PAN_CtlPoint halfOffset = new PAN_CtlPoint( 0.5 * offset.x,
                0.5 * offset.y );
            dragBounds.translate( -halfOffset.x, -halfOffset.y );
            Transform2D entityTransform = getTargetEntity().getEntityTransform();
            if (entityTransform != null)
              halfOffset = entityTransform.transformRelative( halfOffset,
                  halfOffset );
            dragBounds.translate( halfOffset.x, halfOffset.y );
          }
        }
        else if (e.isShiftDown())
        {
          // lock to a horizontal or vertical axis
          dragPage = snapToAxis( dragPage );
          // With shift, a directly edited point is placed at the snapped absolute page point
          // rather than moved by the offset.
          getSelectedPolygon().points[index].setPoint( dragPage );
        }
        else
        {
          // update control point and redraw
          getSelectedPolygon().points[index].translate( offset );
        }
      }
      else if (isPolygonGenerated())
      {
        // no target points in drag area, adjust bounds to be resized.
        dragBounds.translate( offset );
      }
      else
      {
        // entity is not regenerated, move polygon
        getSelectedPolygon().translate( offset );
      }
      
      // implement updates to page based on drag
      if (isPolygonGenerated())
      {
        // if entity requires regeneration and not rotating:
        // compute new bounding box, resize the entity.
        if (!rotated)
          applyBoundingRect( dragBounds );
      }
      else
      {
        // apply the changed polygon to the entity
        commitControlPoints();
      }

      // redraw the drag area
      if (isActive())
      {
        drawChildEntity();
        repaintSelection();
      }
      else
      {
        repaintSelection();
      }

      // save the drag point
      pressPoint = dragPage;
      // pressPoint now holds this drag point. Setting active makes the release commit the change
      // and stops the next drag from recomputing the bounds.
      setActive( true );

      // break the event propagation if we used the event.
      e.consume();
    }
    else if (isDragging())
    {
      // Rectangle drag started by a shift-press on empty space.
      moveDragRect( e.getPoint() );
      e.consume();
    }
  }

  /** 
   * Show the tooltip for the entity under the cursor, and test the cursor
   * against the control points of the target entity.
   *
   * @param e the event that will be processed.
   */
  @Override
  public void mouseMoved( MouseEvent e )
  {
    if (e.isConsumed())
      return;
    
    lastEvent = e;
    Point p = e.getPoint();
    PAN_CtlPoint cp = new PAN_CtlPoint( p.x, p.y );
    cp = getPageTransform().inverseTransform( cp, cp );

    // find the entity under the cursor
    MarkupEntity pick = null;
    // The targeted entity wins over overlapping ones. Pointers get no tooltip, but an existing one
    // is not hidden. The tooltip point is passed in view pixels, not page units.
    if (getTargetEntity() != null && getTargetEntity().isHit( cp ))
      pick = getTargetEntity();
    else
      pick = findEntityAt( cp );

    // show the tooltip
    if (pick == null)
      getTooltipController().hideTooltip();
    else if (!(pick instanceof MarkupPointer))
      getTooltipController().requestTooltip( (MarkupEntityImpl) pick,
          new PAN_CtlPoint( p.x, p.y ), false );
    
    // consume the event when over an entity
    if (pick != null)
      e.consume();

    // test for control point hits
    if (getTargetEntity() != null)
    {
      // Runs only when an entity is targeted, so only its control points are tested.
      if (hitTest( p ))
        e.consume();

      // resets the cursor to selected-entities status
      updateCursor();
    }
  }
  
  /**
   * Resend the last mouse event with the shift modifier set when shift is
   * pressed.
   */
  public void keyPressed( KeyEvent e )
  {  
    if (lastEvent == null)
      return;
    // Replays the last mouse event with shift added, so shift behaviours such as axis snap and
    // aspect lock apply without moving the mouse.
    if (e.isShiftDown() || e.getKeyCode() == KeyEvent.VK_SHIFT)
    { 
      int modifiers = lastEvent.getModifiers() | MouseEvent.SHIFT_MASK;
      resendWithModifiers( modifiers );
    }
  }
  
  /**
   * Resend the last mouse event without the shift modifier if it had one.
   */
  public void keyReleased( KeyEvent e )
  {
    if (lastEvent == null)
      return;
    // Any key release, not only shift, removes shift from the replayed event.
    if (lastEvent.isShiftDown())
    {
      int modifiers = lastEvent.getModifiers() & ~MouseEvent.SHIFT_MASK;
      resendWithModifiers( modifiers );
    }
  }
  
  /**
   * Resend the last mouse event with the changed event modifier state.
   */
  private void resendWithModifiers( int modifiers )
  {
    if (lastEvent == null)
      return;
    // Unchanged modifiers are not replayed, so key auto-repeat does not resend the same event over
    // and over.
    if (lastEvent.getModifiers() == modifiers)
      return;
    
    // The copy keeps the original source, time, position and click count. It is passed straight to
    // the handler below, and the handler then stores it as lastEvent.
    MouseEvent mouseEvent = new MouseEvent( (Component) lastEvent.getSource(),
          lastEvent.getID(), lastEvent.getWhen(), modifiers,
          lastEvent.getX(), lastEvent.getY(), lastEvent.getClickCount(),
          lastEvent.isPopupTrigger() );
    
    // A replayed drag carries a zero offset, because pressPoint already holds its position. Only
    // absolute paths such as axis snapping change the entity.
    switch (lastEvent.getID()) {
    case MouseEvent.MOUSE_CLICKED: mouseClicked(mouseEvent); break;
    case MouseEvent.MOUSE_PRESSED: mousePressed(mouseEvent); break;
    case MouseEvent.MOUSE_RELEASED: mouseReleased(mouseEvent); break;
    case MouseEvent.MOUSE_MOVED: mouseMoved(mouseEvent); break;
    case MouseEvent.MOUSE_DRAGGED: mouseDragged(mouseEvent); break;
    }
  }
  
  /**
   * Find the entity at the given page point.
   *
   * @param cp the page point
   * @return the entity under the point, or null if there is none
   */
  private MarkupEntity findEntityAt( PAN_CtlPoint cp )
  {
    HitInfo hit = getHitTarget( cp );
    if (hit == null)
      return null;
    return hit.entity;
  }
  
  /*
   * Show a tooltip message for the given note.
   * 
   * @param note the markup note to show
   */
  protected void handleNoteSelected( MarkupNote note )
  {
    // A note's tooltip is shown at once at its anchor, converted to device coordinates.
    PAN_CtlPoint cp = note.getInsertionPoint2();
    markupBean.worldToDevice( cp );
    getTooltipController().requestTooltip( note, cp, true );
  }
  
  /*
   * Hide a tooltip message, if showing, for the given note.
   * 
   * @param note the markup note
   */
  protected void handleNoteDeselected( MarkupNote note )
  {
    getTooltipController().hideTooltipFor( note );
  }
  
  // the tooltip controller, created on demand
  private MarkupTooltipController tooltipController = null;
  
  /*
   * Return the tooltip controller, creating it on first use.
   * 
   * @return the tooltip controller
   */
  private MarkupTooltipController getTooltipController()
  {
    // Created on first use and kept for the life of the handler.
    if (tooltipController==null)
      tooltipController =
          new MarkupTooltipController( this, TOOLTIP_SHOW_DELAY, 
              TOOLTIP_HIDE_DELAY );
    return tooltipController;
  }
  
  /**
   * Fire a selection changed event. Also disposes of the tooltip.
   */
  protected void onSelectionChanged()
  {
    // destroy the tooltip
    getTooltipController().dispose();
    // Any tooltip is torn down before the selection change is passed on.
    super.onSelectionChanged(); 
  }
  
  /**
   * Return the date format used to write the tooltip dates.
   * 
   * @return the date format
   */
  static SimpleDateFormat getDateFormat()
  { return DATE_FORMAT; }
}
