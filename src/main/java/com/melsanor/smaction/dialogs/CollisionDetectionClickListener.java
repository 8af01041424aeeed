/*
 * Double-clicking with the left button asks the collision detection dialog to show its currently
 * selected collision.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.util.Util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;


class CollisionDetectionClickListener extends MouseAdapter
{
    private final SMVueCollisionDetection collisionDetection;
    
    CollisionDetectionClickListener(final SMVueCollisionDetection cd) {
        this.collisionDetection = cd;
    }
    
    @Override
    public void mouseClicked(final MouseEvent mouseEvent) {
        // Single clicks and other buttons are ignored.
        if (Util.isLeftButtonPressed(mouseEvent) && mouseEvent.getClickCount() == 2) {
            SMVueCollisionDetection.showSelectedCollision(this.collisionDetection);
        }
    }
}
