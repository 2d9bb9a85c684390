/*
 * Carries a BookmarkList in slot 0 for the handler to read with getBookmarkList; call() itself
 * does nothing.
 */
package it.beltevo.jupiter.comm;

import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.script.BookmarkList;

/**
 * Callback event for adding bookmarks to the engine.
 *
 * 
 * 
 */
public class SetBookmarkList extends Callback {

	public SetBookmarkList(Object sender, BookmarkList b) {
		super(sender);
		set(0, b);
	}

	public BookmarkList getBookmarkList() {
		return (BookmarkList) get(0);
	}

	
	@Override
	public void call() {
	}

}
