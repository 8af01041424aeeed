package com.melsanor.vueaction.dialogs;

import java.awt.event.MouseEvent;

/** Told of the left clicks on items an ItemClickListener sees. */
interface ItemClickOwner {

    void onItemClicked(MouseEvent e);
}
