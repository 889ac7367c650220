package com.belratix.base.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/*
 Adapter class to provide table view functionality via ListView.
 In order to use it you need to implement methods for number of rows and views.
 The base class handles the rest (mapping of rows to positions, reuse).
 */
public abstract class TableViewAdapter extends BaseAdapter {
	protected abstract int getSections();
	protected abstract int getRows(int section);
	protected abstract View getView(int section, int position, View cell, ViewGroup parent);
	protected abstract View getHeader(int section, View cell, ViewGroup parent);
    protected boolean showHeaderForEmptySection(int section) {
        // if you want to always see section headers override this method
        // and return true
        return false;
    }
	
	// Every section has one empty row on top (acting as its header)
	@Override
	public int getCount(){
		int count = 0;
		for (int s = 0; s < getSections(); s++){
			int rows = getRows(s);
            // An empty section adds no positions, or only its header when
            // showHeaderForEmptySection() returns true.
            if (rows>0 || showHeaderForEmptySection(s)) {
                count += rows + 1;
            }
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// SHOULD NOT BE CALLED IF ADAPTER IS USED WITH LISTVIEW, SINCE ITEM IS MANAGED INTERNALLY
		return null;
	}

	@Override
	public long getItemId(int position) {
		// SHOULD NOT BE CALLED IF ADAPTER IS USED WITH LISTVIEW, SINCE ITEM IS MANAGED INTERNALLY
		return position;
	}
	
	@Override
	public int getItemViewType(int position){
		// Since header cells and position specific cells could be different and each section
		// have 1 header cell, such will be the grouping
		int sec = getSectionForPosition(position);
		int pos = getPositionInSection(position);
		// Headers get even types and rows odd ones, so section 2 uses 4 for its header and 5 for
		// its rows. Types stay below getViewTypeCount().
		return pos >= 0 ? sec * 2 + 1 : sec * 2;
	}
	
	protected int getSectionForPosition(int position){
		int section = 0;
		while(section < getSections()){
			int rows = getRows(section);
            // This skip rule must match the one in getCount(), or positions shift between
            // sections.
            if (rows == 0 && !showHeaderForEmptySection(section)) {
                // skip empty sections
                section++;
                continue;
            }
			// A shown section takes rows + 1 positions, with its header first. With sections of 3
			// and 2 rows, positions 0-3 belong to section 0 and 4-6 to section 1, so position 5 is
			// row 0 of section 1.
			if(position < rows + 1){
				// header cell is at first position
				return section;
			}else{
				position -= (rows + 1);
			}
			section++;
		}
		// A position past the last section falls back to section 0.
		return 0;
	}
	
	protected int getPositionInSection(int position){
		int section = 0;
		while(section < getSections()){
			int rows = getRows(section);
            if (rows == 0 && !showHeaderForEmptySection(section)) {
                // skip empty sections
                section++;
                continue;
            }
			if(position < rows + 1){
				// header cell is at first position
				return position - 1;
			}else{
				position -= (rows + 1);
			}
			section++;
		}
		// A position past the last section falls back to 0, which is read as a row rather than a
		// header.
		return 0;
	}
		
	@Override
	public View getView(int position, View cell, ViewGroup parent) {
		int sec = getSectionForPosition(position);
		int pos = getPositionInSection(position);
		if(pos >=0){
			// position cell
			cell = getView(sec, pos, cell, parent);
		}
		else{
			// header cell
			cell = getHeader(sec, cell, parent);
		}
		return cell;
	}
	
	@Override
	public int getViewTypeCount(){
		// see getItemViewType
		return Math.max(1, getSections() * 2);
	}

	public void reloadData(){
		notifyDataSetChanged();
	}
}
