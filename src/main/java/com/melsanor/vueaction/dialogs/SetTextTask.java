/*
 * When run, it sets the StatusDialog's text component to the string captured at construction.
 */
package com.melsanor.vueaction.dialogs;

class SetTextTask
implements Runnable{
	
	private final String text;
	private final StatusDialog target;
	
	SetTextTask(StatusDialog t_Owner, String t_Text){
		target = t_Owner;
		this.text = t_Text;
	}

    public void run(){
      StatusDialog.getTextComponent(target).setText(text);
    }
  }
