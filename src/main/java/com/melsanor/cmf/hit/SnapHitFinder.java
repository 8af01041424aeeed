package com.melsanor.cmf.hit;

import com.melsanor.cmf.RenderContext;
import com.melsanor.cmf.model.FlagRecord;
import com.melsanor.cmf.model.StyleRecord2;
import com.melsanor.cmf.records.BandRecord;
import com.melsanor.cmf.records.DrawingRecord;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_LINK;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.core.PAN_Shape;
import com.melsanor.core.PAN_Snap;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.util.EntityHandle;

import java.io.IOException;
import java.util.ArrayList;

class SnapHitFinder
{
    SnapHitFinder(DisplayList model) {
        m_context = new HitContext(model);
    }

    private HitContext getContext() {
        return m_context;
    }
    
    private HitContext m_context;
    
    /**
     * Processes a hit test operation for the links on the current page.
     * This does not check handle filters nor detailing.
     * 
     * @param snap The snap geometry to replace the "hit-point" of the hit test.
     * @param context The render context containing view states.
     * @param processAll Indicates to keep searching for links after a link with a hit is found.
     * @return The hit test results.
     */
    Pan2DHitInfo[] hitTestLinks(PAN_Snap  snap,
                                RenderContext context,
                                boolean    processAll)
        throws IOException, InterruptedException
    {
        PAN_LINK[] links = context.getLinks();
        ArrayList hits = null;
        
        for (int iLink = 0; links != null && iLink < links.length; iLink++)
        {
            // Only hit test on the current page.
            
            if (links[iLink].getPage() == context.getPage())
            {
                HitIterator iter = getContext().getLinkIterator(iLink);
                
                if (iter == null)
                {
                    // The link does not have any geometry.
                    
                    continue;
                }
                
                Pan2DHitInfo[] hit = hitTestBand(snap, context, iter, 0, false, true);
                
                if (hit != null && hit.length > 0)
                {
                    if (hits == null)
                    {
                        hits = new ArrayList();
                    }
                    
                    Pan2DHitInfo hi = hit[0];
                    hi.setHandle(iLink);
                    hits.add(hi);
                    
                    if (!processAll)
                    {
                        // Exit on first hit link.
                        
                        break;
                    }
                }
            }
        }
        
        if (hits != null)
        {
            return (Pan2DHitInfo[] )hits.toArray(NO_HITS);
        }
        
        // No hit results.
        
        return null;
    }
        
    /**
     * Processes a hit test operation for the whole model.
     * Handle filters are applied as well. 
     * @param snap The snap geometry to replace the "hit-point" of the hit test.
     * @param context The render context containing view states.
     * @return The hit test results.
     */
    Pan2DHitInfo[] hitTest(PAN_Snap  snap,
                           RenderContext context)
        throws IOException, InterruptedException
    {
        HitIterator surface = getContext().getModelIterator();
        
        int detail = 2;

        if (snap.isSnapToEntity())
        {
            // More detail bits exclude styles when snapping to entities.

            detail = detail | 0x30;
        }

        return hitTestBand(snap, context, surface, detail, true, !snap.isSnapToEntity());
    }

    /**
     * Processes a hit test operation for the records of the given iterator.
     * @param snap The snap geometry to replace the "hit-point" of the hit test.
     * @param context The render context containing view states.
     * @param bandIter The records making up the hit test search scope.
     * @param detailFlag The style detail bits that exclude a record from the test.
     * @param checkHandleFilters Filter hits without a hit point based on view filtering of entity types.
     * @param stopOnHit Return when the first hit is found or keep searching for more.
     */
    private Pan2DHitInfo[] hitTestBand(PAN_Snap   snap,
                                       RenderContext  context,
                                       HitIterator bandIter,
                                       int        detailFlag,
                                       boolean    checkHandleFilters,
                                       boolean    stopOnHit)
        throws IOException, InterruptedException
    {
        HitCollector collector = new HitCollector(getContext(), context);
        PAN_CtlPoint p = new PAN_CtlPoint(snap.getOrigin());
        PAN_Rectangle snapRange = new PAN_Rectangle();
        PAN_Rectangle shapeRange = new PAN_Rectangle();
        
        ArrayList hits = null;
        
        int currentRecordId       = -1;
        
        int currentGroupIndex     = -1;
        int currentIGeoIndex      = -1;
        int currentPlacementIndex = -1;

        int currentStyleIndex     = -1;
        
        StyleRecord2 style   = null;
        PAN_Shape    shape   = null;
        Placement    place   = null;
        FlagRecord   flags   = null;
        PlacementPositions positions = null;
        
        Transform2D cplace = new Transform2D();
        Transform2D inversePlace = new Transform2D();
        
        int geomMask = snap.getGeometryFilter();
        
        boolean[] visTypes = context.getVisibleTypes();
         
        boolean alreadyHit = false;
        
        int currentBandIndex = -1;
        
        // Iterate through the range looking for record hits.
        
        for ( ; bandIter.hasNext() && (!stopOnHit || !alreadyHit); )
        {
            alreadyHit = false;
            
            boolean transformedHit = false;
            
            getContext().checkInterrupted();
            
            double hitTol = snap.getSnapRadius();
            
            HitItem item = bandIter.getItem();
            
            int hitItemRecordIndex = bandIter.getRecordIndex();
            
            if (currentBandIndex < 0 || hitItemRecordIndex < currentBandIndex)
            {
                // Store the current bottom most range location.
                
                p.setPoint(snap.getOrigin());
                snapRange.setRect(p.x - hitTol, p.y - hitTol, hitTol * 2.0, hitTol * 2.0);
            
                currentBandIndex = hitItemRecordIndex;
                
                PAN_Rectangle arange = getContext().getRange(hitItemRecordIndex);
                
                if (arange != null)
                {
                    if (!arange.contains(snapRange) && !snapRange.intersects(arange))
                    {
                        // Skip this HitItem record.
                        
                        bandIter.skip();
                        
                        continue;
                    }
                }
            }
                
            int handle = item.getHandle();
             
            // Skip hit test on filtered and invalid handles.
             
            if (!snap.isSnapToEntity() && isFilteredByHandle(handle, visTypes))
            { 
                continue;
            }

            // Get the hit record accessor.
            
            BandRecord hitRecord = getContext().getRecordEntry(item);
            
            if (isFilteredByGeometry(hitRecord.getType(), geomMask))
            {
                continue;
            }
           
            if (currentRecordId != hitRecord.getId())
            {
                // Cache style data for every record id.

                style = getContext().getStyle(hitRecord);
                
                currentRecordId = hitRecord.getId();
            }
            
            // Ignore geometry based on the detail setting.
            
            if ((style.getDetail() & detailFlag) != 0)
            {
                continue;
            }
            
            if (currentGroupIndex != style.getGroupIndex())
            {
                shape = getContext().getShape(style, null);
                currentGroupIndex = style.getGroupIndex();
            }

            if (shape != null && !shape.contains(snap.getOrigin()))
            {
                // The snap origin lies outside the shape.
                
                continue;
            }
            
            if (currentIGeoIndex != item.getGeometryIndex())
            {
                // Each time the geometry changes, recover the placement.
                
                currentIGeoIndex = item.getGeometryIndex();
                
                place = getContext().getPlacement(currentIGeoIndex);
                
                transformedHit = true;
            }
                
            // Apply styles.
            
            collector.setStyle(style);
            
            Transform2D iplace = null;
            
            if (place != null)
            {
                if (place.getPositionsIndex() != currentPlacementIndex)
                {
                    // Collect array of geometric placements for this geometry item.
                    
                    positions = getContext().getPositions(place.getPositionsIndex());
                    
                    currentPlacementIndex = place.getPositionsIndex();
                }
                
                iplace = place.getTransform();
                
                // The tolerance is scaled into the placed geometry space.
                
                hitTol /= iplace.getScaleDouble();
            }
            else
            {
                positions = null;
            }
            
            collector.setTransform(iplace);
            
            DrawingRecord hitGeomRecord = getContext().getRecord(item, hitRecord);

            boolean localHit = false;

            for (int iGP = 0, nGP = (positions == null ? 1 : positions.getCount()); iGP < nGP; iGP++)
            {
                // Each geometry position collects a separate hit.
                
                p.setPoint(snap.getOrigin());
                
                if (positions != null)
                {
                    // Adjust for geometric primitive type position.
                    
                    PAN_CtlPoint gp = positions.getPosition(iGP);
                    p.subtract(gp);
                    
                    cplace.setTransform(iplace);
                    cplace.translate(gp);

                    collector.setTransform(cplace);
                }
                
                if (iplace != null)
                {
                    if (transformedHit)
                    {
                        // The hit test is performed against the inverse transformed placement.

                        iplace.inverse(inversePlace);
                    }
                    
                    // Starting snap point is converted to the local geometry space.
                    
                    p = inversePlace.transform(p, p);
                }
               
                snapRange.setRect(p.x - hitTol, p.y - hitTol, hitTol * 2.0, hitTol * 2.0);
                        
                if (currentStyleIndex != style.getTopIndex())
                {
                    flags = getContext().getFlags(style);
                    currentStyleIndex = style.getTopIndex();
                }
        
                if (flags != null && !flags.isActive())
                {
                    // Expand the snap range by half of the flag value.
                
                    snapRange.expand(flags.getValue() * 0.5);
                }
                
                PAN_Rectangle extent = hitGeomRecord.getExtent(shapeRange);
                
                if (extent != null)
                {
                    if (!extent.contains(snapRange) && !snapRange.intersects(extent))
                    {
                        // Skip this record, outside the extent.
                        
                        continue;
                    }
                }

                collector.setFlags(flags);
                
                collector.setTarget(p, 
                                    hitTol, 
                                    snap.getHitMode(), 
                                    geomMask, 
                                    !snap.isSnapToEntity());
                
                hitGeomRecord.hitTest(collector);
            
                Pan2DHitInfo hitInfo = collector.getHitInfo();

                if (hitInfo != null)
                {
                    if (hitInfo.getHitPoint() == null && checkHandleFilters)
                    {
                        int typeOfHit = EntityHandle.getType(handle);

                        if (!EntityHandle.isValid(handle) || (visTypes != null && visTypes.length > 0 && !visTypes[typeOfHit]))
                        {
                            continue;
                        }
                    }
                    
                    // Record hit entity handle.
                    
                    hitInfo.setHandle(handle);
                    
                    if (hits == null)
                    {
                        hits = new ArrayList();
                    }
                    
                    hits.add(hitInfo);
                    
                    alreadyHit = true;
                    
                    localHit = true;
                }
            }
            
            if (localHit)
            {
                if (collector.isNearestOnly() && hitRecord.getType() != 256)
                {
                    // Quit processing if nearest item only.
                    
                    break;
                }
            }
        }
        
        if (hits != null)
        {
            return (Pan2DHitInfo[] )hits.toArray(NO_HITS);
        }
        
        return null;
    }
    
    private static final Pan2DHitInfo[] NO_HITS = new Pan2DHitInfo[0];
    
    private boolean isFilteredByHandle(int handle, boolean[] visTypes)
    {
        boolean skip = false;
        
        boolean valid = EntityHandle.isValid(handle);
        
        // Never show invalid handles.
        
        if (!valid)
        {
            skip = true;
        }
        else if (valid && visTypes != null && visTypes.length > 0)
        {
            int typeOfHit = EntityHandle.getType(handle);
        
            if (!visTypes[typeOfHit])
            {
                skip = true;
            }
        }
        
        return skip;
    }

    private boolean isFilteredByGeometry(int hitType, int geomMask)
    {
        boolean skip = false;
        
        switch (hitType)
        {
        case 1:
        case 128:
            if ((geomMask & 2) == 0)
            {
                skip = true;
            }
            break;
        case 2:
        case 256:
            if ((geomMask & 8) == 0)
            {
                skip = true;
            }
            break;
        case 4:
            if ((geomMask & 0x20) == 0)
            {
                skip = true;
            }
            break;
        case 8:
        case 16:
            if ((geomMask & 4) == 0)
            {
                skip = true;
            }
            break;
        case 32:
            break;
        case 524288:
            if ((geomMask & 0x10) == 0)
            {
                skip = true;
            }
            break;
        case 16777216:
            if ((geomMask & 1) == 0)
            {
                skip = true;
            }
            break;
        default:
            // Unknown record types are always skipped.
            skip = true;
            break;
        }
        return skip;
    }
}
