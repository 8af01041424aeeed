package com.melsanor.markupbean;

/** The entity a point hits (MarkupBean.findHit). */
public class HitInfo {
	public final MarkupEntity entity;

	/**
	 * Package-private, so hits are made only by this package, as findHit does.
	 */
	HitInfo(MarkupEntity entity) {
		this.entity = entity;
	}
}
