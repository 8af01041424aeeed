/*
 * Serves as a base for entities placed with a single point, kept in world coordinates, and created
 * through a dialog rather than by dragging. addPoint takes the first click as the insertion point
 * and calls showDialog. Confirming finishes the entity, while cancelling clears the flag and
 * aborts. defaultFire calls showDialog with the point's rounded device coordinates, and subclasses
 * override showDialog, which returns false here.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.util.Messages;

abstract class MarkupPointObject extends MarkupRectangularShape
    implements AngleMeasureListener
{
    /*----------------------------------------------------
    Attributes
    ---------------------------------------------------*/
    private final PAN_CtlPoint insertionPoint;

    /**
     * Set when the first point is taken, so further addPoint calls are ignored. It is cleared
     * again if the dialog is cancelled.
     */
    private boolean pointAdded;

    protected static final int MODE_NONE = 0;
    protected static final int MODE_FIRST = 1;
    protected static final int MODE_SECOND = 2;




    /*----------------------------------------------------
    Operations
    ---------------------------------------------------*/

     public MarkupPointObject()
     {
          super();
          insertionPoint = new PAN_CtlPoint(0,0);
          pointAdded = false;
     }

     public MarkupPointObject(MarkupEntitySpec spec)
     {
          super();
          insertionPoint = new PAN_CtlPoint(0,0);
          pointAdded = false;
          setEntitySpec(spec);
     }

     public MarkupPointObject(MarkupPointObject other)
     {
         super(other);
         insertionPoint = new PAN_CtlPoint(0,0);
         // Copies the coordinates into a new point, so the copy and the original never share the
         // mutable insertion point.
         insertionPoint.x = other.getInsertionPoint2().x;
         insertionPoint.y = other.getInsertionPoint2().y;
         pointAdded = false;
     }


     /**
         This method is called by EntitySpec to perform any API-specific
         initialization tasks to set attributes to their appropriate values.
         @param entitySpec Attributes to set.
         @see MarkupEntitySpec
      */

         public void setEntitySpec(MarkupEntitySpec entitySpec)
    {
        super.setEntitySpec(entitySpec);
        if(entitySpec instanceof InsertionPointSpec)
        {
            setInsertionPointValue(((InsertionPointSpec)entitySpec).getInsertionPoint());
        }

    }

    protected PAN_CtlPoint getInsertionPoint2()
    {
        // Returns a copy, so callers can convert it in place, for example with worldToDevice,
        // without moving the entity.
        return new PAN_CtlPoint(insertionPoint);
    }

    protected void setInsertionPointValue(PAN_CtlPoint point)
    {
        // Copies the coordinates into the existing final point object instead of replacing it.
        insertionPoint.setPoint(point);
    }

    public void setInsertionPoint(double pointX, double pointY)
    {
        insertionPoint.x = pointX;
        insertionPoint.y = pointY;
    }
    public boolean defaultFire()
    {
        //  assume the 0,0 point...
        int devX = 0;
        int devY = 0;

        // If the transform call throws, device (0,0) is used. Otherwise the coordinates are
        // rounded, so a device point of (12.6, 40.4) gives (13, 40).
        PAN_CtlPoint devPoint = getInsertionPoint2();
        if (devPoint != null)
        {
            try
            {
                getMarkupBean().worldToDevice(devPoint);
                devX = (int)Math.rint(devPoint.x);
                devY = (int)Math.rint(devPoint.y);
            }
            catch(Exception e)
            {
                Messages.error("Unable to access transform");
            }
        }

        return showDialog(devX, devY, 2);
    }


protected boolean showDialog(int deviceX, int deviceY, int type)
{
    return false;
}

    public void initEntity()
    {
    }


    public void addPoint(PAN_CtlPoint place)
    {
        addPoint(place, 0,0);
    }

    public void addPoint(PAN_CtlPoint place, int histIndex,
        int nestIndex)
    {
        //
        //  Process the 1st point here...
        //      the 2nd point occurs as a dialog.
        //      once shown the craft point cycle is broken;
        //      the flag is cleared again if the dialog is cancelled
        if (!pointAdded)
        {
            // The flag is set before showDialog, so clicks arriving while the dialog is open do
            // not start a second placement.
            pointAdded = true;
            setInsertionPointValue(place);

            if (showDialog(0, 0, MODE_NONE))
            {
                finish();
            }
            else
            {
                pointAdded = false;
                abort();
            }
        }
    }

    public void endPoint(PAN_CtlPoint devicePoint)
    {
    }

    public boolean cancelPoint(PAN_CtlPoint devicePoint, int findex)
    {
        // Cancelling any point aborts creation and returns false.
        abort();
        return false;
    }


    public boolean movePoint(PAN_CtlPoint devicePoint, int findex)
    {
        return true;
    }


    public void setDisplayType(int displayType)
    {
    }

    public boolean endMovePoint(PAN_CtlPoint devicePoint, int findex)
    {
        return true;
    }

    public void startMovePoint(PAN_CtlPoint devicePoint, int findex)
    {
    }

}
