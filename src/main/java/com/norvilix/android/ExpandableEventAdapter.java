/*
 * Backs an expandable list in which each group is one athletic event and its single child is a row
 * of pick checkboxes: away, home, over, under, draw, in-game side and in-game total. Checked state
 * lives in a private SharedPreferences file as keys of the form "sport:dbEventId:label", and a key
 * being present is what counts as checked. getChildView restores each checkbox from those keys and
 * then attaches a SideSelectedListener to each one. That listener writes or removes the key named
 * by the checkbox text, then forwards the change to an optional client callback. getGroupView
 * reads the same keys to colour the event title while its group is collapsed.
 */
package com.norvilix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvilix.android.athletics.AthleticEvent;
import com.norvilix.android.athletics.Sport;

import java.util.ArrayList;

public class ExpandableEventAdapter extends BaseExpandableListAdapter
{
	/**
	 * Name of the preferences file holding pick state; it is public so other code can open the
	 * same store.
	 */
	public static final String CHECK_PERSIST_NAME = "ParlayChecks";
	private Context context;
	private ArrayList<AthleticEvent> events = new ArrayList<AthleticEvent>();
	private SharedPreferences checkPersist;
	
	public ExpandableEventAdapter(Context context, ArrayList<AthleticEvent> events)
	{
		// The caller's list is kept as given rather than copied, so the groups track whatever that
		// list holds.
		this.context = context;
		this.events = events;
		this.checkPersist =  context.getSharedPreferences(CHECK_PERSIST_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) 
	{
		// The child position is ignored because every group has exactly one child, and that child
		// stands for the group's event.
		return events.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) 
	{
		AthleticEvent event = (AthleticEvent)this.getGroup(groupPosition);
		LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A fresh row is inflated on every call and convertView is not reused, so no listener from
		// an earlier row is attached while the setChecked calls below run.
		View v = infalInflater.inflate(R.layout.athleticevent_child_list, null);
		
		CheckBox away = (CheckBox)v.findViewById(R.id.away_side_parlay);
		away.setText(event.getAwayTeam().getName());
		CheckBox home = (CheckBox)v.findViewById(R.id.home_side_parlay);
		home.setText(event.getHomeTeam().getName());
		CheckBox over = (CheckBox)v.findViewById(R.id.over_parlay);
		CheckBox under = (CheckBox)v.findViewById(R.id.under_parlay);
		CheckBox draw = (CheckBox)v.findViewById(R.id.draw_parlay);
		CheckBox inGameSide = (CheckBox)v.findViewById(R.id.in_game_side_parlay);
		CheckBox inGameTotal = (CheckBox)v.findViewById(R.id.in_game_total_parlay);
		
		// The draw pick only applies to soccer, so the checkbox is hidden for every other sport.
		if( event.getSport() == Sport.SOCCER )
		{
			draw.setVisibility(View.VISIBLE);
		}
		else
		{
			draw.setVisibility(View.GONE);
		}
		
		// The key is built the same way SideSelectedListener builds it, for example
		// "<sport>:42:Lions" for event id 42 with away team Lions. A box is only restored when the
		// string looked up here equals that checkbox's label text.
		if( checkPersist.contains(event.getSport().toString() + ":" + event.getDbEventId() + ":" + event.getAwayTeam().getName()) )
		{
			away.setChecked(true);
		}
		else
		{
			away.setChecked(false);
		}
		if( checkPersist.contains(event.getSport().toString() + ":" + event.getDbEventId() + ":" + event.getHomeTeam().getName()) )
		{
			home.setChecked(true);
		}
		else
		{
			home.setChecked(false);
		}
		if( checkPersist.contains(event.getSport().toString() + ":" + event.getDbEventId() + ":" + "Under") )
		{
			under.setChecked(true);
		}
		else
		{
			under.setChecked(false);
		}
		if( checkPersist.contains(event.getSport().toString() + ":" + event.getDbEventId() + ":" + "Over") )
		{
			over.setChecked(true);
		}
		else
		{
			over.setChecked(false);
		}
		if( checkPersist.contains(event.getSport().toString() + ":" + event.getDbEventId() + ":" + "Draw") )
		{
			draw.setChecked(true);
		}
		else
		{
			draw.setChecked(false);
		}
		if( checkPersist.contains(event.getSport().toString() + ":" + event.getDbEventId() + ":" + "In-game side") )
		{
			inGameSide.setChecked(true);
		}
		else
		{
			inGameSide.setChecked(false);
		}
		if( checkPersist.contains(event.getSport().toString() + ":" + event.getDbEventId() + ":" + "In-game total") )
		{
			inGameTotal.setChecked(true);
		}
		else
		{
			inGameTotal.setChecked(false);
		}
		
	
		// Listeners are attached only after the checked states are restored, so restoring does not
		// write keys or fire client callbacks. Each checkbox gets its own listener instance
		// sharing this event and the preferences.
		home.setOnCheckedChangeListener(new SideSelectedListener(event, checkPersist));
		away.setOnCheckedChangeListener(new SideSelectedListener(event, checkPersist));
		over.setOnCheckedChangeListener(new SideSelectedListener(event, checkPersist));
		under.setOnCheckedChangeListener(new SideSelectedListener(event, checkPersist));
		draw.setOnCheckedChangeListener(new SideSelectedListener(event, checkPersist));
		inGameSide.setOnCheckedChangeListener(new SideSelectedListener(event, checkPersist));
		inGameTotal.setOnCheckedChangeListener(new SideSelectedListener(event, checkPersist));
		
		
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		// Every event has exactly one child row, which holds all of its pick checkboxes.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		return events.get(groupPosition);
	}

	@Override
	public int getGroupCount() 
	{
		return events.size();
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) 
	{
		AthleticEvent event = (AthleticEvent)this.getGroup(groupPosition);
		
		View v = convertView;
		// Group rows, unlike child rows, reuse convertView when one is given.
		if (v == null)
		{
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = infalInflater.inflate(R.layout.team_in_list_parlay, null);
	    }
		TextView tv = (TextView) v.findViewById(R.id.TextViewParlay01);
		TextView tv1 = (TextView) v.findViewById(R.id.TextViewParlay02);

		tv.setText(event.toString());
		String time = event.getStartTime();
		// A points value above -1 means the game has a score. For example, clock "Q3" shows "*game
		// in progress*", while clock "FINAL" with points 21 and 17 shows "21 - 17 FINAL".
		if( event.getAwayTeam().getPoints() > -1 )
		{
			if( !event.getClock().equals("FINAL") )
			{
				time = "*game in progress*";
			}
			else
			{
				time = event.getAwayTeam().getPoints() + " - " + event.getHomeTeam().getPoints() + " FINAL";
			}
		}

		tv1.setText(time);
		// While collapsed, the title turns green if any of the seven pick keys exists for this
		// event, so the selection stays visible. An expanded group is always light gray, since its
		// checkboxes are on screen.
		if( !isExpanded )
		{
			if( checkPersist.contains(event.getSport().toString() + ":" + event.getDbEventId() + ":" + event.getAwayTeam().getName()) )
			{
				tv.setTextColor(Color.GREEN);
			}
			else if( checkPersist.contains(event.getSport().toString() + ":" + event.getDbEventId() + ":" + event.getHomeTeam().getName()) )
			{
				tv.setTextColor(Color.GREEN);
			}
			else if( checkPersist.contains(event.getSport().toString() + ":" + event.getDbEventId() + ":" + "Over") )
			{
				tv.setTextColor(Color.GREEN);
			}
			else if( checkPersist.contains(event.getSport().toString() + ":" + event.getDbEventId() + ":" + "Under") )
			{
				tv.setTextColor(Color.GREEN);
			}
			else if( checkPersist.contains(event.getSport().toString() + ":" + event.getDbEventId() + ":" + "Draw") )
			{
				tv.setTextColor(Color.GREEN);
			}
			else if( checkPersist.contains(event.getSport().toString() + ":" + event.getDbEventId() + ":" + "In-game side") )
			{
				tv.setTextColor(Color.GREEN);
			}
			else if( checkPersist.contains(event.getSport().toString() + ":" + event.getDbEventId() + ":" + "In-game total") )
			{
				tv.setTextColor(Color.GREEN);
			}
			else
			{
				tv.setTextColor(Color.LTGRAY);
			}
		}
		else
		{
			tv.setTextColor(Color.LTGRAY);
		}
		return v;
	}

	@Override
	public boolean hasStableIds() 
	{
		// Group and child ids are plain positions, and the adapter reports them as stable.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	//lets the clients attach an onlistener for our custom checkbox click event.
	OnChildCheckBoxClickedListener childCheckBoxClickedListener = null;
	/**
	 * Only one client listener is held; a later call replaces it and null turns notifications off.
	 */
	public void setOnChildCheckBoxClickedListener(OnChildCheckBoxClickedListener listener) {        
		childCheckBoxClickedListener = listener;
	}
	public interface OnChildCheckBoxClickedListener {
		/**
		 * side is the text of the checkbox that changed, such as a team name.
		 */
		public void onCheckBoxChecked(AthleticEvent event, String side, boolean checked);
	}
    private void OnChildCheckBoxChecked(AthleticEvent event, String side, boolean checked) {
        // Without a registered client the change is still persisted, only the notification is
        // skipped.
        if (childCheckBoxClickedListener != null) {
        	childCheckBoxClickedListener.onCheckBoxChecked(event, side, checked);
        }
    }
    
    /**
     * The class is non-static so it can reach the adapter's client callback; it holds the event
     * and preference store for one checkbox.
     */
    public class SideSelectedListener implements CompoundButton.OnCheckedChangeListener
    {
    	SharedPreferences checkPersist;
    	AthleticEvent event;
    	
    	public SideSelectedListener(AthleticEvent event, SharedPreferences checkPersist)
    	{
    		this.checkPersist = checkPersist;
    		this.event = event;
    	}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			SharedPreferences.Editor editor = checkPersist.edit();
			if( isChecked == true )
			{
				// Only the key's presence is read anywhere, so the stored true value is never
				// examined; unchecking deletes the key rather than storing false.
				editor.putBoolean(event.getSport().toString() + ":" + event.getDbEventId() + ":" + buttonView.getText(), true);
			}
			else
			{
				editor.remove(event.getSport().toString() + ":" + event.getDbEventId() + ":" + buttonView.getText());
			}
			// commit writes synchronously, so the preferences already reflect the change when the
			// client callback below runs.
			editor.commit();
			OnChildCheckBoxChecked(event, buttonView.getText().toString(), isChecked);
		}
    }
}
