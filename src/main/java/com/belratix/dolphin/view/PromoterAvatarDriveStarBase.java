/*
 * An avatar drive star for promoter avatars whose status billboard can show an ad icon in place of
 * the usual status. It hides the status when the promoter asks to be hidden, falls back to the
 * parent's status when there is no ad, and otherwise loads the ad's icon texture. The billboard
 * list adds the visible avatar and status billboards after the parent's entries.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Avatar;
import com.belratix.app.view.AvatarDriveStar;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.PromoterAvatar;

public class PromoterAvatarDriveStarBase extends AvatarDriveStar {

	/**
	 * The icon currently applied, kept so that an unchanged icon is not reloaded on every update.
	 */
	private String currentIconUrl = null;

	public PromoterAvatarDriveStarBase(Avatar avatarArg) {
		super(avatarArg);
	}

    public Vertex statusOffset()
    {   
        return Vertex.make(-0.1f, 2.3f, -0.25f);
    }

    public void updateAvatarStatusBillboard()
    {
        PromoterAvatar promoter = (PromoterAvatar)avatar;

        if (promoter.hide())
        {   
           avatarStatusBillboard().setHidden(true);
        }
        else if (promoter.ad == null)
        {
           super.updateAvatarStatusBillboard();
        }
        else{

        	String iconUrl = promoter.ad.iconImageUrl;
            // A null icon URL never matches, so that case reapplies the texture and settings on
            // each update.
            if (iconUrl==null || !iconUrl.equals(currentIconUrl))
            {
                currentIconUrl = iconUrl;
                avatarStatusBillboard().setTextureFile( iconUrl );                
                 
                avatarStatusBillboard().setOffset( statusOffset() ); 
                avatarStatusBillboard().priority = 1;
                // The status icon takes the avatar billboard's layer, so the two are drawn
                // together.
                avatarStatusBillboard().layer = avatarBillboard().layer;
                
                avatarStatusBillboard().setHidden(false);
            }
        }
    }
    
    // drive star method -- 
    public int billboardList(BillboardPrimitive[] billboards)
    {
        // The array must have room for the parent's entries plus two; the returned count includes
        // every billboard added here.
        int num = super.billboardList(billboards);

        if (avatarBillboard!=null && !avatarBillboard.isHidden())
            billboards[num++] = avatarBillboard;
        if (avatarStatusBillboard!=null && !avatarStatusBillboard.isHidden())
            billboards[num++] = avatarStatusBillboard;

        return num;
    }

	public boolean isPromoter(){
		return true;
	}	
}
