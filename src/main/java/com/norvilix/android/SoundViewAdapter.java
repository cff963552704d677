/*
 * Lists the five alert-sound settings (win, loss, push, trending positive, trending negative) as
 * rows. Each row shows a change prompt, the title of the sound currently chosen and an icon. The
 * constructor resolves every stored sound once through populateLookup, reading preference values
 * from BetBudPrefsDBAdapter and titles from RingtoneManager. It caches the results in a table
 * keyed by preference name, and getView only reads that table. Because the cache is filled at
 * construction, a sound changed afterwards shows only in a newly built adapter.
 */
package com.norvilix.android;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilix.android.database.BetBudPrefsDBAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

public class SoundViewAdapter extends ArrayAdapter<Integer> {

    /**
     * Pairs a sound URI with its display title. toString returns the title, so string
     * concatenation in getView prints it directly: an entry titled Chime gives "Current: Chime".
     */
    protected class MyRingtone{
        public Uri uri;
        public String name;
        public MyRingtone(Uri uri_in, String name_in){
            this.uri = uri_in;
            this.name = name_in;
        }
        @Override
        public String toString(){
            return name;
        }
    }
    
    /**
     * Row codes 0 to 4, one per row. getView maps each code to a preference key, so the order of
     * this list decides the order of the rows.
     */
    private ArrayList<Integer> items;
    /**
     * Keyed by WIN_SOUND, LOSS_SOUND, PUSH_SOUND, POSITIVE_SOUND and NEGATIVE_SOUND.
     * populateLookup puts an entry under each of the five in both branches of every block, so
     * getView never reads null for them.
     */
    private Hashtable<String, MyRingtone> existingSoundSettings;
    
    public SoundViewAdapter(Context context, int textViewResourceId, ArrayList<Integer> items) {
        super(context, textViewResourceId, items);
        existingSoundSettings = new Hashtable<String, MyRingtone>();
                
        this.items = items; 
        
        // Set the existing sound file names.
        populateLookup(context);
    }

    /**
     * Do the lookups once and only once per instance of this object.
     * 
     * @param context
     */
    private void populateLookup(Context context){
        // Builds the fallback shared by every setting that has no usable stored value. It is the
        // system's default notification sound when RingtoneManager returns one, and otherwise an
        // entry titled "None".
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context,soundUri);
        
        MyRingtone defaultRT = new MyRingtone(Uri.parse(""),"None");
        
        if (ringtone != null)
        {
            String name = ringtone.getTitle(context);
            defaultRT = new MyRingtone(soundUri,name);
        }
            
        
        // win
        BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(context);
        // The preference store is opened before the first getGeneric and stays open across all
        // five lookups until the close at the end.
        prefs.open();
        
        String val = prefs.getGeneric("WIN_SOUND");
    	Ringtone customRingtone = null;
    	// A stored value counts only if it is present and RingtoneManager can resolve it. A
    	// missing key and an unresolvable URI both fall through to the shared default, so the same
    	// MyRingtone object may sit under several keys.
    	if (val!=null){
    		customRingtone = RingtoneManager.getRingtone(context, Uri.parse(val));
    	}
        
        if (val!=null && customRingtone != null){
            String name = customRingtone.getTitle(context);
            existingSoundSettings.put("WIN_SOUND", new MyRingtone(Uri.parse(val),name));
        }
        else{
            existingSoundSettings.put("WIN_SOUND", defaultRT);
        }

        
        // loss
        val = prefs.getGeneric("LOSS_SOUND");
        // Reset so that a ringtone resolved for the previous key cannot satisfy this key's check
        // when no value is stored for it.
        customRingtone = null;
        if (val!=null){
        	customRingtone = RingtoneManager.getRingtone(context, Uri.parse(val));
        }
            
        // Same rule as the win block, applied to this key; the remaining sounds repeat it with
        // their own keys.
        if (val!=null && customRingtone != null){
            Uri uri = Uri.parse(val);
            Ringtone ringtone2 = RingtoneManager.getRingtone(context,uri);            
            String name = ringtone2.getTitle(context);
            existingSoundSettings.put("LOSS_SOUND", new MyRingtone(Uri.parse(val),name));
        }
        else{
            existingSoundSettings.put("LOSS_SOUND", defaultRT);
        }
        
        // push
        val = prefs.getGeneric("PUSH_SOUND");
        customRingtone = null;
        if (val!=null){
        	customRingtone = RingtoneManager.getRingtone(context, Uri.parse(val));
        }
            
        if (val!=null && customRingtone != null){
            Uri uri = Uri.parse(val);
            Ringtone ringtone2 = RingtoneManager.getRingtone(context,uri);            
            String name = ringtone2.getTitle(context);
            existingSoundSettings.put("PUSH_SOUND", new MyRingtone(Uri.parse(val),name));
        }
        else{
            existingSoundSettings.put("PUSH_SOUND", defaultRT);
        }
        
        // positive
        val = prefs.getGeneric("POSITIVE_SOUND");
        customRingtone = null;
        if (val!=null){
        	customRingtone = RingtoneManager.getRingtone(context, Uri.parse(val));
        }
            
        if (val!=null && customRingtone != null){
            Uri uri = Uri.parse(val);
            Ringtone ringtone2 = RingtoneManager.getRingtone(context,uri);            
            String name = ringtone2.getTitle(context);
            existingSoundSettings.put("POSITIVE_SOUND", new MyRingtone(Uri.parse(val),name));
        }
        else{
            existingSoundSettings.put("POSITIVE_SOUND", defaultRT);
        }
        
        // negative
        val = prefs.getGeneric("NEGATIVE_SOUND");
        customRingtone = null;
        if (val!=null){
        	customRingtone = RingtoneManager.getRingtone(context, Uri.parse(val));
        }
            
        if (val!=null && customRingtone != null){
            Uri uri = Uri.parse(val);
            Ringtone ringtone2 = RingtoneManager.getRingtone(context,uri);            
            String name = ringtone2.getTitle(context);
            existingSoundSettings.put("NEGATIVE_SOUND", new MyRingtone(Uri.parse(val),name));
        }
        else{
            existingSoundSettings.put("NEGATIVE_SOUND", defaultRT);
        }
        
        prefs.close();
    }
    
    
    /**
     * Reuses the recycled row when one is given and otherwise inflates alert_sound_adapter. Every
     * handled code sets the message, the current title and the icon, so a recycled row shows none
     * of its previous content. A code outside 0 to 4 sets nothing and leaves the views as they
     * were.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.alert_sound_adapter, null);
        }
    
        Integer entryType = items.get(position); 
        
        TextView current = (TextView) v.findViewById(R.id.sound_current);
        TextView message = (TextView) v.findViewById(R.id.sound_message);        
        ImageView icon = (ImageView) v.findViewById(R.id.change_sound_image);
        
        MyRingtone sound = null;
            
        // Codes map to keys in order: 0 win, 1 loss, 2 push, 3 trending positive, 4 trending
        // negative. Each code also picks its own icon.
        switch (entryType){
        case 0:
            message.setText("Change WIN sound");
            sound = existingSoundSettings.get("WIN_SOUND");
            current.setText("Current: "+sound);
            icon.setImageResource(R.drawable.check_alt_16x16);
            break;
        case 1:
            message.setText("Change LOSS sound");
            sound = existingSoundSettings.get("LOSS_SOUND");
            current.setText("Current: "+sound);
            icon.setImageResource(R.drawable.x_alt_16x16);
            break;
        case 2:
            message.setText("Change PUSH sound");
            sound = existingSoundSettings.get("PUSH_SOUND");
            current.setText("Current: "+sound);
            icon.setImageResource(R.drawable.minus_alt_16x16);
            break;
        case 3:
            message.setText("Change Trending Positive sound");
            sound = existingSoundSettings.get("POSITIVE_SOUND");
            current.setText("Current: "+sound);
            icon.setImageResource(R.drawable.arrow_up_alt1_16x16);
            break;
        case 4:
            message.setText("Change Trending Negative sound");
            sound = existingSoundSettings.get("NEGATIVE_SOUND");
            current.setText("Current: "+sound);
            icon.setImageResource(R.drawable.arrow_down_alt1_16x16);
            break;
        }
         
             
        
        return v;
    }
}
