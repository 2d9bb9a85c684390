/*
 * Holds the render-state token and the screen point for a display-popup action. Both are set and
 * read through plain accessors with no checks, and both start null.
 */
package it.beltevo.jupiter.modules.basic;

import it.beltevo.jupiter.modules.basic.renderstatearchive.RenderStateDataToken;

import java.awt.Point;

class DisplayPopupData{

	/**
	 * DisplayPopup action button target.
	 */
	private RenderStateDataToken target;

	/**
	 * DisplayPopup action button point.
	 */
	private Point popupPoint;

	public void setPopupPoint(Point p){
		this.popupPoint = p;
	}

	public Point getPopupPoint(){
		return this.popupPoint;
	}

	public RenderStateDataToken getTarget() {
		return target;
	}

	public void setTarget(RenderStateDataToken target) {
		this.target = target;
	}
}
