/*
 * Supplies a spinner with rows built from a list of LanguageCountry entries, and uses the position
 * in that list as the item id. The closed spinner shows each entry's getTvLanguage text in a
 * recycled row. The drop-down list inflates a new row that shows the getTvEngLanguage text next to
 * the image resource from getivLanguage.
 */
package com.velvaza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

public class CusSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
	private Context context;
	private List<LanguageCountry> listLang;
    
    public CusSpinnerAdapter(Context context, List<LanguageCountry> listLang) {  
        this.context = context;
        this.listLang = listLang;
    }  
  
    @Override  
    public View getDropDownView(int position, View convertView, ViewGroup parent) {  
        // A new row is inflated on every call and convertView is not reused, so each drop-down row
        // is built anew.
        View v = LayoutInflater.from(context).inflate(R.layout.sp_pop_item, null);  
        TextView tvLang = (TextView) v.findViewById(R.id.tv_sp_pop);
        ImageView imLang = (ImageView) v.findViewById(R.id.iv_sp_pop);
        tvLang.setText(listLang.get(position).getTvEngLanguage());  
        imLang.setImageResource(listLang.get(position).getivLanguage()); 
        return v;  
    }
    
    @Override  
    public int getCount() {  
        return listLang.size();  
    }  
  
    @Override  
    public Object getItem(int position) {  
        return listLang.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
    
    /**
     * Caches the text view of a recycled row, so getView can skip findViewById when Android hands
     * back an earlier row.
     */
    private class ViewHolder {
        TextView tvLang;
    }
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = convertView;
    	ViewHolder holder;
    	
    	if(v == null) {  
            v = LayoutInflater.from(context).inflate(R.layout.sp_list_item, null);  
            holder = new ViewHolder();
            holder.tvLang = (TextView) v.findViewById(R.id.tv_sp_list);
            
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        
        holder.tvLang.setText(listLang.get(position).getTvLanguage());
        return v;
    }
 }
