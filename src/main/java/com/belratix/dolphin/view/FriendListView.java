/*
 * Lists suggested group invites in a three-section table backed by FriendListViewAdapter. refresh
 * uses the invites cached in GameContext, unless the "groupMarker" key is not valid; in that case
 * it requests group data from StormApi and shows a loading row meanwhile. The adapter treats a
 * null list as loading, so suggestedGroupInvites is null while a request is out. When the response
 * arrives, didReceiveGroupInfo replaces it with a non-null list.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;

public class FriendListView extends FrameLayout implements Refreshable {

    ListView friendsListTable;

    boolean editing;
     
    ArrayList<Object> suggestedGroupInvites;
    
    public FriendListView(Context context) {
        super(context);
        init();
    }

    void init() 
    {
    	//free some memoery before loading up this page
    	System.gc();
    	
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
    
        li.inflate(R.layout.neighbor_list_view, this, true);

        friendsListTable = (ListView)findViewById(R.id.neighbors_list_table);  
        friendsListTable.setAdapter(new FriendListViewAdapter(getContext(), this));
        
    }
    
    FriendListViewAdapter getAdapter()
    {
        return (FriendListViewAdapter)friendsListTable.getAdapter();   
    }
    
    /**
     * Copies the invite list from GameContext and substitutes an empty list for null, so the
     * adapter shows zero invites instead of the loading row.
     */
    void fetchGroupData()
    {
        GameContext gameContext = GameContext.instance();
     
        suggestedGroupInvites = gameContext.suggestedGroupInvites;  
        
        if(suggestedGroupInvites == null){
            suggestedGroupInvites = new ArrayList<Object>();
        }      
    }
    /**
     * callResult is not read; the invites are re-read from GameContext through fetchGroupData and
     * then pushed to the adapter.
     */
    void didReceiveGroupInfo(StormHashMap callResult)
    {
        fetchGroupData();   
        
        getAdapter().setData(suggestedGroupInvites);
        getAdapter().notifyDataSetChanged();        
    }
    
    public void refresh() 
    {
        GameContext gameContext = GameContext.instance();
        // isKeyValid is asked about "groupMarker" with 30; when it answers false, fresh data is
        // requested instead of using the cache.
        if(!gameContext.isKeyValid("groupMarker", 30))
        {
            StormApi stormApi = StormApi.instance();
            stormApi.getGroupData(new StormApiRequestDelegate()
            {
                @Override
                public void apiCalledWithResult(StormHashMap callResult)
                {
                    didReceiveGroupInfo(callResult);       
                }  
                
            });
            // Null makes the adapter show its "Loading..." row until didReceiveGroupInfo supplies
            // the list.
            suggestedGroupInvites = null;
        }
        else
            fetchGroupData();
        
        getAdapter().setData(suggestedGroupInvites);
        getAdapter().notifyDataSetChanged(); 
    }

    /**
     * Redraws the rows from the adapter's current list without fetching anything.
     */
    public void reloadData()
    {
        getAdapter().notifyDataSetChanged();         
    }
}
