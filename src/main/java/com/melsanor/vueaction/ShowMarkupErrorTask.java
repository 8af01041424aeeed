/*
 * Runnable that shows one fixed message through the markup action's plain message display.
 */
package com.melsanor.vueaction;

class ShowMarkupErrorTask implements Runnable {
	private final VueActionFileMarkup owner;
	private final String message;
	
	ShowMarkupErrorTask(VueActionFileMarkup owner, String message) {
		this.owner = owner;
		this.message = message;
	}
	
	public void run() {
		owner.showPlainMessage(message);
	}
}
