/*
 * Supplies a default avatar tap for selection handlers, which passes the tap to the avatar.
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.dolphin.model.AvatarBase;

public abstract class SelectionHandlerBase implements SelectionHandlerDelegate {
	//SelectionHandlerDelegate methods
	public void tappedAvatar(AvatarBase inAvatar)
	{
		// The avatar must not be null, since the call is made on it directly.
		inAvatar.tapped();
	}
}
