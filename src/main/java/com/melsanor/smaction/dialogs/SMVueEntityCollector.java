/*
 * Walks an entity tree below a given root and gathers visible entities of types 3 and 4. Entities
 * in the exclusion array are skipped along with their whole subtrees. The result is returned as an
 * array, or as null when nothing is found.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;

import java.util.Vector;

class SMVueEntityCollector {
    private VueEntity excludedEntities[];
    private final SMVueCollisionDetection collisionDetection;
    
    public SMVueEntityCollector(SMVueCollisionDetection vuecollisiondetection, VueEntity avueentity[]){
        collisionDetection = vuecollisiondetection;
        excludedEntities = avueentity;
    }
    
    public VueEntity[] collectVisibleEntities(VueEntity vueentity)
    {
        Vector vector = new Vector();
        collectEntities(vueentity, vector);
        // Returns null rather than an empty array when nothing was collected.
        VueEntity avueentity[] = null;
        if(vector.size() > 0){
            avueentity = new VueEntity[vector.size()];
            vector.copyInto(avueentity);
        }
        return avueentity;
    }
    
    // Collects visible entities of type 3 or 4, descending into the rest and into
    // type 3 entities that contain an excluded child
    private void collectEntities(VueEntity vueentity, Vector vector){
        VueEntity avueentity[] = vueentity.getChildren();
        for(int i = 0; avueentity != null && i < avueentity.length; i++){
            VueEntity vueentity1 = avueentity[i];
            // Skipping here also skips every descendant of the excluded entity.
            if(isExcluded(vueentity1))
                continue;
            int j = vueentity1.getType();
            // A type 3 entity with an excluded direct child is not added whole. The walk descends
            // into it instead, so its remaining children can be collected one by one.
            if(j == 3 && hasExcludedChild(vueentity1))
                collectEntities(vueentity1, vector);
            else
            if((j == 3 || j == 4) && Vue3DUtil.isVisible(vueentity1)){
                // A visible type 4 entity is always added. A visible type 3 entity is added only
                // if one of its direct children is type 4; otherwise neither it nor its subtree is
                // collected. For example, a type 3 entity with children of types 4 and 5 is added
                // as one entry.
                if(j != 3 || hasTypeFourChild(vueentity1))
                    vector.addElement(vueentity1);
            } else{
                
                // Invisible type 3 or 4 entities and all other types are not added themselves, but
                // their children are searched.
                collectEntities(vueentity1, vector);
            }
        }
        
    }
    
    /**
     * Checks direct children only, not deeper descendants.
     */
    private boolean hasTypeFourChild(VueEntity vueentity){
        VueEntity avueentity[] = vueentity.getChildren();
        for(int i = 0; avueentity != null && i < avueentity.length; i++){
            VueEntity vueentity1 = avueentity[i];
            if(vueentity1.getType() == 4)
                return true;
        }
        
        return false;
    }
    
    private boolean isExcluded(VueEntity vueentity){
        for(int i = 0; excludedEntities != null && i < excludedEntities.length; i++)
            if(vueentity == excludedEntities[i])
                return true;
        return false;
    }
    
    private boolean hasExcludedChild(VueEntity vueentity){
        VueEntity avueentity[] = vueentity.getChildren();
        for(int i = 0; avueentity != null && i < avueentity.length; i++)
            if(isExcluded(avueentity[i]))
                return true;
        
        return false;
    }
}
