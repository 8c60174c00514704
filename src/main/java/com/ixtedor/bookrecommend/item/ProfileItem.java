/*
 * Picks the profile avatar from the user's chosen gender and a stored avatar index. The first
 * time, it creates and saves a random index, so later binds show the same picture.
 */
package com.ixtedor.bookrecommend.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fensario.uilib.BaseItem;
import com.fensario.uilib.util.ViewHolder;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.UserConfig;

public class ProfileItem extends BaseItem {
    /**
     * Seven entries with the first two the same, so indexes 0 and 1 both show boy_1; GIRLIDS is
     * laid out the same way.
     */
    private static final int[] BOYIDS = {R.drawable.boy_1, R.drawable.boy_1, R.drawable.boy_2
        , R.drawable.boy_3, R.drawable.boy_4, R.drawable.boy_5, R.drawable.boy_6};
    
    private static final int[] GIRLIDS = {R.drawable.girl_1, R.drawable.girl_1, R.drawable.girl_2
        , R.drawable.girl_3, R.drawable.girl_4, R.drawable.girl_5, R.drawable.girl_6};
    @Override
    public View onCreateView(View convertView, LayoutInflater inflater) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.profile_item, null);
        }
        
        ImageView avatar = ViewHolder.get(convertView, R.id.avatar);
        int selected = UserConfig.getUserSelected();
        
        int resId = 0;
        // 0: boy avatars, 1: girl avatars, anything else falls back to boy avatars
        if(selected == 0){
            int id = UserConfig.getUserAvator();
            if(id == -1){
                // Current milliseconds modulo 7 give an index from 0 to 6, so 1000 % 7 = 6 picks
                // boy_6; the index is saved, so this runs only while no index is stored.
                id = (int) (System.currentTimeMillis() % BOYIDS.length);
                UserConfig.setUserAvator(id);
            }
            // One stored index serves every branch, and both arrays have seven entries, so an
            // index saved under one gender is in range for the other.
            resId = BOYIDS[id];
        }else if(selected == 1){
            int id = UserConfig.getUserAvator();
            if(id == -1){
                id = (int) (System.currentTimeMillis() % GIRLIDS.length);
                UserConfig.setUserAvator(id);
            }
            resId = GIRLIDS[id];
        }else{
            int id = UserConfig.getUserAvator();
            if(id == -1){
                id = (int) (System.currentTimeMillis() % BOYIDS.length);
                UserConfig.setUserAvator(id);
            }
            resId = BOYIDS[id];
        }
     
        avatar.setImageResource(resId);
        
        return convertView;
    }
}
