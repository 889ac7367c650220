/*
 * Pairs one ImageView with two addresses: the address of the image meant for it and the address of
 * the image actually shown, so callers can compare them before assigning a loaded drawable.
 * setFullUrl derives a file name from the address. setImage either hands the drawable to the view
 * as is, or gives the view its own drawable around the same bitmap, depending on the
 * private-drawable flag or argument.
 */
package com.belratix.base.view;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ViewHolder 
{
    protected String fullURL     = "";
    protected String filename    = "";

    protected ImageView view;
    protected View activityIndicatorView = null;

    protected ProgressBar activityIndicator    = null;

    private String loadedImageFullUrl;
    private boolean usePrivateDrawable;

    public ViewHolder(ImageView view)
    {
        super();
        this.view = view;
    }

    public View getView()
    {
        return view;
    }

    /**
     * The file name is the last path segment cut at its first '?', so "/img/pic.png" gives
     * "pic.png"; an address with no path segment is kept whole as the file name.
     */
    public void    setFullUrl(String url) {
	this.fullURL = url;
	Uri u = Uri.parse(this.fullURL);
	String lastSegment = u.getLastPathSegment();
	if (lastSegment !=  null) {
		int i = lastSegment.indexOf('?');
		if (i>=0) {
			this.filename = lastSegment.substring(0, i);
		} else {
			this.filename = lastSegment;
		}
	} else {
		this.filename  = url;
	}
    }
    public String  getFullUrl()      {  return this.fullURL;    }
    public void setLoadedImageFullUrl(String loadedImageFullUrl) {
		this.loadedImageFullUrl = loadedImageFullUrl;
	}
	public String getLoadedImageFullUrl() {
		return loadedImageFullUrl;
	}

	public void    setFileName(String filename) {
        this.filename = filename;
    }
    public String  getFileName()         {   return this.filename; }
	
    public void    setShowActivity(boolean show){}

	/**
	 * Uses the stored flag; a null drawable clears the view, and the given address is recorded as
	 * loaded in both branches.
	 */
	public void setImage(BitmapDrawable drawable, String loadedImageFullUrl) {
		if (usePrivateDrawable && drawable != null) {
			view.setImageDrawable( new BitmapDrawable(view.getContext().getResources(), drawable.getBitmap()) );
			this.loadedImageFullUrl = loadedImageFullUrl;
		} else {
			view.setImageDrawable(drawable);
			this.loadedImageFullUrl = loadedImageFullUrl;
		}
	}
	
	/**
	 * Behaves like the overload above, but the argument replaces the stored flag for this call
	 * only.
	 */
	public void setImage(BitmapDrawable drawable, String loadedImageFullUrl, boolean usePrivateDrawable) {
		if (usePrivateDrawable && drawable != null) {
			view.setImageDrawable( new BitmapDrawable(view.getContext().getResources(), drawable.getBitmap()) );
			this.loadedImageFullUrl = loadedImageFullUrl;
		} else {
			view.setImageDrawable(drawable);
			this.loadedImageFullUrl = loadedImageFullUrl;
		}
	}


	public void clearImageNow() {
		setImage(null,"");
    }


	public final void setUsePrivateDrawable(boolean usePrivateDrawable) {
		this.usePrivateDrawable = usePrivateDrawable;
	}
	public final boolean usePrivateDrawable() {
		return usePrivateDrawable;
	}
}
