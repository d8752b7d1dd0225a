package com.jalriro.adapter.checklist;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Check list of a home with its rooms as sticky headers and assets as rows.
 *
 */
public class CheckListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private LayoutInflater inflater;
    private View.OnClickListener onclick;
    
	private JSONObject homeData = null;
	
	private List<JSONObject> roomsData = new ArrayList<JSONObject>();   
	
	private List<JSONObject> assetsData = new ArrayList<JSONObject>();
	
	// Mapping from asset index (in assetsData) to room index (in roomsData)
	private List<Integer> roomIdxMapping = new ArrayList<Integer>();
	
	/**
	 * Maps a room's "id" to the list position where that room's first row (asset or placeholder)
	 * appears.
	 */
	private SparseIntArray roomIdPositionMapping = new SparseIntArray();
	
    public CheckListAdapter(LayoutInflater inflater, View.OnClickListener onclick) {
		this.inflater = inflater;
        this.onclick = onclick;
    }
    
	@Override
	public boolean isEnabled(int position) {
		return true; 
	}

	/**
	 * Override base data methods
	 */
	
	@Override
	public int getCount() {
		// 1 for home row
		return assetsData.size() + 1;
	}
	
	@Override
	public Object getItem(int position) {
		// Rows are read through getAssetData instead; callers get nothing from this.
		return null;
	}

	/**
	 * Get raw data for one asset
	 */
	public JSONObject getAssetData(int assetIdx) {
		return assetsData.get(assetIdx);
	}
	
	private int getRoomIndex(int assetIdx) {
		return roomIdxMapping.get(assetIdx);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return CheckListRowType.COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		if(position == 0){
			return CheckListRowType.home.ordinal();
		}
		return CheckListRowType.asset.ordinal();
	}

	/**
	 * Produces rows that vary in the number of attributes they contain.
	 * If convertView is used, we must hide all unused attributes.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == 0){
			if (convertView == null) {
				// The home row type is fixed at position 0, so a recycled view here was created by
				// the home type.
				convertView = CheckListRowType.home.instantiate(inflater, parent);
			}
			CheckListRowType.home.convert(inflater, convertView, homeData, onclick);
		}else{
			JSONObject data = getAssetData(position - 1);
			if (convertView == null) {
				convertView = CheckListRowType.asset.instantiate(inflater, parent);
			}
			CheckListRowType.asset.convert(inflater, convertView, data, onclick);
		}
		return convertView;
	}

    /**
     * Set data for the check list.
     * 
     * @param data array of raw data; the first entry is the HOME, followed by ROOM/ASSET entries.
     */
    public void setData(JSONArray data) {
    	
    	// Entry 0 is treated as the home regardless of its type.
    	homeData = data.optJSONObject(0);
        
        roomsData.clear();
        assetsData.clear();
        
        roomIdxMapping.clear();
        roomIdPositionMapping.clear();

        for(int dataIdx = 1; dataIdx < data.length(); dataIdx++){
        	JSONObject json = data.optJSONObject(dataIdx);
        	
        	if (json.optString("type").equals("asset")) {
        		assetsData.add(json);
        		// The asset belongs to the most recent room; if no room came before it, the index
        		// stored is -1.
        		roomIdxMapping.add(roomsData.size() - 1);
        	} else {
        		// Room
        		roomsData.add(json);
        		// Position is computed before the room's rows are added: e.g. with 3 assets
        		// already added, the room's first row is position 4 (3 + the home row).
        		roomIdPositionMapping.put(json.optInt("id"), assetsData.size() + 1);
        		
        		// A room followed by another room, or at the end, gets a null asset so it still
        		// owns a row and its sticky header shows.
        		if((dataIdx+1 == data.length()) || data.optJSONObject(dataIdx+1).optString("type").equals("room")){
        			// Room without assets gets an empty placeholder row
        			assetsData.add(null);
        			roomIdxMapping.add(roomsData.size() - 1);
        		}
        	}
        }
        
        notifyDataSetChanged();
    }
    
    /**
     * Heading of the list
     */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	convertView = CheckListRowType.room.instantiate(inflater, parent);
        }
        
        // Position 0 reuses the room header layout but hides its first child, so the home row has
        // an empty header.
        View container = ((ViewGroup)convertView).getChildAt(0);
        if(position == 0 || getRoomIndex(position-1) < 0){
        	container.setVisibility(View.GONE);
        	return convertView;
        }
        container.setVisibility(View.VISIBLE);
        
        JSONObject data = roomsData.get(getRoomIndex(position-1));
        CheckListRowType.room.convert(inflater, convertView, data, onclick);
        
        return convertView;
	}

	/**
	 * Separation id for sticky header
	 */
	@Override
	public long getHeaderId(int position) {
		if(position == 0)
			return 0;
		
		// if header id has the same id, the header view will not change.
		return getRoomIndex(position-1)+1;
	}
	
	/*
	 * Get list view position for one room.
	 */
	public int getRoomPosition(JSONObject room) {
    	// SparseIntArray returns 0 for an unknown id, which is the home row position.
    	return roomIdPositionMapping.get(room.optInt("id"));
	}
}
